/*
 * A vertical container holding one clickable author row: icon, name and a homepage label. The row
 * starts hidden. setAuthor fills it in and shows it when given a name, and hides it when the name
 * is null or empty. authorView is public so the page that owns it can attach the click that opens
 * the author page.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.bumptech.glide.Glide;

/**
 * The author row of the package detail page. It stays hidden until the author is known;
 * authorView takes the click that opens the author page.
 */
public class EmojiPackageDetailLayout extends LinearLayout {

    public LinearLayout authorView;
    private ImageView authorIcon;
    private TextView authorName;

    public EmojiPackageDetailLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        authorView = new LinearLayout(context);
        authorView.setOrientation(HORIZONTAL);
        authorView.setGravity(Gravity.CENTER_VERTICAL);
        authorView.setClickable(true);
        authorView.setPadding(DensityUtils.dip2px(context, 14), DensityUtils.dip2px(context, 10),
                DensityUtils.dip2px(context, 14), 0);

        authorIcon = new ImageView(context);
        authorIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        authorView.addView(authorIcon, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 30),
                DensityUtils.dip2px(context, 30)));

        authorName = new TextView(context);
        authorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        authorName.setTextColor(0xff303030);
        authorName.setSingleLine();
        authorName.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the name the space that remains, so a long name is cut
        // with an ellipsis and the homepage label stays whole.
        LinearLayout.LayoutParams nameLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameLP.leftMargin = DensityUtils.dip2px(context, 10);
        authorView.addView(authorName, nameLP);

        TextView homepage = new TextView(context);
        homepage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        homepage.setTextColor(0xffbcbcbc);
        homepage.setText("表情作者主页 >");
        authorView.addView(homepage);

        addView(authorView);
        setVisibility(View.GONE);
    }

    /**
     * The icon loads only for a non-empty URL, and an earlier image is not cleared. With no name
     * the row is hidden, whatever the icon is.
     */
    public void setAuthor(String icon, String name) {
        if (TextUtils.isEmpty(name)) {
            setVisibility(View.GONE);
            return;
        }
        authorName.setText(name);
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(getContext()).load(icon).into(authorIcon);
        }
        setVisibility(View.VISIBLE);
    }
}
