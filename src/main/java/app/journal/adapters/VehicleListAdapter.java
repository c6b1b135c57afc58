/*
 * Fills each row of the vehicle list from a LineItem: an attested or not-attested image, the name,
 * a map button, and three groups of count, hours and kilometres. Rows are recycled with a holder
 * stored in the view tag. Tapping a row's map button asks the host VehicleListActivity to open
 * that vehicle on the map. The list comes from VehicleStore at construction and can be replaced
 * through setVehicles.
 */
package app.journal.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.activities.vallevel.VehicleListActivity;
import data.VehicleStore;
import app.model2.LineItem;

import java.util.ArrayList;

/**
 * Handles the display of records on the Vehicle List screen.
 */
public class VehicleListAdapter extends BaseAdapter 
{
	/**
	 * Every position-based method reads this list, which is held by reference, not copied.
	 */
	ArrayList<LineItem> vehicles;
	VehicleListActivity activity;
	
	/**
	 * Caches a row's views so a recycled row skips the findViewById lookups.
	 */
	final static class VehicleRowHolder
	{
		ImageView attestedImage;
		TextView vehicleName;
		ImageButton showOnMapButton;
		
		TextView privateCount;
		TextView privateTime;
		TextView privateLength;
		TextView workCount;
		TextView workTime;
		TextView workLength;
		TextView totalCount;
		TextView totalTime;
		TextView totalLength;
	}
	
	public VehicleListAdapter(VehicleStore vehicleList, VehicleListActivity activity)
	{
		this.activity = activity;
		vehicles = vehicleList.getVehicles();
		
	}
	
	private void onVehicleClicked(int position)
	{
		// Looks the vehicle up by position when the click happens, so it reads whichever list is
		// current at that moment.
		LineItem vehicle = getItem(position);
		activity.openVehicleMap(vehicle);
	}
	
	@Override
	public int getCount()
	{
		return vehicles.size();
	}

	@Override
	public LineItem getItem(int position)
	{
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the LineItem's own id, not its position.
		return vehicles.get(position).getId();
	}

	/**
	 * Replaces the list only; notifyDataSetChanged must still be called for the list view to
	 * redraw.
	 */
	public void setVehicles(ArrayList<LineItem> vehicles) {
		this.vehicles = vehicles;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final VehicleRowHolder holder;
		
		// A null convertView means there is no row to recycle, so a row is inflated, its views are
		// looked up once and the holder is stored as the tag; otherwise the holder is read back
		// from the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.vehicle_list_cell, null);
			holder = new VehicleRowHolder();
			
			holder.attestedImage = (ImageView)convertView.findViewById(R.id.attestedImageView);
			holder.vehicleName = (TextView)convertView.findViewById(R.id.vehicleNameLabel);
			holder.showOnMapButton = (ImageButton)convertView.findViewById(R.id.showOnMapImageButton);
			int black = Color.parseColor(activity.getResources().getString(R.color.Black));
			// CLEAR mode makes the map button's background draw transparent, and making the button
			// non-focusable lets the row itself still receive list clicks.
			holder.showOnMapButton.getBackground().setColorFilter(black, PorterDuff.Mode.CLEAR);
			holder.showOnMapButton.setFocusable(false);
			
			holder.privateCount = (TextView)convertView.findViewById(R.id.privateCountLabel);
			holder.privateTime = (TextView)convertView.findViewById(R.id.privateTimeLabel);
			holder.privateLength = (TextView)convertView.findViewById(R.id.privateLengthLabel);
			
			holder.workCount = (TextView)convertView.findViewById(R.id.workCountLabel);
			holder.workTime = (TextView)convertView.findViewById(R.id.workTimeLabel);
			holder.workLength = (TextView)convertView.findViewById(R.id.workLengthLabel);
			
			holder.totalCount = (TextView)convertView.findViewById(R.id.totalCountLabel);
			holder.totalTime = (TextView)convertView.findViewById(R.id.totalTimeLabel);
			holder.totalLength = (TextView)convertView.findViewById(R.id.totalLengthLabel);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (VehicleRowHolder)convertView.getTag();
		}
		
		LineItem item = vehicles.get(position);
		
		// The listener is set on every bind, not only at inflation, because a recycled row moves
		// to a new position and an old listener would open the wrong vehicle.
		holder.showOnMapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onVehicleClicked(position);
			}
		});
		
		if (item.getSelected())
		{
			holder.attestedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.attested));
		}
		else
		{
			holder.attestedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.not_attested));
		}
		
		holder.vehicleName.setText(item.getName());
		
		// Counts are shown as plain integers, while hours and kilometres get one decimal in the
		// default locale, so 3.14 becomes "3.1 h".
		holder.workCount.setText(String.valueOf(item.getRank()));
		holder.workTime.setText(String.format("%.1f", item.getAverage()) + " h");
		holder.workLength.setText(String.format("%.1f", item.getMaximum()) + " km");
		
		holder.privateCount.setText(String.valueOf(item.getQuantity()));
		holder.privateTime.setText(String.format("%.1f", item.getUnitPrice()) + " h");
		holder.privateLength.setText(String.format("%.1f", item.getTotalPrice()) + " km");
		
		holder.totalCount.setText(String.valueOf(item.getLevel()));
		holder.totalTime.setText(String.format("%.1f", item.getMinimum()) + " h");
		holder.totalLength.setText(String.format("%.1f", item.getCeiling()) + " km");
		
		return convertView;

	}
}
