/*
 * Adapter for reordering the local packages. It works on its own copy of the list, so drags done
 * with removeItem and insertItem change only that copy. getPackages returns the copy itself, so
 * the caller sees the current order. Rows are built in code and recycled through an array of the
 * icon and name views kept in the tag. Each bind sets the name and loads the local icon when
 * present, else the remote one.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local packages in their keyboard order, one row each: chat icon, name and the drag handle.
 */
public class EmojiPackageSortAdapter extends BaseAdapter {

	private List<EmojiPackage> packages;
	private Context context;

	public EmojiPackageSortAdapter(List<EmojiPackage> packages, Context context) {
		// Copied so that reordering never touches the caller's list; a null list throws here.
		this.packages = new ArrayList<EmojiPackage>(packages);
		this.context = context;
	}

	public List<EmojiPackage> getPackages() {
		return packages;
	}

	public void setPackages(List<EmojiPackage> packages) {
		this.packages = new ArrayList<EmojiPackage>(packages);
		notifyDataSetChanged();
	}

	/**
	 * A move is removeItem followed by insertItem, with the insert index counted after the
	 * removal. Removing index 0 from A,B,C,D leaves B,C,D, and inserting A at 2 gives B,C,A,D.
	 * Each call redraws the list.
	 */
	public void removeItem(int position) {
		packages.remove(position);
		notifyDataSetChanged();
	}

	public void insertItem(EmojiPackage pack, int position) {
		packages.add(position, pack);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon;
		TextView name;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// The row height is 60dp converted to pixels, for example 120px at density 2.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtils.dip2px(context, 60)));
			row.setPadding(DensityUtils.dip2px(context, 14), 0, DensityUtils.dip2px(context, 14), 0);
			icon = new ImageView(context);
			row.addView(icon, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 40),
					DensityUtils.dip2px(context, 40)));
			name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			name.setTextColor(0xff303030);
			name.setSingleLine();
			// Zero width with weight 1 gives the name whatever space the icon and handle leave, so
			// a long name stays on one line instead of pushing the handle off the row.
			LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			nameLP.leftMargin = DensityUtils.dip2px(context, 10);
			row.addView(name, nameLP);
			ImageView handle = new ImageView(context);
			handle.setImageDrawable(BqmmDrawables.getDrawable("bqmm_sort_button.png", context));
			row.addView(handle, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 25),
					DensityUtils.dip2px(context, 25)));
			convertView = row;
			// Only the icon and name are stored, because the handle never changes after creation.
			convertView.setTag(new Object[] { icon, name });
		} else {
			Object[] holder = (Object[]) convertView.getTag();
			icon = (ImageView) holder[0];
			name = (TextView) holder[1];
		}
		EmojiPackage pack = packages.get(position);
		name.setText(pack.getName());
		if (pack.getPathofchatIcon() != null && new File(pack.getPathofchatIcon()).exists()) {
			Glide.with(context).load(new File(pack.getPathofchatIcon())).into(icon);
		} else {
			Glide.with(context).load(pack.getChatIcon()).into(icon);
		}
		return convertView;
	}
}
