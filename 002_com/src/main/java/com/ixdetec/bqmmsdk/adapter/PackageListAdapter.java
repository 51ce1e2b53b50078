/*
 * Shows the user's downloaded emoji packages in a list: a title row at position 0, then one row
 * per package with a cover, a name and a delete button. Tapping a row opens the package detail
 * screen. Tapping delete shows a progress dialog and removes the package's files, caches and
 * database rows on a background thread. That thread passes the package back through the Handler,
 * which broadcasts the removal locally, drops the package from the list, refreshes the list and
 * closes the dialog.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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

import com.valnezo.store.DTStoreManager;
import com.valnezo.store.activity.DTStorePackageDetailActivity;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.FileUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.Strings;
import com.ixdetec.bqmmsdk.ui.ResourceUtils;
import com.ixdetec.bqmmsdk.util.CacheManager;
import com.ixdetec.bqmmsdk.util.ClickGuard;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.view.DrawableLoader;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.io.File;
import java.util.List;

public class PackageListAdapter extends BaseAdapter {

    Context context;

    /**
     * Shared by all rows. It is shown on delete, dismissed by the handler when the background
     * deletion finishes, and cannot be closed by touching outside it.
     */
    ProgressDialog progressDialog;

    List<EmojiPackage> packages;

    EmojiDataManager dataStore;

    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that built the adapter. The deletion thread uses it to get back to that thread before
     * touching the list and views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // a package has been deleted in the background
                case 74599:
                    // The broadcast goes out before the package leaves the list. The removal uses
                    // List.remove(Object), so it relies on EmojiPackage equality with the package
                    // the click read.
                    EmojiPackage ep = (EmojiPackage) msg.obj;
                    broadcastRemoval(ep.getGuid(), ep);
                    packages.remove(ep);
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                    break;
                default:
            }
        }

    };

    /**
     * Keeps the caller's list itself rather than a copy, so packages removed by a deletion also
     * disappear from the caller's list.
     */
    public PackageListAdapter(List<EmojiPackage> packages, Context context) {
        super();
        this.context = context;
        this.packages = packages;
        dataStore = EmojiDataManager.getInstance();
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(ResourceUtils.getString("bqmm_delete_package_text", Strings.StringKeys.deletingPackage));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the list and redraws. A pending deletion will still try to remove its package from
     * whichever list is current when it finishes.
     */
    public void setPackages(List<EmojiPackage> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the title TextView and the package rows in separate recycle pools,
        // so a row's convertView is a row layout carrying a ViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // One more than the package count, for the title row, so an empty list still shows the
        // title.
        return packages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Takes a package index, not a list position; getView subtracts one before calling it.
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == 0) {
            TextView titleView;
            if (convertView != null && convertView instanceof TextView) {
                titleView = (TextView) convertView;
            } else {
                titleView = new TextView(context);
                titleView.setPadding(0, DensityUtil.dip2px(20), 0, DensityUtil.dip2px(10));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setTextColor(0xFFBCBCBC);
            }

            // The title text depends on whether any packages exist; an empty list shows the
            // no-packages text.
            if (packages.size() == 0)
                titleView.setText(Strings.StringKeys.noPackagesTitle);
            else
                titleView.setText(Strings.StringKeys.myPackagesTitle);

            return titleView;
        }
        // List position 1 maps to package 0, since position 0 is the title.
        final int packageIndex = position - 1;

        final EmojiPackage emojiPackage = (EmojiPackage) getItem(packageIndex);
        ViewHolder holder;
        // Builds the row in code. A white RelativeLayout holds a horizontal LinearLayout with a
        // 50dp icon, a name that takes the remaining width through weight 1, and a 65x35dp delete
        // button. A 1px divider is placed below that LinearLayout.
        if (convertView == null) {
            holder = new ViewHolder();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackgroundColor(Color.WHITE);
            relativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            holder.container = relativeLayout;

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The id lets the divider's BELOW rule refer to this layout.
            linearLayout.setId(1);
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
            linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            linearLayout.setLayoutParams(linearLayoutParams);

            ImageView imageview = new ImageView(context);
            int imageviewsize = DensityUtil.dip2px(50);
            int margin = DensityUtil.dip2px(5);
            LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams(imageviewsize,
                    imageviewsize);
            imgViewParams.setMargins(0, margin, 0, margin);
            imageview.setLayoutParams(imgViewParams);
            holder.icon = imageview;
            linearLayout.addView(imageview);
            TextView textview = new TextView(context);
            textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textview.setTextColor(0xff303030);
            textview.setSingleLine(true);
            textview.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textViewParams.weight = 1;
            textViewParams.setMargins(margin, margin, margin, margin);
            textview.setLayoutParams(textViewParams);
            holder.nameView = textview;
            linearLayout.addView(textview);
            Button button = new Button(context);
            button.setText(Strings.StringKeys.deleteButton);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setPadding(0, 0, 0, 0);
            button.setTextColor(ResourceUtils.getColor("bqmm_delete_button_text_color", 0xFFF64949));
            button.setBackgroundColor(ResourceUtils.getColor("bqmm_delete_button_background_color", 0xFFFFFFFF));
            button.setBackgroundDrawable(DrawableLoader.buttonBackground());
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(65), DensityUtil.dip2px(35)));
            holder.deleteButton = button;
            linearLayout.addView(button);
            relativeLayout.addView(linearLayout);

            TextView divider = new TextView(context);
            RelativeLayout.LayoutParams tempViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    1);
            tempViewParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
            divider.setBackgroundColor(0xFFBCBCBC);
            divider.setLayoutParams(tempViewParams);
            holder.divider = divider;

            relativeLayout.addView(divider);
            convertView = relativeLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.with(holder.icon)
                .backgroundResource("bqmm_ui_image_bg")
                .load(emojiPackage.getCover());

        if (null != emojiPackage.getName()) {
            holder.nameView.setText(emojiPackage.getName());
        }
        // Listeners are replaced on each bind so that they capture this row's package index and
        // package rather than a recycled row's.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package is looked up at click time, using the index captured at bind time.
                final EmojiPackage ep = packages.get(packageIndex);
                // Repeated quick taps are ignored, so one tap starts one deletion.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                progressDialog.show();
                // File and database work runs off the calling thread; the list itself changes only
                // later, through the handler.
                new Thread(new Runnable() {
                    public void run() {
                        FileUtils.deleteDir(context, "mmemoji_cache"
                                + File.separator + ep.getGuid());
                        FileUtils.deleteDir(context, "bqmm_gif"
                                + File.separator + ep.getGuid());
                        CacheManager.getInstance()
                                .clearPackage(ep.getGuid());
                        // For small emoji packages, the emoji list is read from the data store
                        // before its rows are deleted below, because the codes are needed to clear
                        // the in-memory emoji map.
                        if (ep.getGuid() != null) {
                            if (ep.is_emoji()) {
                                List<Emoji> emojis = dataStore
                                        .getEmojis(ep.getGuid());
                                deleteEmojis(emojis);
                            }
                        }
                        // The package's emoji rows are removed before the package row itself.
                        dataStore.deletePackageEmojis(ep.getGuid());
                        dataStore.deletePackage(ep.getGuid());
                        //　删除缓存中的数据
                        CacheManager.getInstance().removeCachedPackage(ep.getGuid());
                        // 74599 is the code the handler's switch matches to finish the removal.
                        Message msg = new Message();
                        msg.what = 74599;
                        msg.obj = ep;
                        handler.sendMessage(msg);
                    }
                }).start();
                // The event is logged right after the thread starts, without waiting for the
                // deletion to finish.
                BQMMEventParam eventParam = new BQMMEventParam();
                eventParam.setPackageId(ep.getGuid());
                DTStoreManager.logEventWithParams(EmojiEvent.EventType.removePackageOnMyEmojisPage.toString(), eventParam);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets downstate to "1" on the shown package object itself, then passes it to the
                // detail screen under "EmojiPackages".
                Intent intent = new Intent(context, DTStorePackageDetailActivity.class);
                Bundle bundle = new Bundle();
                emojiPackage.setDownstate("1");
                bundle.putSerializable("EmojiPackages", emojiPackage);
                intent.putExtras(bundle);

                BQMMEventParam eventParam = new BQMMEventParam();
                eventParam.setPackageId(emojiPackage.getGuid());
                DTStoreManager.logEventWithParams(EmojiEvent.EventType.clickPackageItemOnEmojisPage.toString(), eventParam);
                context.startActivity(intent);
            }
        });

        // The last package row hides its divider and every other row shows it. The visibility is
        // set both ways because rows are recycled.
        if (packageIndex == packages.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Removes each emoji's code from the shared EmojiCache map, skipping codes that are not
     * present. It runs on the deletion thread.
     */
    final void deleteEmojis(List<Emoji> emojis) {
        for (Emoji emoji : emojis) {
            if (EmojiCache.getInstance().getEmojiMap().get(emoji.getEmoCode()) != null) {
                EmojiCache.getInstance().getEmojiMap().remove(emoji.getEmoCode());
            }
        }
    }

    /**
     * Sends a local broadcast with action "notification_package", carrying the removed guid and
     * the package itself, so receivers in this app process can update. When called from the
     * handler, content is the package guid.
     */
    private void broadcastRemoval(String content, EmojiPackage emojiPackage) {
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", "packagechange_action_remove");
        intent.putExtra("packagechange_content", content);
        intent.putExtra("packagechange_package", emojiPackage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Holds the views of one package row. It is stored as the row's tag so that a recycled row can
     * be rebound without being built again.
     */
    class ViewHolder {
        ImageView icon;

        TextView nameView;

        Button deleteButton;

        TextView divider;

        RelativeLayout container;
    }

}
