package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.Wallpaper.CapturedPhoto;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of backgrounds: the server's (thumbUrl on the content server) and the downloaded ones
 * (thumbUrl a file:// address). Each cell shows the thumbnail and the name.
 */
public class WallpaperAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CapturedPhoto> items = new ArrayList<CapturedPhoto>();
	private ImageLoader imageLoader;

	public WallpaperAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = PrefUtils.getImageLoader(activity);
	}

	public CapturedPhoto getWallpaper(int position) {
		return items.get(position);
	}

	/**
	 * Replaces the shown items with a copy of the given list.
	 */
	public void setItems(ArrayList<CapturedPhoto> wallpapers) {
		// Clears and refills this adapter's own list, so later changes to the caller's list do not
		// show.
		items.clear();
		items.addAll(wallpapers);
		notifyDataSetChanged();
	}

	/**
	 * Appends the next page after the items already shown.
	 */
	public void addItems(ArrayList<CapturedPhoto> wallpapers) {
		// Appends without checking for items already shown, so a page loaded twice appears twice.
		items.addAll(wallpapers);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// A position outside the list is ignored and no change is announced.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getWallpaper(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after removeItem or setItems.
		return position;
	}

	public class WallpaperViewHolder {
		ImageView image;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WallpaperViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new WallpaperViewHolder();
			convertView = inflater.inflate(R.layout.item_wallpaper, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.wallpaper_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.wallpaper_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WallpaperViewHolder) convertView.getTag();
		}

		// A failure while binding, such as a null name, is printed, and the cell is returned
		// partly filled.
		try {
			CapturedPhoto wallpaper = items.get(position);
			viewHolder.name.setText(wallpaper.name);
			// Downloaded images have no name to show.
			viewHolder.name.setVisibility(wallpaper.name.length() > 0 ? View.VISIBLE : View.GONE);
			// Clears the recycled cell's previous image before the thumbnail loads.
			viewHolder.image.setImageResource(0);
			imageLoader.displayImage(wallpaper.thumbUrl, viewHolder.image);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
