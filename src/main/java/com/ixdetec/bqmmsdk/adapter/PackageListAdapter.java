/*
 * Builds, entirely in code, a list of emoji packages: one title row, then one row per package with
 * a cover, a name, a delete button and a divider. getView creates a package row's view tree only
 * when no view is recycled and keeps its parts in a PackageViewHolder stored as the view's tag.
 * Every bind then refills the cover, name, divider and both click listeners. The delete button
 * reports the package index to DeletePackageClickListener, and tapping the row opens
 * DTStorePackageDetailActivity and records a click event.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.activity.DTStorePackageDetailActivity;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

/**
 * Row 0 is a title row, and row n shows packages[n - 1]. For example, 3 packages give 4 rows.
 */
public final class PackageListAdapter extends BaseAdapter {
    /**
     * Must not be null: getCount and getView call size() on it directly.
     */
    List<EmojiPackage> packages;
    Context context;

    /**
     * Fetched once from the EmojiDao singleton in the constructor.
     */
    EmojiDao emojiStore;
    ProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that builds the adapter. Delete results are applied on
     * that thread.
     */
    Handler handler = new PackageDeleteHandler(this);

    public PackageListAdapter(List<EmojiPackage> packages, Context context) {
        this.context = context;
        this.packages = packages;

        emojiStore = EmojiDao.getInstance();
        // A single dialog: DeletePackageClickListener shows it and PackageDeleteHandler dismisses
        // it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(ResourceHelper.getString("bqmm_delete_package_text", ResourceHolder.StringIds.deletePackageText, new Object[0]));
        // Touches outside the dialog do not dismiss it while a delete is in progress.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void updatePackages(List<EmojiPackage> packages) {
        // Keeps the caller's list; deletes remove items from that same list.
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the title view and package rows from being recycled into each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 0 (title), and every later row gives type 1; both values stay
        // below the count of 2 returned by getViewTypeCount.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getCount() {
        // One extra row for the title, so an empty list still gives one row, and that row shows
        // the empty-list text.
        return packages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Index is into packages, not the row position; getView passes position - 1.
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when a package above is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) { //title
            TextView textview;
            // Checks the type as well, so only a TextView is reused as the title.
            if (convertView == null || !(convertView instanceof TextView)) {
                textview = new TextView(context);
                textview.setPadding(0, Math.round(DensityUtils.dpToPxScaled(20)), 0,
                        Math.round(DensityUtils.dpToPxScaled(10)));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                textview.setTextColor(0xffbcbcbc);
                convertView = textview;
            } else {
                textview = (TextView) convertView;
            }
            // An empty package list shows the empty-list text instead of the title.
            if (packages.size() == 0) {
                textview.setText(ResourceHolder.StringIds.emptyListText);
            } else {
                textview.setText(ResourceHolder.StringIds.listTitleText);
            }

        } else {
            PackageViewHolder holder;
            // Row positions are offset by the title row: row 3 shows packages[2].
            final EmojiPackage item = (EmojiPackage) getItem(position - 1);
            // The view types keep a recycled title TextView out of this branch, so a non-null
            // convertView here carries a PackageViewHolder tag.
            if (convertView == null) {
                holder = new PackageViewHolder();

                RelativeLayout layout = new RelativeLayout(context);
                layout.setBackgroundColor(0xffffffff);
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                holder.rootLayout = layout;

                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Aligning to both parent edges stretches the row across the full width.
                itemLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                itemLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                itemLp.addRule(RelativeLayout.CENTER_VERTICAL);
                itemLayout.setLayoutParams(itemLp);
                // The id only has to be unique inside this RelativeLayout, because the divider's
                // BELOW rule refers to it.
                itemLayout.setId(1);

                ImageView coverimageview = new ImageView(context);
                // The cover is a 50dp square with 5dp above and below, so a row is at least 60dp
                // tall.
                int coverLayoutSize = Math.round(DensityUtils.dpToPxScaled(50));
                int coverMargin = Math.round(DensityUtils.dpToPxScaled(5));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(coverLayoutSize, coverLayoutSize);
                lp.setMargins(0, coverMargin, 0, coverMargin);
                coverimageview.setLayoutParams(lp);
                holder.coverView = coverimageview;
                itemLayout.addView(coverimageview);

                TextView textview = new TextView(context);
                // valueOf("END") resolves to the enum constant TruncateAt.END, so long names end
                // in an ellipsis on one line.
                textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                textview.setTextColor(0xff303030);
                textview.setSingleLine(true);
                textview.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                int margin = Math.round(DensityUtils.dpToPxScaled(5));
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 lets the name take all the width left between the cover and the delete
                // button.
                lp.weight = 1;
                lp.setMargins(margin, margin, margin, margin);
                textview.setLayoutParams(lp);
                holder.nameView = textview;
                itemLayout.addView(textview);

                //delete-button
                Button delete = new Button(context);
                delete.setText(ResourceHolder.StringIds.deleteButtonText);
                delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                delete.setPadding(0, 0, 0, 0);
                delete.setTextColor(ResourceHelper.getColor("bqmm_delete_button_text_color", 0xfff64949));
                delete.setBackgroundColor(ResourceHelper.getColor("bqmm_delete_button_background_color", 0xffffffff));
                // Only the normal and disabled shapes get the 8dp radius; the pressed shape keeps
                // square corners.
                int radius = Math.round(DensityUtils.dpToPxScaled(8));

                GradientDrawable normalDrawable = new GradientDrawable();
                normalDrawable.setColor(0x00000000);
                normalDrawable.setCornerRadius(radius);

                GradientDrawable pressedDrawable = new GradientDrawable();
                pressedDrawable.setColor(0x6633B5E5);
                GradientDrawable disabledDrawable = new GradientDrawable();
                disabledDrawable.setColor(0x00000000);
                disabledDrawable.setCornerRadius(radius);

                normalDrawable.setStroke(1, ResourceHelper.getColor("bqmm_delete_button_border_color", 0xffbcbcbc));
                disabledDrawable.setStroke(1, ResourceHelper.getColor("bqmm_delete_button_border_color", 0xffbcbcbc));

                // A StateListDrawable uses the first entry that matches. Focused and pressed come
                // before the plain enabled entry, or enabled would also match pressed buttons.
                StateListDrawable drawable = new StateListDrawable();
                // Both outlined shapes are transparent with the same 1px border, so enabled and
                // disabled buttons look the same; only focused or pressed buttons show the blue
                // tint.
                drawable.addState(new int[]{-android.R.attr.state_enabled}, normalDrawable);
                drawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                drawable.addState(new int[]{android.R.attr.state_enabled}, disabledDrawable);

                // Replaces the plain background color set a few lines earlier, so that color is
                // not what shows.
                delete.setBackgroundDrawable(drawable);

                delete.setGravity(Gravity.CENTER);
                // The delete button has a fixed size of 65dp by 35dp, whatever the text length.
                lp = new LinearLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(65)), Math.round(DensityUtils.dpToPxScaled(35)));
                delete.setLayoutParams(lp);

