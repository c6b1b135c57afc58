/*
 * Lays out an ItemGroup's name with one or two circle badges, counting active items as overdue and
 * the rest as not overdue. onFinishInflate looks up the child views, so setWOGroup works only
 * after inflation; before that the view fields are null.
 */
package ui.workorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.model2.ItemGroup;

public abstract class WorkOrderGroupView extends RelativeLayout {
	
	private Context context;
	
	ItemGroup group;
	
	ImageView circle1Image;
	ImageView circle2Image;
	TextView groupNameText;
	TextView amount1Text;
	TextView amount2Text;
	
	public WorkOrderGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		storeContext(context);
	}
	
	private void storeContext(Context context) {
		this.context = context;
	}
	
	protected void bindViews() {
		
		groupNameText = (TextView) findViewById(R.id.group_name_text_view);
		circle1Image = (ImageView) findViewById(R.id.circle1_image_view);
		circle2Image = (ImageView) findViewById(R.id.circle2_image_view);
		amount1Text = (TextView) findViewById(R.id.amount1_text_view);
		amount2Text = (TextView) findViewById(R.id.amount2_text_view);
		
	}
	
	@Override
	protected void onFinishInflate() {
		bindViews();
	}
	
	/**
	 * Shows active items as overdue and the rest as not overdue. With an empty group the first
	 * circle shows a not-overdue count of zero.
	 */
	public void setWOGroup(ItemGroup group) {
		
		this.group = group;
		
		this.groupNameText.setText(group.getName());
		
		int countActive = group.countActive();
		int countAll = group.getSize();
		
		int overdue = countActive;
		// For example, 3 active items out of 5 give overdue 3 and remaining 2.
		int remaining = countAll - overdue;
		
		// When both kinds are present, two circles show, for example 3 overdue and 2 not overdue.
		if (overdue > 0 && remaining > 0) {
			
			this.circle2Image.setVisibility(View.VISIBLE);
			this.amount2Text.setVisibility(View.VISIBLE);
			
			this.circle1Image.setImageResource(R.drawable.circle_overdue);
			this.circle2Image.setImageResource(R.drawable.circle_not_overdue);
			
			this.amount1Text.setText(String.format("%d", overdue));
			this.amount2Text.setText(String.format("%d", remaining));
			
		} else {
			
			// At most one count is non-zero here, so the second circle is hidden and the first takes
			// whichever kind is present.
			this.circle2Image.setVisibility(View.GONE);
			this.amount2Text.setVisibility(View.GONE);
			
			// This covers a group where every item is active, so 5 of 5 shows one overdue circle
			// with 5; a remaining count below zero also lands here.
			if (overdue > 0 && remaining <= 0) {
				this.circle1Image.setImageResource(R.drawable.circle_overdue);
				this.amount1Text.setText(String.format("%d", overdue));
			} else {
				// With no active items, one not-overdue circle shows the whole size, for example 4
				// for a group of 4.
				this.circle1Image.setImageResource(R.drawable.circle_not_overdue);
				this.amount1Text.setText(String.format("%d", remaining));
			}
			
		}
		
	}
	
}
