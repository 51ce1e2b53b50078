/*
 * Button that passes each click to any number of listeners, calling them in the order they were
 * added.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class BQMMSendButton extends Button {
    private List<OnClickListener> listeners = new ArrayList<>();

    public BQMMSendButton(Context context) {
        super(context);

        setupClickDispatcher(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupClickDispatcher(context);
    }

    public BQMMSendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupClickDispatcher(context);
    }

    private void setupClickDispatcher(Context context) {
        /*
         * internal implementation:
         * regardless of how many listeners are registered, this button always supports
         * onClickListener with master method connecting it to our listeners
         */
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (OnClickListener item : listeners) {
                    item.onClick(BQMMSendButton.this);
                }
            }
        });
    }

    @Override
    @Deprecated
    public void setOnClickListener(@Nullable OnClickListener l) {
        throw new RuntimeException("This method is disabled for BQMMSendButton. Please use addOnClickListener instead.");
    }

    /**
     * 点击事件监听
     */
    public void addOnClickListener(@NonNull OnClickListener l) {
        // Duplicates are kept and called once per add; remove drops only the first match.
        listeners.add(l);
    }

    public void removeOnClickListener(@NonNull OnClickListener l) {
        listeners.remove(l);
    }
}
