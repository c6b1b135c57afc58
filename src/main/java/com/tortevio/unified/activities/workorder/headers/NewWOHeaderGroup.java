/*
 * Header view for a group of new work orders; its overrides only call through to
 * WorkOrderGroupView and add no behaviour of their own.
 */
package com.tortevio.unified.activities.workorder.headers;

import android.content.Context;
import android.util.AttributeSet;

import app.model2.ItemGroup;

import ui.workorder.WorkOrderGroupView;

public class NewWOHeaderGroup extends WorkOrderGroupView {

	public NewWOHeaderGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void bindViews()
	{
		super.bindViews();
	}

	@Override
	public void setWOGroup(ItemGroup woGroup)
	{
		super.setWOGroup(woGroup);
	}

}
