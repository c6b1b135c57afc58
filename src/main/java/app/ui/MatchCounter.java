/*
 * Shows a "N match" or "N matches" label beside a search input. The label is visible only when its
 * text width, the input's text width and an 80 px margin together fit within the input's width.
 * Otherwise it stays hidden, which is also its state after construction.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortevio.vallevel.R;

public class MatchCounter {

	private EditText searchInput = null;
	private TextView matchCountView = null;
	private Context context = null;

	public MatchCounter( EditText input, TextView count, Context ctx ) {
		searchInput = input;
		matchCountView = count;
		context = ctx;

		hide();
	}
	
	private boolean hasRoomForCount() {

		int margin = 80;
		
		// For example, a 60 px label and 200 px of input text need 340 px, so an input 320 px wide
		// hides the label.
		if ( measureTextWidth( matchCountView ) + measureTextWidth( searchInput ) + margin <= searchInput.getWidth() ) {
			return true;
		}
		
		return false;
	}

	private int measureTextWidth( View v ) {
		int width = 0;

		// Only views whose runtime class is exactly TextView or EditText are measured; a subclass
		// counts as width 0.
		if ( v.getClass() == TextView.class || v.getClass() == EditText.class ) {
			TextView view = ( TextView ) v;
			Rect bounds = new Rect();
			TextPaint textPaint = view.getPaint();
			String text = view.getText().toString();

			// getTextBounds returns the tight glyph bounds of the text, so empty text measures 0.
			textPaint.getTextBounds( text, 0, view.getText().length(), bounds );

			width = bounds.width();
		}

		return width;
	}
	
	public void hide() {
		matchCountView.setVisibility( View.GONE );
	}

	public void setMatchCount( int count ) {
		// Only a count of exactly 1 uses the singular string; 0 and every other count use the
		// plural.
		if ( count == 1 ) {
			matchCountView.setText( String.valueOf( count ) + " " + context.getResources().getString( R.string.match ) );
		} else {
			matchCountView.setText( String.valueOf( count ) + " " + context.getResources().getString( R.string.matches ) );
		}
		/*
		 * Show match count label only if there is room left for the count label width.
		 */
		if( hasRoomForCount() ) {			
			show();
		} else {
			hide();
		}
	}

	public void show() {
		matchCountView.setVisibility( View.VISIBLE );
	}
}
