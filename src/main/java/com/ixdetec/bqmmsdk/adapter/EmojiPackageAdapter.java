/*
 * Shows a list of emoji packages, one row per package, with a cover image on the left, the package
 * name in the middle, a sort-button image on the right and a thin divider below. getView builds a
 * row in code only when no recycled view is passed in. While building it, it keeps a name-to-id
 * map in the row's tag, uses that map to fill a ViewHolder, and then replaces the tag with the
 * holder, so recycled rows only rebind the cover and the name. removePackage, addPackage and
 * setPackages change the list the adapter works on and call notifyDataSetChanged so the list view
 * redraws.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.cache.ImageRequest;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情包适配器类
 */

public final class EmojiPackageAdapter extends BaseAdapter {

    /**
     * Context used to build new row views; getView copies it into a local before building.
     */
    private Context context;
    /**
     * Reassigned on every getView call, so it only means something during that call.
     */
    private ViewHolder holder;
    /**
     * The list is used as given, so add and remove change the caller's list too; it must not be
     * null once the list view asks for the count.
     */
    private List<EmojiPackage> packages;

    public EmojiPackageAdapter(List<EmojiPackage> packages, Context context) {
        this.context = context;
        this.packages = packages;
    }

    public final List<EmojiPackage> getPackages() {
        return packages;
    }

    public final int getCount() {
        return packages.size();
    }

    public final Object getItem(int position) {
        return packages.get(position);
    }

    /**
     * The id is just the position, so ids shift after any add or remove.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * 移除表情包
     *
     * @param index 要移除表情包的下标
     */
    public final void removePackage(int index) {
        // Index must be in 0..size-1 or List.remove throws; the notify that follows makes the list
        // view redraw without the removed row.
        packages.remove(index);
        notifyDataSetChanged();
    }

    /**
     * 添加表情包
     *
     * @param emojiPackage 要添加的表情包
     * @param index        要添加表情包的下标
     */
    public final void addPackage(EmojiPackage emojiPackage, int index) {
        // Index may range from 0 to size inclusive; passing size appends at the end.
        packages.add(index, emojiPackage);
        notifyDataSetChanged();
    }

