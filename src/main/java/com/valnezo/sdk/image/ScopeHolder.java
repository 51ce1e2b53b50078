package com.valnezo.sdk.image;

import android.app.Activity;
import android.app.Fragment;

/**
 * Headless fragment that keeps an activity's scope alive with the activity and passes its
 * lifecycle on: paused shows the scope that something else is over the activity (onShow),
 * resumed hides that again (onHide), destroyed ends it.
 */
public class ScopeHolder extends Fragment {

    private ActivityScope scope;

    public ScopeHolder() {
    }

    ScopeHolder(ActivityScope scope) {
        setScope(scope);
        Activity activity = scope.getActivity();
        activity.getFragmentManager().beginTransaction().add(this, ScopeHolder.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * A scope already held is ended; the new one is told at once when the activity is not resumed.
     */
    void setScope(ActivityScope scope) {
        ActivityScope previous = this.scope;
        if (previous == scope) {
            return;
        }
        this.scope = scope;
        scope.attach(this);
        if (previous != null) {
            previous.onHide();
            previous.onDestroy();
        }
        if (!isResumed()) {
            scope.onShow();
        }
    }

    ActivityScope getScope() {
        return scope;
    }

    void clearScope(ActivityScope scope) {
        if (this.scope == scope) {
            this.scope = null;
            scope.onHide();
            scope.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scope != null) {
            scope.onHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scope != null) {
            scope.onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scope != null) {
            ActivityScope ended = scope;
            scope = null;
            ended.onDestroy();
        }
    }
}
