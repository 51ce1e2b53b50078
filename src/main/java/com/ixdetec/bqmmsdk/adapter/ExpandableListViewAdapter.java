/*
 * Feeds an expandable list with one group row per category and one child row per package in that
 * category, and the layout factory builds both kinds of row. Each factory view arrives with a map
 * of view ids in its tag. The row looks its views up once, keeps them in a holder and replaces the
 * tag with that holder, so a recycled row's tag is always a holder. Child rows fill in the name,
 * intro, promotion badge and cover. They also set a download button whose text and enabled state
 * follow the package's download state, and send taps on the row and on the button to one listener.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * The store's categories as groups and their packages as rows; a row or its button opens the
 * package's detail page, where it is downloaded.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	Context mContext;
	/**
	 * Held by reference, not copied, so after the owner changes the list it has to call
	 * notifyDataSetChanged for the rows to follow.
	 */
	List<PackageCategory> categoryList;

	public ExpandableListViewAdapter(Context context, List<PackageCategory> categoryList) {
		this.mContext = context;
		this.categoryList = categoryList;
	}

	@Override
	public int getGroupCount() {
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A category whose package list is null shows as an empty group instead of failing.
		List<EmoticonPackage> packages = categoryList.get(groupPosition).getEmoticonPackages();
		return packages == null ? 0 : packages.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categoryList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).getEmoticonPackages().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, which change whenever the data moves, so they are reported
		// as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TitleHolder holder;
		if (convertView == null) {
			convertView = LayoutFactory.createGroupItem(mContext);
			// Only a freshly built view still has the id map in its tag; after setTag(holder) the
			// tag holds the holder instead.
			Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
			holder = new TitleHolder(this);
			holder.title = (TextView) convertView.findViewById(ids.get("groupitme_title"));
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}
		holder.title.setText(categoryList.get(groupPosition).getCategoryName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		PackageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutFactory.createListItem(mContext);
			Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
			holder = new PackageViewHolder(this);
			holder.rootLayout = (RelativeLayout) convertView;
			holder.coverImage = (ImageView) convertView.findViewById(ids.get("listitem_img"));
			holder.statusImage = (ImageView) convertView.findViewById(ids.get("new_emoji"));
			holder.downloadButton = (AnimDownloadProgressButton) convertView.findViewById(ids.get("detail_btndown"));
			holder.contentLayout = (LinearLayout) convertView.findViewById(ids.get("listitem_content"));
			holder.nameText = (TextView) convertView.findViewById(ids.get("listitem_title"));
			holder.countText = (TextView) convertView.findViewById(ids.get("listitem_tro"));
			holder.sizeText = (TextView) convertView.findViewById(ids.get("listitem_time"));
			convertView.setTag(holder);
		} else {
			holder = (PackageViewHolder) convertView.getTag();
		}
		EmoticonPackage emoticonPackage = categoryList.get(groupPosition).getEmoticonPackages().get(childPosition);
		holder.nameText.setText(emoticonPackage.getName());
		holder.countText.setText(emoticonPackage.getIntro());
		// The badge shows only for promotion value 1; any other value hides it with GONE, which
		// also frees its space.
		holder.statusImage.setVisibility(emoticonPackage.getPromotion() == 1 ? View.VISIBLE : View.GONE);
		Glide.with(mContext).load(emoticonPackage.getCover()).into(holder.coverImage);
		// Only downstate "1" disables the button; null or any other value leaves it enabled with
		// the download text. Both branches set the text and the state because a recycled row may
		// still carry the other one.
		if ("1".equals(emoticonPackage.getDownstate())) {
			holder.downloadButton.setCurrentText(ResourceHolder.strings.downloaded);
			holder.downloadButton.setEnabled(false);
		} else {
			holder.downloadButton.setCurrentText(ResourceHolder.strings.download);
			holder.downloadButton.setEnabled(true);
		}
		// A new listener on each bind carries the current positions, so a recycled row never acts
		// on the package it showed before.
		PackageCategoryClickListener clickListener = new PackageCategoryClickListener(this, groupPosition, childPosition);
		holder.rootLayout.setOnClickListener(clickListener);
		holder.downloadButton.setOnClickListener(clickListener);
		return convertView;
	}
}
