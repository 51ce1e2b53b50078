/*
 * Full-screen page for managing the saved emoji collection. The constructor builds a top bar with
 * a back button and title, a scrolling CollectionGridView, and bottom move-to-front and delete
 * buttons. It then registers with the collection manager so that onCollectionChanged refills the
 * grid. Each batch action shows a dimming overlay and hands the selection to the collection
 * manager with a listener that later calls hideOverlay. Children are placed by hand in onLayout,
 * and the back button and the back key both close the page through ValnezoCore.
 */
package com.valnezo.store.collection.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.helper.ImageDefaults;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.store.StoreManager;
import com.valnezo.store.cache.CollectionManager.CollectionListener;
import com.valnezo.store.collection.CollectionGridView;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.overlay.FloatingOverlay;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理收藏
 */
public class CollectionView extends ViewGroup implements CollectionListener {

    private final FloatingOverlay activityHost;
    private final ImageView backButton;
    private final TextView title;
    private final View divider;
    private final ScrollView scrollView;
    final CollectionGridView emojiList;
    private final TextView moveToTopButton;
    private final TextView deleteButton;
    /**
     * Full-size dimming layer with a spinner. It is added last, so it draws above every other
     * child, and because it is clickable it swallows touches while a batch request is pending.
     */
    final FrameLayout overlay;

    public CollectionView(FloatingOverlay activityHost) {
        super(activityHost.getActivity());
        this.activityHost = activityHost;
        Activity activity = activityHost.getActivity();

        setBackgroundColor(ResourceUtils.getColor("bqmm_titlebar_bg", 0xFF2E2E2E));

        StoreManager.getCollectionManager().addListener(this);

        backButton = new ImageView(activity);
        backButton.setImageResource(ImageDefaults.getInstance().backIconRes);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(backButton);

        title = new TextView(activity);
        addView(title);

        divider = new View(activity);
        divider.setBackgroundColor(0xFFFFFFFF);
        addView(divider);

        scrollView = new ScrollView(activity);
        emojiList = new CollectionGridView(activity);
        scrollView.addView(emojiList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setFillViewport(true);
        addView(scrollView);

        DTStoreCollectionManagerConfigProvider configProvider = StoreManager.getConfigProvider();

        moveToTopButton = new TextView(activity);
        moveToTopButton.setText("移至前面");
        moveToTopButton.setTextColor(configProvider.moveToTopButtonTextColor());
        moveToTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreManager.logEvent(EmojiEvent.Type.clickMoveButtonOnCollectionSettingPage.toString());

                // An empty selection does nothing: no overlay and no request. Otherwise the
                // overlay goes up first, so input stays blocked until MoveToTopOutcomeListener
                // hides it on either outcome.
                List selected = emojiList.getSelectedItems();
                if (selected.size() > 0) {
                    overlay.setVisibility(VISIBLE);
                    StoreManager.getCollectionManager().topBatch(selected, new MoveToTopOutcomeListener(CollectionView.this));
                }
            }
        });
        addView(moveToTopButton);

        deleteButton = new TextView(activity);
        deleteButton.setText("删除");
        deleteButton.setTextColor(configProvider.deleteButtonTextColor());
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreManager.logEvent(EmojiEvent.Type.clickRemoveButtonOnCollectionSettingPage.toString());

                // Same guard and overlay order as the move button; DeleteOutcomeListener clears
                // the overlay whether the removal succeeds or fails.
                if (emojiList.getSelectedItems().size() > 0) {
                    overlay.setVisibility(VISIBLE);
                    StoreManager.getCollectionManager().removeBatch(emojiList.getSelectedItems(), new DeleteOutcomeListener(CollectionView.this));
                }
            }
        });
        addView(deleteButton);

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        overlay.setVisibility(GONE);
        addView(overlay);

        ProgressBar progressBar = new ProgressBar(activity);
        overlay.addView(progressBar);
        // The cast relies on FrameLayout.addView having given the spinner FrameLayout params;
        // centre gravity then places it in the middle of the overlay.
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        contentParams.gravity = Gravity.CENTER;
    }

    /**
     * Posts the change so the outcome listeners may call this from any thread; the visibility
     * update then runs on the UI thread.
     */
    final void hideOverlay() {
        post(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(GONE);
            }
        });
    }

    private void close() {
        ValnezoCore.unregisterKeyboard(activityHost);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Under UNSPECIFIED the 10000 size is ignored, so each child reports its natural size.
        // onLayout reads only the two bottom buttons' measured widths and gives every other child
        // fixed bounds.
        int w = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.UNSPECIFIED);
        measureChildren(w, w);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();

        int padding = DisplayUtils.dipToPx(getContext(), 10);
        int smallButton = DisplayUtils.dipToPx(getContext(), 30);

        // With density 1, padding is 10 and smallButton is 30. The back button spans 10..40 and
        // the title starts at x 50. In a 600-high view the grid spans y 50..550, while both
        // buttons sit in 560..590 at the left and right edges.
        backButton.layout(padding, padding, padding + smallButton, padding + smallButton);
        title.layout(padding * 2 + smallButton, padding, width, padding + smallButton);

        // The divider fills everything below the top bar; the scroll view and buttons, added after
        // it, are drawn over it.
        divider.layout(0, padding * 2 + smallButton, width, height);

        scrollView.layout(0, padding * 2 + smallButton, width, height - padding * 2 - smallButton);

        moveToTopButton.layout(padding, height - padding - smallButton,
                padding + moveToTopButton.getMeasuredWidth(), height - padding);
        deleteButton.layout(width - padding - deleteButton.getMeasuredWidth(), height - padding - smallButton,
                width - padding, height - padding);

        overlay.layout(0, 0, width, height);
    }

    @Override
    public void onCollectionChanged(final ArrayList<EmojiItem> items) {
        // Items may arrive from any thread, so setItems is posted to run on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                emojiList.setItems(items);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back closes the page and is consumed; the matching key-down still
        // goes to super.
        if (event.getAction() == KeyEvent.ACTION_UP &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
