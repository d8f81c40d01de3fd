/*
 * Grid adapter for MediaFolder entries whose thumbnail is read from a file path through Universal
 * Image Loader. setFolders copies the folders in and refreshes the grid. getView reuses cells
 * through a holder kept in the view tag, asks the loader to fill the thumbnail asynchronously, and
 * sets the title synchronously right after. The title is the name cut to 15 characters plus the
 * file count in parentheses.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.model.MediaFolder;
import com.app.preferences.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixnotix.applock.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter { 

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<MediaFolder> items = new ArrayList<MediaFolder>();
	private ImageLoader imageLoader;

	public FolderAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		// One loader is obtained per adapter from PrefUtils and used for every cell.
		imageLoader = PrefUtils.getImageLoader(this.activity);
	}

	public MediaFolder getFolder(int index) {
		return items.get(index);
	}
	
	/**
	 * References are copied, not the list itself. A failure, as with a null list, is swallowed and
	 * leaves the grid empty, and the refresh still runs.
	 */
	public void setFolders(ArrayList<MediaFolder> folders) {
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
	
	public class FolderViewHolder{
		RoundedImageView thumbnail;
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FolderViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new FolderViewHolder();
			convertView = inflater.inflate(R.layout.grid_media_list_item, null);

			viewHolder.thumbnail = (RoundedImageView) convertView
					.findViewById(R.id.grid_list_item_thumbnail);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.grid_list_item_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		// Errors from either the image request or the title, such as a null name or file list, are
		// swallowed, and the cell is returned as is.
		try {
			 	imageLoader.displayImage("file://"+
		       		items.get(position).thumbPath, 
		            viewHolder.thumbnail, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
		            
		            @Override
		            public void onLoadingStarted(String arg0, View arg1) {
		                
		            }
		            // Sets the decoded bitmap on the holder's thumbnail, which is the same view
		            // passed to displayImage. The start, failure and cancel callbacks leave the
		            // view unchanged.
		            @Override
		            public void onLoadingComplete(String arg0, View arg1,
		                    Bitmap bitmap) {
		            	viewHolder.thumbnail.setImageBitmap(bitmap);
		            }
		            @Override
		            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		            }
		            @Override
		            public void onLoadingCancelled(String arg0, View arg1) {
		            }
		        });
			// Same title rule as the bitmap grid. A 16-character name drops its last character,
			// while a 15-character name with 4 files shows in full followed by " (4)".
			String tempName = items.get(position).name;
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
