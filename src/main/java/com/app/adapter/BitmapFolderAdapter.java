/*
 * Grid adapter for BitmapFolder entries whose thumbnail is already an in-memory Bitmap. setFolders
 * copies the folders in and refreshes the grid. getView reuses cells through a holder kept in the
 * view tag, sets the thumbnail bitmap directly, and titles each cell with the folder name, cut to
 * 15 characters, followed by its file count in parentheses.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.model.BitmapFolder;
import com.app.preferences.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixnotix.applock.R;

import java.util.ArrayList;

public class BitmapFolderAdapter extends BaseAdapter { 

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<BitmapFolder> items = new ArrayList<BitmapFolder>();
	private ImageLoader imageLoader;

	public BitmapFolderAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		imageLoader = PrefUtils.getImageLoader(this.activity);
	}

	public BitmapFolder getFolder(int index) {
		return items.get(index);
	}
	
	/**
	 * A failed copy, for example with a null list, is swallowed without logging and leaves the
	 * adapter empty. The grid is refreshed either way.
	 */
	public void setFolders(ArrayList<BitmapFolder> folders) {
		try {
			items.clear();
			items.addAll(folders);
		} catch (Exception e) {

		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getFolder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class BitmapFolderViewHolder{
		RoundedImageView thumbnail;
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BitmapFolderViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new BitmapFolderViewHolder();
			convertView = inflater.inflate(R.layout.grid_media_list_item, null);

			viewHolder.thumbnail = (RoundedImageView) convertView
					.findViewById(R.id.grid_list_item_thumbnail);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.grid_list_item_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BitmapFolderViewHolder) convertView.getTag();
		}
		
		// Any error while binding, such as a null name or file list, is swallowed, and the cell is
		// returned as it stands.
		try {
			
			// Clearing the resource first drops the image a recycled cell showed before, and then
			// the new bitmap is set.
			viewHolder.thumbnail.setImageResource(0);
			viewHolder.thumbnail.setImageBitmap(items.get(position).thumbnail);

			String tempName = items.get(position).name;
			// Example: a 20-character name keeps its first 15 characters, and a folder with 3
			// files then shows that text plus " (3)". Names of 15 characters or fewer are kept
			// whole.
			int namelength = 15;
			if(tempName.length() > namelength){
				tempName = tempName.substring(0, namelength);
			}
			String title = tempName+" ("+items.get(position).files.size()+")";
			viewHolder.title.setText(title);
		} catch (Exception e) {
		}

		return convertView;
	}
}
