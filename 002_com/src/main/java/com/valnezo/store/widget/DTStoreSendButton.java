/*
 * A Button that sends each click to a list of listeners, in the order they were added, passing the
 * button itself as the clicked view. The standard setOnClickListener throws; listeners are managed
 * through addOnClickListener and removeOnClickListener.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class DTStoreSendButton extends Button {
    /**
     * ArrayList allows the same listener twice, and remove drops only its first occurrence.
     */
    private List<OnClickListener> clickListeners = new ArrayList<OnClickListener>();


    public DTStoreSendButton(Context context) {
        super(context);
        setupClickDispatch(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickDispatch(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        setupClickDispatch(context);
    }

    private void setupClickDispatch(Context context) {
        // Installed through super because the override below always throws; the context argument
        // is not used.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (OnClickListener listener : clickListeners) {
                    listener.onClick(DTStoreSendButton.this);
                }
            }
        });
    }

    @Override
    @Deprecated
    public void setOnClickListener(OnClickListener l) {
        // Always throws, so callers have to use addOnClickListener.
        throw new RuntimeException("This method is disabled for BQMMSendButton. Please use addOnClickListener instead.");
    }

    public void addOnClickListener(OnClickListener l) {
        clickListeners.add(l);
    }

    public void removeOnClickListener(OnClickListener l) {
        clickListeners.remove(l);
    }
}
