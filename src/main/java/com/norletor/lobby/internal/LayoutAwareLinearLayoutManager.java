/*
 * A LinearLayoutManager built from XML attributes; its onLayoutCompleted override only calls the
 * superclass, so layout behaves as in LinearLayoutManager.
 */
package com.norletor.lobby.internal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutAwareLinearLayoutManager extends LinearLayoutManager {

    public LayoutAwareLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
    }
}
