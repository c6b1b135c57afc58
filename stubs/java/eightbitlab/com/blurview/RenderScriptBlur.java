// Stand-in for eightbitlab.com.blurview.RenderScriptBlur (BlurView library, see BlurView.java):
// RenderScript does not run under Robolectric, so this blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
