/*
 * Builds, entirely in code, the screen that shows one emoji package: a vertical layout with a
 * header bar from HeaderBarFactory on top and, below it, a frame that stacks a native panel under
 * a WebView that starts hidden. The native panel is a preview area for EmojiPreviewView above a
 * bottom strip. That strip holds either the package info row (icon, title, subtitle, download
 * button, progress bar) or an error message. No behaviour is wired here beyond the WebView's link
 * handling. Every part is a public final field, so the owning screen fills content and switches
 * visibility directly.
 */
package com.ixdetec.bqmmsdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.valnezo.sdk.image.IdGenerator;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

/**
 * 表情包详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class EmojiDetailView extends LinearLayout {
	/**
	 * Header created by HeaderBarFactory and added first, so it stays above the frame that takes
	 * the rest of the height.
	 */
	public final View statusBar;
	/**
	 * contentLayout is the bottom strip; it holds both bottomLayout (which wraps infoLayout) and
	 * errorLayout.
	 */
	public final RelativeLayout contentLayout, errorLayout, bottomLayout, infoLayout;
	public final ImageView iconView, newBadge;
	public final TextView titleView, subtitleView;
	public final DownloadButton downloadButton;
	public final ProgressBar progressBar;
	/**
	 * Shares the frame with the native panel and is added after it, so once made visible it covers
	 * the whole panel.
	 */
	public final WebView webView;
	public final EmojiPreviewView emojiView;

	/**
	 * Deprecation is suppressed for setBackgroundDrawable, which is used for the download button
	 * and the error image.
	 */
	@SuppressWarnings("deprecation")
	public EmojiDetailView(Context context) {
		super(context);
		setBackgroundColor(0xffffffff);
		setOrientation(VERTICAL);
		statusBar = HeaderBarFactory.create(context);
		addView(statusBar);

		FrameLayout frameLayout = new FrameLayout(context);
		{
			// -1 is MATCH_PARENT; as the second child of the vertical root, the frame takes all
			// height under the header bar.
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

			RelativeLayout.LayoutParams layoutParams;
			RelativeLayout relativeLayout = new RelativeLayout(context);
			{
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				// 14dp side padding applies to the native panel only; the WebView is a sibling in
				// the frame and is not padded.
				relativeLayout.setPadding(DensityUtil.dp2px(14f), 0, DensityUtil.dp2px(14f), 0);
				contentLayout = new RelativeLayout(context);
				{
					// Generated ids are needed because RelativeLayout rules point to siblings by
					// id; relativeLayout2 below uses this one to sit above the strip.
					contentLayout.setId(IdGenerator.generateId());
					layoutParams = new RelativeLayout.LayoutParams(-1, -2);
					// Pinned to the bottom with wrapped height, so the preview area above gets
					// whatever height the strip does not use.
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					contentLayout.setLayoutParams(layoutParams);

					bottomLayout = new RelativeLayout(context);
					{
						bottomLayout.setId(IdGenerator.generateId());
						layoutParams = new RelativeLayout.LayoutParams(-1, -2);
						bottomLayout.setLayoutParams(layoutParams);
						// Starts hidden, so at first only the error layout and preview area can
						// show in the panel.
						bottomLayout.setVisibility(View.GONE);

						infoLayout = new RelativeLayout(context);
						infoLayout.setId(IdGenerator.generateId());
						{
							layoutParams = new RelativeLayout.LayoutParams(-1, -2);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							infoLayout.setLayoutParams(layoutParams);
                            // 10dp of padding above and below the info row.
                            infoLayout.setPadding(0, DensityUtil.dp2px(10f), 0, DensityUtil.dp2px(10f));


                            // Centered over the whole info row, on top of where the icon and text
                            // sit; it is not hidden here, so it shows until the caller changes it.
                            progressBar = new ProgressBar(context);
                            {
                                layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(25f), DensityUtil.dp2px(25f));
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                layoutParams.setMargins(0, DensityUtil.dp2px(20f), 0, DensityUtil.dp2px(20f));
                                progressBar.setLayoutParams(layoutParams);
                            }
                            infoLayout.addView(progressBar);

                            iconView = new ImageView(context);
                            {
                                // This id must be set before the text column's RIGHT_OF rule reads
                                // it; reading it earlier would give NO_ID and the rule would not
                                // anchor.
                                iconView.setId(IdGenerator.generateId());
                                layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(55f), DensityUtil.dp2px(55f));
                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                layoutParams.setMargins(0, DensityUtil.dp2px(5f), 0, DensityUtil.dp2px(5f));
                                iconView.setLayoutParams(layoutParams);
                            }
                            infoLayout.addView(iconView);

                            downloadButton = new DownloadButton(context);
                            {
                                // Read by the text column's LEFT_OF rule, so it too must be
                                // assigned before that rule is built.
                                downloadButton.setId(IdGenerator.generateId());
								downloadButton.setBackgroundDrawable(BqmmDrawables.getButtonBackground());
                                downloadButton.setGravity(Gravity.CENTER);
                                downloadButton.setPadding(0, 0, 0, 0);
                                downloadButton.setTextColor(0xff1ac6df);
                                // Uses a separate text color while downloading, resolved by
                                // resource name through ResourceUtils.
                                downloadButton.setDownloadingTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
                                downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                // Fixed 65x35dp button pinned to the right edge and centered
                                // vertically in the row.
                                layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(65f), DensityUtil.dp2px(35f));
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                downloadButton.setLayoutParams(layoutParams);
                            }
                            infoLayout.addView(downloadButton);

                            LinearLayout  linearLayout = new LinearLayout(context);
                            {
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                layoutParams = new RelativeLayout.LayoutParams(-2, -2);
								layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                // Together with LEFT_OF this squeezes the column between the 55dp
                                // icon and the 65dp button, so long text is cut off instead of
                                // overlapping the button.
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
                                layoutParams.addRule(RelativeLayout.LEFT_OF, downloadButton.getId());
                                layoutParams.setMargins(0, 0, DensityUtil.dp2px(2f), 0);
                                linearLayout.setLayoutParams(layoutParams);

									titleView = new TextView(context);
									{
										layoutParams = new RelativeLayout.LayoutParams(-2, -2);
										layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
										titleView.setLayoutParams(layoutParams);
										titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
										titleView.setTextColor(0xff303030);
										// valueOf("END") resolves to TruncateAt.END; with
										// single-line mode a long title ends in an ellipsis.
										titleView.setEllipsize(TruncateAt.valueOf("END"));
										titleView.setGravity(Gravity.START);
										titleView.setSingleLine(true);
									}
									linearLayout.addView(titleView);

									subtitleView = new TextView(context);
									{
										layoutParams = new RelativeLayout.LayoutParams(-2, -2);
										subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
										subtitleView.setTextColor(0xffbcbcbc);
										subtitleView.setEllipsize(TruncateAt.valueOf("END"));
										layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
										// Up to two lines, with an ellipsis after the second.
										subtitleView.setMaxLines(2);
										subtitleView.setGravity(Gravity.START);
										subtitleView.setLayoutParams(layoutParams);
									}
									linearLayout.addView(subtitleView);
							}
							infoLayout.addView(linearLayout);
						}
						bottomLayout.addView(infoLayout);

						// Divider line placed directly above the info row; the badge is anchored
						// below it, so the badge lines up with the top of the info row.
						TextView t = new TextView(context);
						{
							t.setId(IdGenerator.generateId());
							// Height 2 is in raw pixels, not dp, so the line keeps the same pixel
							// thickness on every screen density.
							layoutParams = new RelativeLayout.LayoutParams(-1, 2);
							layoutParams.addRule(RelativeLayout.ABOVE, infoLayout.getId());
							t.setBackgroundColor(0xffbcbcbc);
							t.setLayoutParams(layoutParams);

							newBadge = new ImageView(context);
							{
								layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(40f), DensityUtil.dp2px(40f));
								layoutParams.addRule(RelativeLayout.BELOW, t.getId());
								newBadge.setLayoutParams(layoutParams);
								newBadge.bringToFront();
								// Hidden by default; the caller decides when the package is marked
								// as new.
								newBadge.setVisibility(View.GONE);
								newBadge.setImageDrawable(BqmmDrawables.getDrawable("bqmm_new3x.png", context));
							}
							bottomLayout.addView(newBadge);
						}
						bottomLayout.addView(t);
					}
					contentLayout.addView(bottomLayout);

					// Separate from the divider variable in the block above; this one is reused
					// for the error layout's top line.
					TextView t;
					errorLayout = new RelativeLayout(context);
					{
						errorLayout.setId(IdGenerator.generateId());
						// Fixed 82dp height, aligned to the bottom of contentLayout like the info
						// strip.
						layoutParams = new RelativeLayout.LayoutParams(-1, DensityUtil.dp2px(82f));
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						errorLayout.setLayoutParams(layoutParams);
						errorLayout.setBackgroundColor(0xbcbcbc);

						t = new TextView(context);
						{
							layoutParams = new RelativeLayout.LayoutParams(-1, 2);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, errorLayout.getId());
							t.setBackgroundColor(0xffbcbcbc);
							t.setLayoutParams(layoutParams);
						}
						errorLayout.addView(t);

						LinearLayout linearLayout = new LinearLayout(context);
						{
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							// Centers the error icon and message as one horizontal group.
							linearLayout.setGravity(Gravity.CENTER);
							layoutParams = new RelativeLayout.LayoutParams(-1, -2);
							layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							linearLayout.setLayoutParams(layoutParams);

								ImageView imageView = new ImageView(context);
								{
									imageView.setScaleType(ScaleType.CENTER_CROP);
									LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
									layoutParams2.gravity = Gravity.CENTER;
									imageView.setLayoutParams(layoutParams2);
									imageView.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_emoji_detail_error.png", context));
								}
								linearLayout.addView(imageView);

								TextView textView = new TextView(context);
								{
									textView.setGravity(Gravity.CENTER);
									LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
									layoutParams2.gravity = Gravity.CENTER_VERTICAL;
									layoutParams2.setMargins(DensityUtil.dp2px(5f), 0, 0, 0);
									textView.setLayoutParams(layoutParams2);
									textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
									// Message text is resolved through ResourceUtils by key, with
									// StringKeys.failedPackageText passed in as well.
									textView.setText(ResourceUtils.getString("bqmm_failed_get_package_text", StringKeys.failedPackageText));
									textView.setTextColor(ResourceUtils.getColor("bqmm_failed_get_package_text_color", 0xffbcbcbc));
								}
								linearLayout.addView(textView);
						}
						errorLayout.addView(linearLayout);
					}
					contentLayout.addView(errorLayout);
				}
				relativeLayout.addView(contentLayout);

				// Fills the space above contentLayout through the ABOVE rule on its generated id;
				// the preview is centered there at its own wrapped size.
				RelativeLayout relativeLayout2 = new RelativeLayout(context);
				{
					layoutParams = new RelativeLayout.LayoutParams(-1, -1);
					layoutParams.addRule(RelativeLayout.ABOVE, contentLayout.getId());
					relativeLayout2.setLayoutParams(layoutParams);

					emojiView = new EmojiPreviewView(context);
					layoutParams = new RelativeLayout.LayoutParams(-2, -2);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					emojiView.setLayoutParams(layoutParams);
				}
				relativeLayout2.addView(emojiView);
				relativeLayout.addView(relativeLayout2);
			}
			frameLayout.addView(relativeLayout);

			// Added to the frame after the native panel; FrameLayout draws later children on top.
			webView = new WebView(context);
			{
				layoutParams = new RelativeLayout.LayoutParams(-1, -1);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				webView.setLayoutParams(layoutParams);
				webView.setVisibility(View.GONE);
				// Both overloads send all navigation back through this handler: the request form
				// is used on API 21 and later, the string form on older platforms.
				webView.setWebViewClient(new WebViewClient() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						if (request.getUrl().getScheme().matches("https?")) {
							view.loadUrl(request.getUrl().toString());
						}
						// Returning true tells the WebView not to load the URL itself, so links
						// with any other scheme are simply dropped.
						return true;
					}
					@SuppressWarnings("deprecation")
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.matches("^https?:.*")) {
							view.loadUrl(url);
						}
						return true;
					}
				});
				WebSettings webSettings = webView.getSettings();
				// JavaScript, file access, database and DOM storage are enabled for pages loaded
				// here; the class suppresses the SetJavaScriptEnabled lint warning for this line.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
				// Pages are not zoomed out to fit the view's width when they load.
				webSettings.setLoadWithOverviewMode(false);
			}
			frameLayout.addView(webView);
		}

		// Added last, under the header bar, completing the vertical order of header then frame.
		addView(frameLayout);
	}
}
