/*
 * Vertical list for the stacked wallpaper sections, with a fixed-size hint; the bottom fading edge
 * strength is forced to zero, so only the top edge fades.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class WallpaperRecyclerView extends RecyclerView {
    public WallpaperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setHasFixedSize(true);
        LinearLayoutManager layoutMgr =
                new LinearLayoutManager(getContext(), VERTICAL, false);
        setLayoutManager(layoutMgr);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
