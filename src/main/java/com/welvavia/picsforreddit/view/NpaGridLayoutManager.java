/*
 * Passes the span count to GridLayoutManager unchanged and only reports that predictive animations
 * are unsupported, so RecyclerView skips its pre-layout pass for item changes.
 */
package com.welvavia.picsforreddit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager without predictive item animations, which can crash RecyclerView when the
 * whole data set is cleared and refilled.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
