/*
 * Adapter for the settings list of downloaded packages. getView builds each row once with
 * SettingViewFactory and finds the row's image, name and remove button through the id map that the
 * factory leaves in the row's tag. It then swaps that tag for a holder, which is reused when the
 * row is recycled. Each bind reloads the icon and sets fresh listeners. The listener, holder and
 * handler helpers all receive the adapter itself. onPackageDeleted clears the package's stored GIF
 * data and broadcasts the removal locally.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.codexml.SettingViewFactory;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The downloaded packages on the settings page: each row opens the package's detail page, and
 * its remove button deletes the package's files and records.
 */
public class EmojiPackageManageAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference, not copied. setPackages swaps it and redraws, and a null list counts as
	 * empty in getCount.
	 */
	List<EmojiPackage> emojiPackages;
	EmojiDao packageDao = EmojiDao.getInstance();
	Handler handler = new DeleteHandler(this);
	ProgressDialog progressDialog;

	public EmojiPackageManageAdapter(Context context, List<EmojiPackage> emojiPackages) {
		this.mContext = context;
		this.emojiPackages = emojiPackages;
	}

	public void setPackages(List<EmojiPackage> emojiPackages) {
		this.emojiPackages = emojiPackages;
		notifyDataSetChanged();
	}

	/**
	 * Tells the keyboard and the other screens that the package is gone.
	 */
	void onPackageDeleted(String guid, EmojiPackage emojiPackage) {
		EmojiPrefs.clearGif(guid);
		// Receivers register on this action; the extras mark the change as a removal and carry the
		// guid and the package itself.
		Intent intent = new Intent("notification_package");
		intent.putExtra("notification_package", "1");
		intent.putExtra("packagechange_action", "packagechange_action_remove");
		intent.putExtra("packagechange_content", guid);
		intent.putExtra("packagechange_package", emojiPackage);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public int getCount() {
		return emojiPackages == null ? 0 : emojiPackages.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null check here, so with no list this throws.
		return emojiPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageItemHolder holder;
		if (convertView == null) {
			convertView = SettingViewFactory.createSettingItemView(mContext);
			// The factory's tag maps view names to ids. It is read only when the row is first
			// created, because the holder replaces it.
			Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
			holder = new PackageItemHolder(this);
			holder.rootLayout = (RelativeLayout) convertView;
			holder.image = (ImageView) convertView.findViewById(ids.get("settingitem_img"));
			holder.actionButton = (Button) convertView.findViewById(ids.get("settingitem_del"));
			holder.nameText = (TextView) convertView.findViewById(ids.get("settingitem_name"));
			convertView.setTag(holder);
		} else {
			holder = (PackageItemHolder) convertView.getTag();
		}
		EmojiPackage emojiPackage = emojiPackages.get(position);
		holder.nameText.setText(emojiPackage.getName());
		// Prefers the downloaded icon when its path is set and the file exists; otherwise loads
		// the remote chatIcon.
		if (emojiPackage.getPathofchatIcon() != null && new File(emojiPackage.getPathofchatIcon()).exists()) {
			Glide.with(mContext).load(new File(emojiPackage.getPathofchatIcon())).into(holder.image);
		} else {
			Glide.with(mContext).load(emojiPackage.getChatIcon()).into(holder.image);
		}
		// Reassigned on every bind, because a recycled row now shows a different position and
		// package.
		holder.actionButton.setOnClickListener(new DeleteClickListener(this, position));
		holder.rootLayout.setOnClickListener(new PackageDetailClickListener(this, emojiPackage));
		return convertView;
	}
}
