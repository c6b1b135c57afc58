// Stand-in for eightbitlab.com.blurview.BlurAlgorithm (BlurView library, see BlurView.java).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