                holder.deleteButton = delete;

                itemLayout.addView(delete);
                layout.addView(itemLayout);

                //line-view
                TextView line = new TextView(context);
                // A 1px high line across the full row width, placed under itemLayout by the BELOW
                // rule.
                RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lineLp.addRule(RelativeLayout.BELOW, itemLayout.getId());
                line.setBackgroundColor(0xffbcbcbc);
                line.setLayoutParams(lineLp);
                holder.dividerView = line;

                layout.addView(line);

                convertView = layout;
                // Storing the holder lets later binds skip building the view tree and lookups.
                convertView.setTag(holder);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }

            // The placeholder shows while the cover loads, so a recycled row does not keep showing
            // the previous package's cover.
            ImageLoader.with(holder.coverView).placeholder("bqmm_ui_image_bg").load(item.getCover());
            // A null name is set as empty text, clearing the name left by the previous package in
            // a recycled row.
            if (item.getName() != null)
                holder.nameView.setText(item.getName());
            else
                holder.nameView.setText("");

            // A new listener on every bind because recycled rows move between packages.
            holder.deleteButton.setOnClickListener(new DeletePackageClickListener(this, position - 1));

            // Replaced on every bind, like the delete listener, so a click always refers to the
            // package bound last.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                // Captures the package shown at bind time, not at click time.
                EmojiPackage pkg = item;

                @Override
                public void onClick(View v) {
                    // The activity is started from the adapter's context, and the intent carries
                    // only the serialized package.
                    Intent intent = new Intent(context, DTStorePackageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Changes the shared package object before it is passed to the detail screen.
                    pkg.setDownstate("1");
                    // The package is serialized after setDownstate("1"), so the detail screen
                    // receives the changed state.
                    bundle.putSerializable("EmojiPackages", pkg);
                    intent.putExtras(bundle);

                    BQMMEventParam param = new BQMMEventParam();
                    param.setPackageId(pkg.getGuid());
                    // The event is counted with the package guid before the activity starts.
                    EventManager.countEventWithParam(EventManager.EventType.clickPackageItemOnEmojisPage.toString(), param);

                    context.startActivity(intent);
                }
            });

            // the last row has no divider
            if (position - 1 == packages.size() - 1) {
                // For example, with 3 packages row 3 maps to index 2, which equals size - 1, so
                // its divider is hidden.
                holder.dividerView.setVisibility(View.GONE);
            } else {
                // Reset explicitly, since a recycled row may have been the last row before.
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Each field is filled once when a row is built and reused on every later bind of that row.
     */
    final class PackageViewHolder {
        RelativeLayout rootLayout;
        TextView dividerView;

        ImageView coverView;
        TextView nameView;
        Button deleteButton;
    }
}
