/*
 * Backs an expandable list of store categories. Each group is a PackageCategoryBean, and each
 * child is a ShopListItem that points either at an emoji package in that category through
 * packageIndex or at an advert. getChildView builds one FrameLayout per row holding both a package
 * row and an AdBannerView, and shows whichever one matches the item. Package rows draw their
 * download button from the package's downstate; tapping it starts a download and updates the
 * button found through the row id that getFlatPosition produces, while tapping the row opens the
 * detail activity. Advert rows load a banner, report open, click and close events, and closing one
 * removes it from its group and refreshes the list.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.activity.DTStorePackageDetailActivity;
import com.valnezo.store.StoreManager;
import com.valnezo.store.shop.model.ShopListItem;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmsdk.view.HeaderBarFactory;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.ui.ad.AdBannerView;
import com.ixdetec.bqmmsdk.utils.ClickGuard;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ExpandableListView的适配器
 * 
 */
public class PackageExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to build views, start the detail activity and show toasts, and cast to Activity when an
	 * advert action is opened.
	 */
	private Context context;
    private List<PackageCategoryBean> packageCategories;	// parent group
    /**
     * Runs parallel to packageCategories: the list at index g holds the rows for category g.
     * getGroupCount counts this list rather than the categories.
     */
    private List<List<ShopListItem>> childItems;	// children

	/**
	 * When childItems is null, builds one ShopListItem from each package index in every category,
	 * in the category's order. For example, categories with 3 and 2 packages yield child lists
	 * built from indexes 0,1,2 and 0,1.
	 */
	public PackageExpandableAdapter(Context context, List<PackageCategoryBean> groupItems,
			List<List<ShopListItem>> childItems) {
		this.context = context;
		this.packageCategories = groupItems;
        if (childItems != null) {
            this.childItems = childItems;
        } else {
            this.childItems = new ArrayList<List<ShopListItem>>();
            for (int i = 0; i < this.packageCategories.size(); ++i) {
                List<ShopListItem> subItems = new ArrayList<ShopListItem>();
                this.childItems.add(subItems);
                PackageCategoryBean categoryBean = this.packageCategories.get(i);
                for (int j = 0; j < categoryBean.getEmojiPackages().size(); ++j) {
                    subItems.add(new ShopListItem(j));
                }
            }
        }
	}

	/**
	 * Holds the title and icon views of a category header, so recycled headers skip the id
	 * lookups.
	 */
	class GroupViewHolder {
		TextView titleView;
        ImageView iconView;
	}

    /**
     * 每个子层级元素的显示样式
     */
    class ChildViewHolder {
		DownloadButton downloadButton;		// 下载按钮
		ImageView thumbnailView;			// 表情包缩略图
		ImageView newEmojiBadge;            // new 标签
		TextView titleView;					// title
		TextView introView;					// 介绍
		TextView timeView;					// 创建时间
		RelativeLayout rootLayout;			// 根布局
        AdBannerView emojiPreview;  // 广告视图
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads childItems rather than the categories, so the result reflects any advert rows
		// removed by the close button.
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids restart at 0 in every group, and hasStableIds returns false.
		return childPosition;
	}

	/**
	 * Creates the row container on first use and otherwise reuses the holder stored in its tag.
	 * The row content then depends on the item, with packageIndex checked before advert. An item
	 * with neither leaves the views as the recycled row last showed them.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = new FrameLayout(context);
            View innerView = HeaderBarFactory.createPackageItemView(context);
            // The factory-built view carries a map from string keys to view ids in its tag, and
            // every child view is looked up through that map.
            Map<String, Integer> ids = (Map<String, Integer>) innerView.getTag();
            holder.thumbnailView = (ImageView) innerView.findViewById(ids.get("listItemImageView"));
            holder.newEmojiBadge = (ImageView) innerView.findViewById(ids.get("listItemImageViewNewEmoji"));
			holder.rootLayout = (RelativeLayout) innerView.findViewById(ids.get("listItemRoot"));
            holder.titleView = (TextView) innerView.findViewById(ids.get("listItemTextViewTitle"));
            holder.introView = (TextView) innerView.findViewById(ids.get("listItemTextViewIntroduction"));
            holder.timeView = (TextView) innerView.findViewById(ids.get("listItemTextViewTime"));
            holder.downloadButton = (DownloadButton) innerView.findViewById(ids.get("listItemButtonDownload"));

			((FrameLayout)convertView).addView(innerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            holder.emojiPreview = new AdBannerView(context);
            ((FrameLayout)convertView).addView(holder.emojiPreview, FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}

        final ShopListItem childItem = (ShopListItem) getChild(groupPosition, childPosition);
        // Makes every package view visible and hides the banner, which undoes an earlier advert
        // binding of this recycled row.
        if (childItem.packageIndex != null) {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.newEmojiBadge.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.introView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.emojiPreview.setVisibility(View.GONE);

            // packageIndex selects the package inside this group's category, not a position in the
            // child list, so removing advert rows does not shift it.
            final EmojiPackage emojiPackageInfo = packageCategories.get(groupPosition).getEmojiPackages().get(childItem.packageIndex);

            // Promotion values other than 0 and 1 leave the badge visible, as set just above.
            if (emojiPackageInfo.getPromotion() == 0) {
                // hide 'new' badge, show 'new' badge otherwise
                holder.newEmojiBadge.setVisibility(View.GONE);
            } else if (emojiPackageInfo.getPromotion() == 1) {
                holder.newEmojiBadge.setVisibility(View.VISIBLE);
            }

            // 表情包缩略图
            ImageLoader.with(holder.thumbnailView).placeholder("bqmm_ui_image_bg").load(emojiPackageInfo.getCover());

            // name
            if (emojiPackageInfo.getName() != null){
                holder.titleView.setText(emojiPackageInfo.getName());
            } else {
                holder.titleView.setText("");
            }

            // intro
            if (emojiPackageInfo.getIntro() != null) {
                holder.introView.setLines(2);
                holder.introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                holder.introView.setText(emojiPackageInfo.getIntro());
            } else {
                holder.introView.setText("");
            }

            // update time
            if (emojiPackageInfo.getCreatetime() != null) {
                holder.timeView.setText(emojiPackageInfo.getCreatetime().toString());
            } else {
                holder.timeView.setText("");
            }

            // getDownstate must be non-null here. A value other than "0", "1" or "2" leaves the
            // recycled button in whatever state it last had.
            if (emojiPackageInfo.getDownstate().equals("1")) {   //0-未下载，1-已下载，2-下载中
                // 已下载
                emojiPackageInfo.setDownloadpro(-1);
                holder.downloadButton.setEnabled(false);
                holder.downloadButton.setProgress(StringKeys.downloadedProgressText,0);
                holder.downloadButton.setLabel(StringKeys.downloadedText);
                holder.downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", -4408132));
                holder.downloadButton.setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", -4408132));
                holder.downloadButton.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", -1));
                holder.downloadButton.setEnabled(false);
                holder.downloadButton.setState(0);
            } else if (emojiPackageInfo.getDownstate().equals("0")) {
                // 未下载
                holder.downloadButton.setEnabled(true);
                holder.downloadButton.setState(0);
                holder.downloadButton.reset();
                holder.downloadButton.setLabel(StringKeys.downloadText);
                holder.downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -15022369));
                holder.downloadButton.setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", -4408132));
                holder.downloadButton.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", -1));
            } else if (emojiPackageInfo.getDownstate().equals("2")) {
                //正在下载
                holder.downloadButton.setProgressTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", -1));
                holder.downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -15022369));
                holder.downloadButton.setState(1);
                holder.downloadButton.setEnabled(false);
                // With -1 the progress is passed as -1; otherwise the stored value is multiplied
                // by 100 and rounded, so 0.374 gives 37.
                if (emojiPackageInfo.getDownloadpro() == -1) {
                    holder.downloadButton.setProgress(StringKeys.downloadingText,-1);
                }else {
                    holder.downloadButton.setProgress(StringKeys.downloadingText,Math.round(emojiPackageInfo.getDownloadpro() * 100));
                }
            }

            // Captured for the click listeners, which read the package through this category at
            // click time rather than through the emojiPackageInfo bound now.
            final PackageCategoryBean category = packageCategories.get(groupPosition);

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blocked click only shows a toast and starts nothing.
                    if (ClickGuard.isClickBlocked()) {
                        ClickGuard.showToast(context, StringKeys.clickBlockedText);
                        return;
                    }
                    //下载表情包
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        EmojiPackageRepository.getInstance().download(category.getEmojiPackages().get(childItem.packageIndex));
                        // Marking the package as "2" right after starting the download makes the
                        // next bind of this row draw the downloading state.
                        category.getEmojiPackages().get(childItem.packageIndex).setDownstate("2");

                        // Finds the row by the id that getChildView assigned from getFlatPosition,
                        // then the button inside it by a fixed numeric id, so the button switches
                        // to downloading without waiting for a rebind.
                        View itemPackage = parent.findViewById(getFlatPosition(groupPosition, childPosition));
                        View downloadButton = itemPackage.findViewById(570425348);

                        if (downloadButton != null&& downloadButton instanceof DownloadButton){
                            ((DownloadButton) downloadButton).setProgressTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", -1));
                            ((DownloadButton) downloadButton).setState(1);
                            ((DownloadButton) downloadButton).setEnabled(false);
                            ((DownloadButton) downloadButton).setProgress(StringKeys.downloadingText, -1);
                        }

                        BQMMEventParam param = new BQMMEventParam();
                        param.setCategoryId(category.getGuid());
                        param.setPackageId(category.getEmojiPackages().get(childItem.packageIndex).getGuid());
                        // The download event logs the zero-based childPosition, while the
                        // row-click event below logs childPosition + 1.
                        param.setIndex(childPosition);
                        param.setPromotion(category.getEmojiPackages().get(childItem.packageIndex).getPromotion());

                        StoreManager.logEventWithParams(EmojiEvent.EventType.downloadPackageOnShopPage.toString(), param);
                    } else {
                        ClickGuard.showToast(context, StringKeys.noNetworkText);
                    }
                }
            });

            // Opens the detail activity with the package passed as a Serializable extra under the
            // key "EmojiPackages", then logs the click.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            DTStorePackageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast throws ClassCastException at click time if the package object is
                    // not Serializable.
                    bundle.putSerializable("EmojiPackages", (Serializable) category.getEmojiPackages().get(childItem.packageIndex));
                    intent.putExtras(bundle);
                    // 开始表情包详情页
                    context.startActivity(intent);

                    BQMMEventParam param = new BQMMEventParam();
                    param.setCategoryId(category.getGuid());
                    param.setPackageId(category.getEmojiPackages().get(childItem.packageIndex).getGuid());
                    param.setIndex(childPosition + 1);
                    param.setPromotion(category.getEmojiPackages().get(childItem.packageIndex).getPromotion());

                    StoreManager.logEventWithParams(EmojiEvent.EventType.clickPackageItemOnShopPage.toString(), param);
                }
            });

            // Sets the id that the download click searches for under parent. Both places depend on
            // getFlatPosition giving the same value.
            convertView.setId(getFlatPosition(groupPosition, childPosition));
        } else if (childItem.advert != null) {
                // Advert rows hide every package view and show only the banner.
                holder.thumbnailView.setVisibility(View.GONE);
                holder.newEmojiBadge.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.introView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.rootLayout.setVisibility(View.GONE);
                holder.emojiPreview.setVisibility(View.VISIBLE);

                final AdvertItem advertItem = childItem.advert;
                if (advertItem.promotionInfo != null) {
                    // The page name returned here is passed to every later load report, click
                    // action and close report for this advert, which ties those events together.
                    final String pageName = Navigator.trackOpen(advertItem.promotionInfo.guid, "shop_cell", null, null);
                    // Runs on every bind of the row, including rebinds after scrolling.
                    advertItem.promotionInfo.recordShown(context);
                    if (advertItem.imageInfo != null) {
                        int screenWidth = DisplayUtils.getScreenWidth(context);
                        // Keeps the image's aspect ratio at full screen width. A 750x300 image on
                        // a 1080 px screen gives round(1080 * 300 / 750) = 432; the float cast
                        // keeps the division from truncating.
                        int height = Math.round((float) screenWidth * advertItem.imageInfo.height / advertItem.imageInfo.width);
                        holder.emojiPreview.setDisplaySize(screenWidth, height);
                        holder.emojiPreview.loadImage(advertItem.imageInfo.image, advertItem.imageInfo.width, advertItem.imageInfo.height, new DTOutcomeListener() {
                            @Override
                            public void onSuccess() {
                                ValnezoCore.reportEvent(advertItem.promotionInfo.guid, "open_suc", "shop_cell", null, pageName);
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                ValnezoCore.reportEvent(advertItem.promotionInfo.guid, "open_fail", "shop_cell", null, pageName);
                            }
                        });
                    }

                    // Copied to a final local for the click listener. A click on a promotion with
                    // no open action does nothing.
                    final PromotionInfo promotion = advertItem.promotionInfo;
                    holder.emojiPreview.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promotion.open != null) {
                                // The context is cast to Activity, so advert clicks need an
                                // adapter built with an Activity context.
                                Navigator.openAction((Activity) context, promotion.open, promotion.guid, "shop_cell_adclick", null, pageName);
                            }
                        }
                    });

                    holder.emojiPreview.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ValnezoCore.reportEvent(advertItem.promotionInfo.guid, "close", "shop_cell", null, pageName);
                            // Removes this advert from its group's child list and redraws. Package
                            // rows still resolve correctly because packageIndex indexes the
                            // category, not this list.
                            childItems.get(groupPosition).remove(childItem);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

		return convertView;
	}

    /**
     * Starts at 2, adds one for each earlier group header plus that group's child count, then adds
     * the child position. For example, group 1, child 3, with 4 children in group 0, gives 2 + 1 +
     * 4 + 3 = 10. The result is used as a view id, so it changes whenever an earlier group gains
     * or loses rows.
     */
    private int getFlatPosition(int groupPosition, int childPosition) {
        int FlatPosition = 2;
        for (int i = 0; i < groupPosition ; i++) {
            FlatPosition = FlatPosition+1;
            FlatPosition = FlatPosition + getChildrenCount(i);
        }

        return FlatPosition+childPosition;
    }

	@Override
	public int getChildrenCount(int groupPosition) {
        // Returns -1 instead of a count when there are no groups or the position is past the end.
        if (childItems.size() <= 0 || groupPosition >= childItems.size()) {
            return -1;
        }
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return packageCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Group count follows childItems, so a caller-supplied childItems list decides how many
		// categories appear.
		return childItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        PackageCategoryBean group = (PackageCategoryBean) getGroup(groupPosition);
        // The new holder is filled only for fresh views; a recycled view replaces it with the one
        // stored in its tag.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = HeaderBarFactory.createCategoryItemView(context);
            // Uses the same tag-held id map as the child rows, and the tag is then overwritten
            // with the holder.
            Map<String, Integer> ids = (Map<String, Integer>) convertView.getTag();
            holder.titleView = (TextView) convertView.findViewById(ids.get("groupItmeTextViewTitle"));
            holder.iconView = (ImageView) convertView.findViewById(ids.get("groupItemImageViewDTIcon"));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // A null category name leaves the recycled title text unchanged.
        if (group.getCategoryName() != null) {
            holder.titleView.setText(group.getCategoryName());
        }

        // Only the first category header shows the icon.
        if (groupPosition != 0) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }

        convertView.setClickable(true);
        return convertView;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
