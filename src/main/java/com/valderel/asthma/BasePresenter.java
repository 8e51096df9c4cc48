/*
 * A presenter that keeps at most one view, telling it to update on start and to reset on stop;
 * until setView is called both calls do nothing.
 */
package com.valderel.asthma;

import android.content.Context;

/**
 * Lifecycle hook of the base screens: started in onResume, stopped in onPause.
 */
public class BasePresenter {

    public interface BaseView {
        void onViewReset();

        void onViewUpdate();
    }

    private BaseView view;

    public BasePresenter(Context context) {
    }

    public void setView(BaseView view) {
        this.view = view;
    }

    public void start() {
        if (view != null) {
            view.onViewUpdate();
        }
    }

    public void stop() {
        if (view != null) {
            view.onViewReset();
        }
    }
}
