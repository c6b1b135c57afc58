/*
 * Shows a list of ViewSettings titles, one row per entry, and gives each row a background shape
 * chosen by its place in the list so the rows read as one grouped block. Rows are reused through a
 * holder kept in the view's tag.
 */
package app.journal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortevio.vallevel.R;

import app.model2.ViewSettings;

import java.util.ArrayList;

public class TemplateListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes to this list show up on the next getCount or getView call.
	 */
	ArrayList<ViewSettings> templates;
	Context context;
	
	public TemplateListAdapter(ArrayList<ViewSettings> templates, Context context) {
		this.context = context;
		this.templates = templates;
	}

	@Override
	public int getCount() {
		return templates.size();
	}

	@Override
	public ViewSettings getItem(int position) {
		return templates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemplateViewHolder holder;
		if(null == convertView) {
			// Only a new row is inflated and searched for its label. A recycled row gets its
			// holder back from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.template_cell, null);
			holder = new TemplateViewHolder();
			holder.nameLabel = (TextView) convertView.findViewById(R.id.template_name_label);
			convertView.setTag(holder);
		} else {
			holder = (TemplateViewHolder) convertView.getTag();
		}

		ViewSettings item = templates.get(position);
		holder.nameLabel.setText(item.getTitle());
		int rowCount = templates.size();
		// A lone row gets the single shape. Otherwise the first row is top, the last is bottom and
		// the rest are center. With three rows, positions 0, 1 and 2 get top, center and bottom.
		if(0 == position && 1 == rowCount)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.single_cell_shape));
		else if(0 == position)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_cell_shape));
		else if(rowCount - 1 == position)
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottom_cell_shape));
		else
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.center_cell_shape));
		return convertView;
	}

	static class TemplateViewHolder {
		TextView nameLabel;
	}
}
