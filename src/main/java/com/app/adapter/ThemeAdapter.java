package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.Theme.ThemeItem;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of themes. A theme of the content server shows its image address; an installed theme
 * package (image empty) shows its own screenshot for the theme's lock type, and the selected one
 * is marked. The id "" stands for this app's default theme.
 */
public class ThemeAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
	private ImageLoader imageLoader;

	public ThemeAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		imageLoader = PrefUtils.getImageLoader(activity);
	}

	/**
	 * Shows a copy of the list, so a caller may clear and refill its own list before the next
	 * call.
	 */
	public void setItems(ArrayList<ThemeItem> themes) {
		items = new ArrayList<ThemeItem>(themes);
		notifyDataSetChanged();
	}

	public ThemeItem getTheme(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getTheme(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever setItems replaces the list.
		return position;
	}

	public class ThemeViewHolder {
		ImageView image;
		TextView name;
		ImageView appliedMark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ThemeViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ThemeViewHolder();
			convertView = inflater.inflate(R.layout.item_theme, parent, false);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.theme_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.theme_name);
			viewHolder.appliedMark = (ImageView) convertView.findViewById(R.id.theme_applied_mark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThemeViewHolder) convertView.getTag();
		}

		// A failure while binding, such as a null name, image or id, is printed, and the cell is
		// returned partly filled.
		try {
			ThemeItem theme = items.get(position);
			viewHolder.name.setText(theme.name);
			// Clears the recycled cell's old image before the new one is loaded or set.
			viewHolder.image.setImageResource(0);
			// A non-empty image address marks a server theme, which is loaded from the address and
			// never shown as selected.
			if (theme.image.length() > 0) {
				imageLoader.displayImage(theme.image, viewHolder.image);
				viewHolder.appliedMark.setVisibility(View.GONE);
			} else {
				// An empty id is the default theme, whose screenshots are in this app's own
				// package.
				String pkg = theme.id.length() > 0 ? theme.id : activity.getPackageName();
				// The drawable name is "screenshot_" followed by the theme's type, for example
				// "screenshot_2".
				viewHolder.image.setImageDrawable(PrefUtils.getThemeDrawable(activity, pkg, "screenshot_" + theme.type));
				// The default theme is marked only while the selected package is also the empty
				// id.
				viewHolder.appliedMark.setVisibility(
						theme.id.equals(PrefUtils.getSelectedThemePackage(activity)) ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
