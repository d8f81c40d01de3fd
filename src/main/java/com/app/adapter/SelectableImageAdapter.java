/*
 * Grid adapter for SelectableItem thumbnails, with a selected flag on each item. Selection state
 * lives on the items themselves. setAllSelected and toggleSelected change those flags and then
 * call notifyDataSetChanged, and getView draws the grid_overlay foreground on selected cells and
 * none on the rest. getItems exposes the live internal list, so a caller can read which items are
 * selected.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.app.model.SelectableItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixnotix.applock.R;

import java.util.ArrayList;

public class SelectableImageAdapter extends BaseAdapter { 

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
	public ImageLoader imageLoader;
	
	public class SelectableViewHolder{
		RoundedImageView thumbnail;
		FrameLayout selectionOverlay;
	}

	public SelectableImageAdapter(Activity activity, ImageLoader imageLoader) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	public SelectableItem getEntry(int index) {
		return items.get(index);
	}
	
	/**
	 * Returns the internal list itself, not a copy. Changes the caller makes appear in the grid at
	 * the next refresh.
	 */
	public ArrayList<SelectableItem> getItems(){
		return items;
	}

	/**
	 * Copies references into the internal list. A failure is swallowed and leaves the grid empty,
	 * and the refresh still runs.
	 */
	public void setEntries(ArrayList<SelectableItem> itemList) {
		try {
			items.clear();
			items.addAll(itemList);
		} catch (Exception e) {

		}
		notifyDataSetChanged();
	}

	/**
	 * Sets every item's flag to the given value in one pass and redraws once. With an empty list
	 * it only triggers the redraw.
	 */
	public void setAllSelected(boolean selectAll){
		for (int i=0; i<items.size(); i++){
			if(selectAll){
				items.get(i).selected = true;
			}
			else{
				items.get(i).selected = false;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Inverts one item's flag and redraws. There is no try block, so an out-of-range position
	 * throws IndexOutOfBoundsException to the caller.
	 */
	public void toggleSelected(int position){
		
		if(items.get(position).selected){
			items.get(position).selected = false;
		}
		else{
			items.get(position).selected = true;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SelectableViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new SelectableViewHolder();

			convertView = inflater.inflate(R.layout.selectable_item, null);

			viewHolder.thumbnail = (RoundedImageView) convertView
					.findViewById(R.id.grid_list_item_thumbnail);
			
			viewHolder.selectionOverlay = (FrameLayout) convertView
					.findViewById(R.id.grid_list_item_selection_overlay);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectableViewHolder) convertView.getTag();
		}

		try {
			// Clearing first removes the previous image of a recycled cell before its new bitmap
			// is set.
			viewHolder.thumbnail.setImageResource(0);
			viewHolder.thumbnail.setImageBitmap(items.get(position).bitmap);

			if(items.get(position).selected){
				// Selected cells get the overlay as the FrameLayout foreground. Unselected cells
				// clear it, which also removes an overlay left on a recycled cell.
				viewHolder.selectionOverlay.setForeground(activity.getResources().getDrawable(R.drawable.grid_overlay));
			}
			else{
				viewHolder.selectionOverlay.setForeground(null);
			}
			
			
		} catch (Exception e) {
		}

		return convertView;
	}
}
