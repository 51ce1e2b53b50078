/*
 * Backs an expandable list of emoji package categories: a group row shows a category name, and a
 * child row shows one package's cover, new badge, name, intro and a download button styled by the
 * package's download state string. Rows are built in code with fixed view ids, which are first
 * kept in a map set as the view's tag and read back into a view holder; the holder then replaces
 * the map as the tag for reuse. A button click starts a download through EmojiDownloader and
 * updates the visible row, which it finds by a computed flat-position id. A row click opens the
 * package detail activity, and both clicks log an event.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.widget.search.AssetDrawable;
import com.valnezo.store.activity.DTStorePackageDetailActivity;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PackageCategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Used as given; child lookups go through a category and then its package list.
	 */
	private List<PackageCategoryBean> packageCategories;

	public PackageCategoryAdapter(Context context, List<PackageCategoryBean> packageCategories) {
		this.context = context;
		this.packageCategories = packageCategories;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return packageCategories.get(groupPosition).getEmojiPackages()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within the group, so ids repeat across groups, which is why
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		final EmojiPackage emojiPackages = (EmojiPackage) getChild(
				groupPosition, childPosition);
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();

			Context context = this.context;
			// Views get fixed ids; the download button id is also looked up in its click listener
			Map<String, Object> viewCache = new HashMap<String, Object>();

			RelativeLayout layoutView = new RelativeLayout(context);

			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);

				// A StateListDrawable uses the first state that matches in the order added, so the
				// light grey checked, focused, selected and pressed states win over the white
				// enabled state.
				StateListDrawable bg = new StateListDrawable();
				bg.addState(
						new int[] { android.R.attr.state_checked },
						new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0xffefefef, 0xffefefef }));
				bg.addState(
						new int[] { android.R.attr.state_focused },
						new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0xffefefef, 0xffefefef }));

				bg.addState(
						new int[] { android.R.attr.state_selected },
						new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0xffefefef, 0xffefefef }));
				bg.addState(
						new int[] { android.R.attr.state_pressed },
						new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0xffefefef, 0xffefefef }));
				bg.addState(
						new int[] { android.R.attr.state_enabled },
						new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { 0xffffffff, 0xffffffff }));

				layoutView.setBackgroundDrawable(bg);
				// Each fixed id is also stored in viewCache under a key, so the lookups below can
				// find the view again.
				layoutView.setId(570425345);
				viewCache.put("listItemRoot", 570425345);

				layoutView.setLayoutParams(params);
			}

			{
				ImageView imageView = new ImageView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Math.round(DensityUtils.dpToPxScaled(63)),
						Math.round(DensityUtils.dpToPxScaled(63)));
				// The cover is a 63dp square with a 15dp margin on every side.
				params.setMargins(Math.round(DensityUtils.dpToPxScaled(15)),Math.round(DensityUtils.dpToPxScaled(15)),Math.round(DensityUtils.dpToPxScaled(15)),Math.round(DensityUtils.dpToPxScaled(15)));
				imageView.setLayoutParams(params);
				imageView.setId(570425346);
				viewCache.put("listItemImageView", 570425346);
				layoutView.addView(imageView);
			}
			//NEW气泡
			{
				ImageView imageView2 = new ImageView(context);
				imageView2.setId(570425347);
				viewCache.put("listItemImageViewNewEmoji", 570425347);
				RelativeLayout.LayoutParams newEmojiImageParams = new RelativeLayout.LayoutParams(
						Math.round(DensityUtils.dpToPxScaled(40)),
						Math.round(DensityUtils.dpToPxScaled(40)));
				newEmojiImageParams.setMargins(Math.round(DensityUtils.dpToPxScaled(10)), 0, 0, 0);
				newEmojiImageParams.addRule(RelativeLayout.ALIGN_TOP);
				imageView2.setLayoutParams(newEmojiImageParams);
				imageView2.bringToFront();
				// The badge image comes from an asset and is shown or hidden per package when the
				// row is bound.
				Drawable drawable = DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context);
				imageView2.setImageDrawable(drawable);
				layoutView.addView(imageView2);
			}

			//下载
			{
				ProgressButton downloadButton = new ProgressButton(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Math.round(DensityUtils.dpToPxScaled(65)),
						Math.round(DensityUtils.dpToPxScaled(35)));
				// The click listener looks up this same id inside the row to reach the button, so
				// the two must stay equal.
				downloadButton.setId(570425348);
				viewCache.put("listItemButtonDownload", 570425348);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.setMargins(0,0,Math.round(DensityUtils.dpToPxScaled(10)),0);
				downloadButton.setTextColor(0xff1ac6df);
				downloadButton.setGravity(Gravity.CENTER);
				// The default -1 as an ARGB int is 0xffffffff, opaque white.
				downloadButton.setProgressTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_downloading", -1));
				downloadButton.setBackgroundDrawable(DrawableFactory.createStateDrawable());
				downloadButton.setLayoutParams(params);
				layoutView.addView(downloadButton);

			}
			{
				TextView textView = new TextView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 2);
				params.addRule(RelativeLayout.BELOW,
						viewCache.get("listItemImageView").hashCode());
				params.setMargins(Math.round(DensityUtils.dpToPxScaled(10)), 0,Math.round(DensityUtils.dpToPxScaled(10)), 0);
				textView.setBackgroundColor(0xffbcbcbc);
				textView.setLayoutParams(params);
				layoutView.addView(textView);
			}
			{
				LinearLayout linearLayout = new LinearLayout(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setId(570425349);
				viewCache.put("listItemLinearLayoutContent", 570425349);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				// The text column sits between the cover on the left and the download button on
				// the right.
				params.addRule(RelativeLayout.RIGHT_OF, viewCache.get("listItemImageView").hashCode());
				params.addRule(RelativeLayout.LEFT_OF,viewCache.get("listItemButtonDownload").hashCode());
				params.setMargins(0,0,Math.round(DensityUtils.dpToPxScaled(5)), 0);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(params);
				{
					TextView titleView = new TextView(context);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					titleView.setSingleLine(true);
					titleView.setEllipsize(TextUtils.TruncateAt.END);
					titleView.setId(570425350);
					viewCache.put("listItemTextViewTitle", 570425350);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					titleView.setTextColor(0xff303030);
					titleView.setLayoutParams(params2);
					linearLayout.addView(titleView);
				}
				{
					TextView introductionView = new TextView(context);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					introductionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					introductionView.setTextColor(0xffbcbcbc);
					
					introductionView.setMaxLines(2);
					introductionView.setId(570425351);
					viewCache.put("listItemTextViewIntroduction", 570425351);
					params2.setMargins(0, Math.round(DensityUtils.dpToPxScaled(5)), 0, 0);
					introductionView.setLayoutParams(params2);
					linearLayout.addView(introductionView);

				}
				{
					TextView timeView = new TextView(context);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					timeView.setTextColor(0xff9a9a9a);
					// The time view starts GONE and nothing in this adapter shows it, although its
					// text is still set on bind.
					timeView.setVisibility(View.GONE);
					timeView.setId(570425352);
					viewCache.put("listItemTextViewTime", 570425352);
					params2.setMargins(0, Math.round(DensityUtils.dpToPxScaled(5)), 0, 0);
					timeView.setLayoutParams(params2);
					linearLayout.addView(timeView);

				}
				layoutView.addView(linearLayout);
			}
			// The id map is the tag only long enough for the lookups below.
			layoutView.setTag(viewCache);
			convertView = layoutView;

			Map<String, Object> viewCacheTemp = (Map<String, Object>) convertView
					.getTag();
			childViewHolder.emojiImage = (ImageView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemImageView"));

			childViewHolder.newBadge = (ImageView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemImageViewNewEmoji"));

			childViewHolder.rootLayout = (RelativeLayout) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemRoot"));

			childViewHolder.titleView = (TextView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemTextViewTitle"));
			childViewHolder.introView = (TextView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemTextViewIntroduction"));
			childViewHolder.timeView= (TextView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemTextViewTime"));
			childViewHolder.downloadButton = (ProgressButton) convertView
					.findViewById((Integer) viewCacheTemp
							.get("listItemButtonDownload"));
			// The holder replaces the map as the tag, and recycled rows take the else branch that
			// reads it back.
			convertView.setTag(childViewHolder);

		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// new emoji气泡
		if (emojiPackages.getPromotion() == 0) {
			childViewHolder.newBadge.setVisibility(View.GONE);
		} else if (emojiPackages.getPromotion() == 1) {
			childViewHolder.newBadge.setVisibility(View.VISIBLE);
		}


		ImageLoader.with(childViewHolder.emojiImage).placeholder("bqmm_ui_image_bg").load(
				emojiPackages.getCover());
		// A null name or intro clears that text; a null creation time leaves the time text from
		// whatever package the recycled row showed before.
		if (emojiPackages.getName() != null) {
			childViewHolder.titleView.setText(emojiPackages.getName());
		} else {
			childViewHolder.titleView.setText("");
		}
		if (emojiPackages.getIntro() != null) {
			// setLines fixes the intro at two lines of height even when the text is shorter, and
			// longer text is cut with an ellipsis.
			childViewHolder.introView.setLines(2);
			childViewHolder.introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			childViewHolder.introView.setText(emojiPackages.getIntro());

		} else {
			childViewHolder.introView.setText("");
		}
		if (emojiPackages.getCreatetime() != null) {
			childViewHolder.timeView.setText(emojiPackages.getCreatetime()
					.toString());
		}
		// The state string is compared with equals on the returned value, so it must be non-null:
		// "1" draws the downloaded look, "0" the download look and "2" the in-progress look.
		if (emojiPackages.getDownstate().equals("1")) {
			emojiPackages
					.setDownloadpro(-1f);
			childViewHolder.downloadButton.setEnabled(false);
			childViewHolder.downloadButton.setProgress(ResourceHolder.StringIds.downloadComplete, 0f);
			childViewHolder.downloadButton.setLabel(ResourceHolder.StringIds.downloaded);
			childViewHolder.downloadButton.setTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
			childViewHolder.downloadButton.setBorderColor(ResourceHelper.getColorOrDefault("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
			childViewHolder.downloadButton.setBackgroundColor(ResourceHelper.getColorOrDefault("bqmm_download_button_background_color_downloaded", -1));
			childViewHolder.downloadButton.setEnabled(false);
			childViewHolder.downloadButton.setState(0);
		} else if (emojiPackages.getDownstate().equals("0")) {
			// A package not yet downloaded gets an enabled button with its progress cleared, so a
			// recycled row shows no leftover progress.
			childViewHolder.downloadButton.setEnabled(true);
			childViewHolder.downloadButton.setState(0);
			childViewHolder.downloadButton.resetProgress();
			childViewHolder.downloadButton.setLabel(ResourceHolder.StringIds.download);
			childViewHolder.downloadButton.setTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_download", 0xff1ac6df));
			childViewHolder.downloadButton.setBorderColor(ResourceHelper.getColorOrDefault("bqmm_download_button_border_color_download", 0xffbcbcbc));
			childViewHolder.downloadButton.setBackgroundColor(ResourceHelper.getColorOrDefault("bqmm_download_button_background_color_download", -1));
		} else if (emojiPackages.getDownstate().equals("2")) {
			childViewHolder.downloadButton.setProgressTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_downloading", -1));
			childViewHolder.downloadButton.setTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_download", 0xff1ac6df));
			// While downloading, the button is disabled, so no second click reaches the listener.
			childViewHolder.downloadButton.setState(1);

			
			childViewHolder.downloadButton.setEnabled(false);

			// A stored -1 is passed through as is; otherwise the fraction is scaled to a whole
			// percent, for example 0.374 becomes 37.
			if (emojiPackages.getDownloadpro() == -1f) {
				childViewHolder.downloadButton
						.setProgress(ResourceHolder.StringIds.downloading, -1f);
			} else {
				childViewHolder.downloadButton.setProgress(ResourceHolder.StringIds.downloading, Math
						.round(emojiPackages.getDownloadpro() * 100));
			}
		}

		// The listeners are set on every bind and capture this group's bean and this child
		// position, so a recycled row acts for the package it now shows.
		final PackageCategoryBean bean=packageCategories.get(groupPosition);
		childViewHolder.downloadButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order, storage and then network; each failure shows a toast and
				// returns before the download and before the event.
				if (AppUtils.isLowStorage()) {
		            AppUtils.showToast(context, ResourceHolder.StringIds.storageInsufficient);
		            return;
		        } else if (!DeviceInfo.isNetworkAvailable(context)) {
		        	AppUtils.showToast(context, ResourceHolder.StringIds.networkUnavailable);
		        	return;
		        } else {
					EmojiDownloader.getInstance().downloadPackage(bean.getEmojiPackages().get(childPosition));
					// Marking the package "2" makes the next bind draw the in-progress look.
					bean.getEmojiPackages().get(childPosition).setDownstate("2");

					// Finds the row by the id that getChildView gave it from computeFlatPosition
					// and updates its button at once, without waiting for a rebind.
					View rowView = parent.findViewById(computeFlatPosition(groupPosition, childPosition));
					View buttonView = rowView.findViewById(570425348);
					if (buttonView != null && (buttonView instanceof ProgressButton)) {
						((ProgressButton) buttonView).setProgressTextColor(ResourceHelper.getColorOrDefault("bqmm_download_button_text_color_downloading", -1));
						((ProgressButton) buttonView).setState(1);
						((ProgressButton) buttonView).setEnabled(false);
						((ProgressButton) buttonView).setProgress(ResourceHolder.StringIds.downloading, -1f);
					}

		        }

                // This event is reached only after a download has started, since both failure
                // branches return.
                BQMMEventParam bqmmEventParam = new BQMMEventParam();
                bqmmEventParam.setCategoryId(bean.getGuid());
                bqmmEventParam.setPackageId(bean.getEmojiPackages().get(childPosition).getGuid());
                // The logged index is childPosition here but childPosition + 1 in the row click
                // below.
                bqmmEventParam.setIndex(childPosition);
                bqmmEventParam.setPromotion(bean.getEmojiPackages().get(childPosition).getPromotion());

                EventManager.countEventWithParam(EventManager.EventType.downloadPackageOnShopPage.toString(), bqmmEventParam);
			}

		});
		childViewHolder.rootLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DTStorePackageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The package is passed as a Serializable extra under the key "EmojiPackages", so
				// the cast requires the package object to be Serializable at runtime.
				bundle.putSerializable("EmojiPackages", (Serializable) bean.getEmojiPackages().get(childPosition));
				intent.putExtras(bundle);
				context.startActivity(intent);

                BQMMEventParam bqmmEventParam = new BQMMEventParam();
                bqmmEventParam.setCategoryId(bean.getGuid());
                bqmmEventParam.setPackageId(bean.getEmojiPackages().get(childPosition).getGuid());
                bqmmEventParam.setIndex(childPosition + 1);
                bqmmEventParam.setPromotion(bean.getEmojiPackages().get(childPosition).getPromotion());

                EventManager.countEventWithParam(EventManager.EventType.clickPackageItemOnShopPage.toString(), bqmmEventParam);
			}

		});

		// The id is reassigned on every bind, so a recycled row carries its current flat position
		// for the lookup in the download click.
		convertView.setId(computeFlatPosition(groupPosition, childPosition));
		return convertView;
	}

	/**
	 * calculate the flat position of child
     */
	private int computeFlatPosition(int groupPosition, int childPosition) {
		// Starts at 2, then adds one for each earlier group's header plus that group's child
		// count, then adds the child position; for example, child 1 of group 2, with 3 and 5
		// children in groups 0 and 1, gives 2 + (1+3) + (1+5) + 1 = 13.
		int flatIndex = 2;
		for (int i = 0; i < groupPosition; ++i) {
			flatIndex = flatIndex + 1;
			flatIndex += this.getChildrenCount(i);
		}

		return flatIndex + childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns the group's package count, or -1 when the list is null, empty or the position is
		// past its end.
		if (packageCategories != null && packageCategories.size() > 0 && groupPosition < packageCategories.size()){
			return packageCategories.get(groupPosition).getEmojiPackages()
					.size();
		}
		return -1;		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return packageCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return packageCategories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		PackageCategoryBean packageCategory = (PackageCategoryBean) getGroup(groupPosition);
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			Context context = this.context;

			Map<String, Object> viewCache = new HashMap<String, Object>();

			RelativeLayout layoutView = new RelativeLayout(context);

			{
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);

				// Group rows use a plain white background, not the state drawable the child rows
				// use.
				layoutView.setBackgroundColor(0xffffffff);
				layoutView.setLayoutParams(params);
			}

			{
				TextView titleView = new TextView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				titleView.setTextColor(0xff6f6f6f);
				titleView.setId(570425353);
				// The same key string is used for both the put and the get calls, so they must
				// stay spelled alike.
				viewCache.put("groupItmeTextViewTitle", 570425353);
				params.setMargins(Math.round(DensityUtils.dpToPxScaled(14)), Math.round(DensityUtils.dpToPxScaled(14)), Math.round(DensityUtils.dpToPxScaled(14)), Math.round(DensityUtils.dpToPxScaled(14)));
				titleView.setLayoutParams(params);
				layoutView.addView(titleView);
			}
			{
				TextView textView = new TextView(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 2);
				params.addRule(RelativeLayout.BELOW,
						viewCache.get("groupItmeTextViewTitle").hashCode());
				params.setMargins(Math.round(DensityUtils.dpToPxScaled(10)), 0,Math.round(DensityUtils.dpToPxScaled(10)), 0);
				textView.setBackgroundColor(0xffbcbcbc);
				textView.setLayoutParams(params);
				layoutView.addView(textView);
			}
			{
				ImageView imageViewDTIcon = new ImageView(context);
				imageViewDTIcon
						.setImageDrawable(AssetDrawable
								.create(context,
										"dt_icon_shop.png"));
				imageViewDTIcon.setId(570425360);
				viewCache.put("groupItemImageViewDTIcon", 570425360);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Math.round(DensityUtils.dpToPxScaled(50)),
						Math.round(DensityUtils.dpToPxScaled(28)));
				// alignWithParent makes the parent the anchor for any rule whose anchor view is
				// missing.
				params.alignWithParent = true;
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = Math.round(DensityUtils.dpToPxScaled(10));
				imageViewDTIcon.setLayoutParams(params);
				layoutView.addView(imageViewDTIcon);

			}
			layoutView.setTag(viewCache);
			convertView = layoutView;
			Map<String, Object> viewCacheTemp = (Map<String, Object>) convertView
					.getTag();
			groupViewHolder.titleView = (TextView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("groupItmeTextViewTitle"));

			groupViewHolder.iconView = (ImageView) convertView
					.findViewById((Integer) viewCacheTemp
							.get("groupItemImageViewDTIcon"));
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// A null category name leaves the text the recycled row had.
		if (packageCategory.getCategoryName() != null) {
			groupViewHolder.titleView.setText(packageCategory
					.getCategoryName());
		}
		// Only the first group shows the icon.
		if (groupPosition != 0) {
			groupViewHolder.iconView.setVisibility(View.GONE);
		} else {
			groupViewHolder.iconView.setVisibility(View.VISIBLE);
		}
		// A clickable row handles taps itself, so the list's own group click, which toggles
		// expansion, does not receive them.
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The fields are filled once when a row is built and reused on each rebind of that row.
	 */
	final class ChildViewHolder {
		RelativeLayout rootLayout;
		ImageView emojiImage;
		ImageView newBadge;
		TextView titleView;
		TextView introView;
		TextView timeView;
		ProgressButton downloadButton;
	}

	final class GroupViewHolder {
		TextView titleView;
		ImageView iconView;
	}

}
