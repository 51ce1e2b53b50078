/*
 * A button that fans each click out to a list of listeners instead of one. init installs a single
 * internal listener through super, and setOnClickListener is blocked so that dispatcher cannot be
 * replaced.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class DTStoreSendButton extends Button{

    /**
     * Kept in insertion order; a listener added twice is called twice, and remove drops only its
     * first occurrence.
     */
    private List<OnClickListener> onClickListeners = new ArrayList<>();

    public DTStoreSendButton(Context context) {
        super(context);
        init(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Each listener receives the button itself as the clicked view.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for(OnClickListener l:onClickListeners){
                    l.onClick(DTStoreSendButton.this);
                }
            }
        });
    }

    @Override
    @Deprecated
    public void setOnClickListener(OnClickListener l) {
        // Always throws, because replacing the internal dispatcher would silence every added
        // listener.
        throw new RuntimeException("This method is disabled for BQMMSendButton. Please use addOnClickListener instead.");
    }

    public void addOnClickListener(OnClickListener l){
        onClickListeners.add(l);
    }

    public void removeOnClickListener(OnClickListener l){
        onClickListeners.remove(l);
    }
}
