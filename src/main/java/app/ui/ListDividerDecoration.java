/*
 * Draws a divider drawable over the RecyclerView below each visible child except the last,
 * spanning the list's width inside its left and right padding.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortevio.vallevel.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
	
	  public ListDividerDecoration( Context ctx ){
		  context = ctx;
		  divider = context.getResources().getDrawable(R.drawable.divider_layout);
	  }

	  private Context context = null; 
	  private Drawable divider= null ;

	  @Override
	  public void onDrawOver( Canvas c, RecyclerView parent, RecyclerView.State state) {
	 
	    int left = parent.getPaddingLeft();
	    int right =  parent.getWidth() - parent.getPaddingRight();
		super.onDrawOver( c, parent, state );
	    
	    float childCount = parent.getChildCount();
	    
	    // The bound childCount - 1 skips the last visible child, so no divider is drawn under it.
	    for ( int i = 0; i < childCount - 1; i++ ) {
	      final View child = parent.getChildAt( i );
	     
	      int top = child.getBottom();
	      // Each divider starts at the child's bottom edge and extends by the drawable's intrinsic
	      // height, so a child ending at y=120 with a 2 px drawable gets bounds from 120 to 122.
	      int bottom = top + divider.getIntrinsicHeight();
	      divider.setBounds( left, top, right, bottom );
	      divider.draw( c );
	    }
	  }

	}
