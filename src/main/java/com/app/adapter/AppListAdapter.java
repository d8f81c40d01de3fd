/*
 * Backs a list of AppItem rows, each showing a name, a checkbox image and a strip of small app
 * icons. setApps replaces the backing list and triggers a redraw. getView reuses row views through
 * an AppViewHolder kept in the view tag, and draws a row as checked when its id equals the string
 * saved under PrefKeys.SELECTED_ITEM. It then rebuilds the icon strip from the row's package list.
 * Taps on the checkbox go to the listener given to the constructor, which finds the row through
 * the position stored in the checkbox tag.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.model.AppItem;
import com.app.preferences.PrefKeys;
import com.app.preferences.PrefUtils;
import com.ixnotix.applock.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter { 
	private ArrayList<AppItem> items = new ArrayList<AppItem>();
	private Activity activity;
	private LayoutInflater inflater; 
	private View.OnClickListener clickListener;

	public AppListAdapter(Activity activity, View.OnClickListener clickListener) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.clickListener = clickListener;
	}
	
	/**
	 * Appends one 20dp ImageView per package to the holder's icon container, in the given order.
	 * Empty entries are skipped, so "a,,b" yields two icons. A package the PackageManager cannot
	 * find is logged and skipped without stopping the loop. This method only appends, so the
	 * caller must empty the container first.
	 */
	private void loadAppIcons(String[] packages, AppViewHolder viewHolder) {
		for(String pkg : packages){
			try {
				if(pkg.length() > 0){
					Drawable dr = activity.getPackageManager().getApplicationIcon(pkg);
					ImageView iconImg = new ImageView(activity);
					LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(PrefUtils.dpToPx(20), PrefUtils.dpToPx(20));
					iconImg.setLayoutParams(iconLayoutParams);
					iconImg.setImageDrawable(dr);
					// The params object is already attached to the view, so this left margin of 5
					// raw pixels (not dp) still applies to the same instance.
					iconLayoutParams.setMargins(5, 0, 0, 0);
					viewHolder.iconContainer.addView(iconImg);
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	public AppItem getApp(int index) {
		return items.get(index);
	}
	
	/**
	 * Copies the given references into the adapter's own list, so later changes to the caller's
	 * list are not seen. If copying fails, as with a null argument, the error is logged and the
	 * list stays empty, but notifyDataSetChanged still runs.
	 */
	public void setApps(ArrayList<AppItem> appItems) {
		try {
			items.clear();
			items.addAll(appItems);
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	@Override
	public long getItemId(int position) { 
		// Ids are list positions, so a row's id changes whenever setApps reorders the items.
		return position;
	}
	
	public class AppViewHolder{
		TextView name;
		LinearLayout iconContainer;
		ImageView checkIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppViewHolder viewHolder;

		// A null convertView means there is no recycled row. In that case a new row is inflated
		// and its child views are cached in a holder stored as the tag. Otherwise the cached
		// holder is reused.
		if (convertView == null) {
			viewHolder = new AppViewHolder();
			convertView = inflater.inflate(R.layout.app_list_item, null);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.name);

			viewHolder.iconContainer = (LinearLayout) convertView
					.findViewById(R.id.container);
			
			viewHolder.checkIcon = (ImageView) convertView
					.findViewById(R.id.check_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AppViewHolder) convertView.getTag();
		}

		try {
			
			// Only the item whose id equals the saved selection gets the checked image. Every
			// other row is set to unchecked, which also resets a recycled row that was checked
			// before.
			if(PrefUtils.getString(activity, PrefKeys.SELECTED_ITEM, "").equals(items.get(position).id)){
				viewHolder.checkIcon.setImageResource(R.drawable.checkbox_checked);
			}
			else{
				viewHolder.checkIcon.setImageResource(R.drawable.checkbox_unchecked);
			}
			
			// The shared click listener reads this tag to tell which row was tapped.
			viewHolder.checkIcon.setTag(position);
			viewHolder.checkIcon.setOnClickListener(clickListener);
			
			viewHolder.name.setText(items.get(position).name);
			
			// comma-separated package names whose icons are shown
			String packages = items.get(position).packages;
			
			// A recycled row still holds the icons of its previous item, so the container is
			// emptied before new ones are added.
			viewHolder.iconContainer.removeAllViews();
			
			if(packages != null && packages.length() > 0){
				loadAppIcons(packages.split(","), viewHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
