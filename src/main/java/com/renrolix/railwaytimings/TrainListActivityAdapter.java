/*
 * Turns the list of train maps into one text row each, showing the name key. When a row is tapped,
 * it opens TrainTiming with that row's url and value. Rows are read by position straight from the
 * list it was given, so getCount follows that list's size.
 */
package com.renrolix.railwaytimings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainListActivityAdapter extends BaseAdapter {

	// Declare Variables
	Context context;
	LayoutInflater inflater;
	/**
	 * The caller's list as passed in, not a copy; changes the caller makes to it show up here.
	 */
	ArrayList<HashMap<String, String>> data;
	/**
	 * Overwritten by each getView call and each click with the map at that position.
	 */
	HashMap<String, String> train = new HashMap<String, String>();

	public TrainListActivityAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Declare Variables
		TextView name;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View itemView = inflater.inflate(R.layout.listview_item, parent, false);

		// Get the position
		train = data.get(position);

		// Locate the TextViews in listview_item.xml
		name = (TextView) itemView.findViewById(R.id.txt_name);

		// Capture position and set results to the TextViews
		name.setText(train.get("name"));
		

		// Capture ListView item click
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Get the position
				train = data.get(position);

				String url = train.get("url");

				String value = train.get("value");

				// TrainTiming's onCreate reads both extras.
				Intent i = new Intent(context,TrainTiming.class);
				i.putExtra("url", url);
				i.putExtra("value", value);
				context.startActivity(i);
			}
		});
		return itemView;
	}
}
