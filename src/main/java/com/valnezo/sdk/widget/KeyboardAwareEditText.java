/*
 * An EditText that infers soft keyboard visibility from the window's visible frame on every global
 * layout and reports only changes to its callback. It also drives the popup controller: each draw
 * calls countDown and redraws while it returns true, and detaching hides all its popups. Both
 * fields are package-private and set through EditTextBinder.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.valnezo.sdk.image.keyboard.KeyboardCallback;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.popup.InputAssociationPopup;

/**
 * 感知软键盘可见性的EditText。
 */
public class KeyboardAwareEditText extends EditText {

    private final Rect visibleFrame = new Rect();
    private final int[] screenSize = new int[2];
    /**
     * Either field may be null, and each use checks for it.
     */
    InputAssociationPopup controller;
    KeyboardCallback callback;
    /**
     * Last reported state, so the callbacks fire only on a change, not on every layout pass.
     */
    private boolean keyboardShown = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getRootView().getWindowVisibleDisplayFrame(visibleFrame);
            final int visibleTop = visibleFrame.top;
            final int visibleHeight = visibleFrame.height();

            DisplayUtils.getScreenSize(getContext(), screenSize);
            final int screenWidth = screenSize[0];
            final int screenHeight = screenSize[1];

            // 可见区域下方被遮挡的高度超过屏幕宽度的15%时视为软键盘已弹出
            final int remainHeight = screenHeight - visibleTop - visibleHeight;
            // Example on a 1080 x 1920 screen: a visible frame from top 0 with height 1100 leaves
            // 820 hidden, above 1080 x 0.15 = 162, so the keyboard counts as shown.
            if (remainHeight > (screenWidth * 0.15)) {
                if (!keyboardShown) {
                    keyboardShown = true;
                    if (callback != null) {
                        callback.onKeyboardShown();
                    }
                }
            } else {
                if (keyboardShown) {
                    keyboardShown = false;
                    if (callback != null) {
                        callback.onKeyboardHidden();
                    }
                }
            }
        }
    };

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Redrawing on regained focus runs onDraw, which restarts the countDown loop.
        if (hasWindowFocus) {
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the listener does not outlive the view's
        // window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        if (controller != null) {
            controller.hideAll();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller != null) {
            // A true result schedules another draw, repeating frame by frame until countDown
            // returns false.
            if (controller.countDown()) {
                invalidate();
            }
        }
    }
}