    /**
     * 设置表情包列表
     *
     * @param packages 表情包列表
     */
    public final void setPackages(List<EmojiPackage> packages) {
        // Replaces the reference rather than the contents, so later add and remove calls change
        // the new list.
        this.packages = packages;
        notifyDataSetChanged();
    }

    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        // A new holder is made every call; for a recycled view it is thrown away and replaced by
        // the one stored in the view's tag.
        holder = new ViewHolder();
        EmojiPackage item = (EmojiPackage) getItem(position);
        if (paramView == null) {
            // The item layout is built in code; the ids of its views are kept by name in the layout's tag
            Context context = this.context;
            Map<String, Integer> map = new HashMap<>();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: rows fill the list's width and take
            // their children's height.
            AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(-1, -2);
            relativeLayout.setBackgroundColor(Color.WHITE);
            // The fixed ids are what the LEFT_OF, RIGHT_OF and BELOW rules and the holder lookups
            // below refer to, so any changed id must stay in step with its map entry.
            relativeLayout.setId(620756993);
            map.put("sortItemRelativeLayout", Integer.valueOf(620756993));
            relativeLayout.setLayoutParams(listParams);
            // paramView holds the cover ImageView for now and is set to the finished layout at the
            // end of the branch.
            paramView = new ImageView(context);
            // Cover is a 50dp square with 5dp top and bottom margins, which sets the row's height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(50)),
                    Math.round(DensityUtils.dpToPxScaled(50)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, Math.round(DensityUtils.dpToPxScaled(5)), 0,
                    Math.round(DensityUtils.dpToPxScaled(5)));
            ((ImageView) paramView).setLayoutParams(layoutParams);
            ((ImageView) paramView).setId(620756994);
            map.put("sortItemImageView", Integer.valueOf(620756994));
            relativeLayout.addView(paramView);
            ImageView imageView = new ImageView(context);
            // The sort-button image is 35x20dp and pinned to the right edge.
            layoutParams = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(35)), Math.round(DensityUtils.dpToPxScaled(20)));
            imageView.setId(620756997);
            map.put("sortItemImagesort", Integer.valueOf(620756997));
            layoutParams.setMargins(Math.round(DensityUtils.dpToPxScaled(15)), Math.round(DensityUtils.dpToPxScaled(15)), 0,
                    Math.round(DensityUtils.dpToPxScaled(15)));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_sort_button.png", context));
            relativeLayout.addView(imageView);
            TextView textView = new TextView(context);
            // The name fills the space left between the cover (RIGHT_OF) and the sort image
            // (LEFT_OF); being single-line with END ellipsizing, long names are cut with an
            // ellipsis.
            layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            textView.setId(620756995);
            map.put("sortItemTextViewName", Integer.valueOf(620756995));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            layoutParams.addRule(RelativeLayout.RIGHT_OF, ((ImageView) paramView).getId());
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setTextColor(0xFF303030);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.LEFT);
            layoutParams.setMargins(Math.round(DensityUtils.dpToPxScaled(5)), Math.round(DensityUtils.dpToPxScaled(5)),
                    Math.round(DensityUtils.dpToPxScaled(5)), Math.round(DensityUtils.dpToPxScaled(5)));
            textView.setLayoutParams(layoutParams);
            relativeLayout.addView(textView);
            TextView textView2 = new TextView(context);
            textView2.setId(620756996);
            map.put("sortItemSpliteline", Integer.valueOf(620756996));
            // Divider height is 1 raw pixel, not dp, placed below the cover image.
            layoutParams = new RelativeLayout.LayoutParams(-1, 1);
            layoutParams.addRule(RelativeLayout.BELOW, ((ImageView) paramView).getId());
            textView2.setBackgroundColor(0xFFBCBCBC);
            textView2.setLayoutParams(layoutParams);
            relativeLayout.addView(textView2);
            relativeLayout.setTag(map);
            paramView = relativeLayout;
            // Reads back the map that was just stored; the map tag lives only until the holder
            // replaces it below.
            Map<String, Integer> viewList = (Map) relativeLayout.getTag();
            holder.image = (ImageView) paramView.findViewById(viewList.get("sortItemImageView"));
            holder.nameView = (TextView) paramView.findViewById(viewList.get("sortItemTextViewName"));
            holder.sortImage = (ImageView) paramView.findViewById(viewList.get("sortItemImagesort"));
            holder.divider = (TextView) paramView.findViewById(viewList.get("sortItemSpliteline"));
            // From here the tag holds the ViewHolder, which is what the else branch casts when the
            // view is recycled.
            paramView.setTag(holder);
        } else {
            // Assumes every recycled view came from this adapter; a view with any other tag would
            // fail the cast.
            holder = (ViewHolder) paramView.getTag();
        }
        // Every call reloads the cover into the holder's image, showing a resource-defined
        // placeholder colour, with a fallback value, until the image arrives.
        ImageRequest imageRequest = ImageLoader.with(holder.image);
        imageRequest.placeholderColor(ResourceHelper.getColor2("bqmm_ui_image_bg", -3158065)).load(item.getCover());
        // With a null name, the row's text is cleared.
        if (item.getName() != null) {
            holder.nameView.setText(item.getName());
        } else {
            // Setting empty text rather than skipping matters for recycled rows, which would
            // otherwise keep the previous package's name.
            holder.nameView.setText("");
        }
        return paramView;
    }

    /**
     * Keeps the row's child views so recycled rows skip findViewById; getView only rebinds image
     * and nameView.
     */
    final class ViewHolder {
        ImageView image;
        TextView nameView;
        ImageView sortImage;
        TextView divider;

        ViewHolder() {

        }
    }
}
