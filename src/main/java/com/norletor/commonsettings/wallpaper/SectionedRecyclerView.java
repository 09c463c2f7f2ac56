/*
 * A titled section that shows a three-column grid of wallpapers, or an empty-state view when its
 * adapter has no items. bindAdapter connects a WallpaperAdapter to the grid and sets the header
 * texts from that adapter's section. A data observer switches between the grid and the empty view
 * on each full data change. Touch releases are reported to an optional weakly held listener,
 * filtered by whether the section allows deletion.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonsettings.R;

import java.lang.ref.WeakReference;

public class SectionedRecyclerView extends LinearLayout {

    interface SectionTouchListener {
        void onSectionTouch();
    }

    private TextView titleView;
    private TextView subtitleView;
    private RecyclerView recyclerView;
    private ImageView iconView;
    private View emptyView;
    private WeakReference<SectionTouchListener> touchListener;

    public SectionedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.sectioned_list_view, this);
        titleView = findViewById(R.id.txt_title_section);
        recyclerView = findViewById(R.id.recycler_section);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        emptyView = findViewById(R.id.no_file_layout);
        iconView = findViewById(R.id.board_icon);
        subtitleView = findViewById(R.id.storage_title);
    }

    public void bindAdapter(WallpaperAdapter adapter) {
        // Visibility follows only full-change notifications such as notifyDataSetChanged;
        // item-level notifications leave it unchanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                boolean isEmpty = adapter.isEmpty();
                // The empty view becomes INVISIBLE rather than GONE, so it keeps its layout space
                // while the grid is shown.
                emptyView.setVisibility(isEmpty ? VISIBLE : INVISIBLE);
                recyclerView.setVisibility(isEmpty ? GONE : VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        titleView.setText(adapter.getTitleRes());
        subtitleView.setText(adapter.getSubtitleRes());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs before the event reaches the children, and super is still called, so an
        // item click and the section report can both happen on one release.
        if (touchListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
            SectionTouchListener listener = touchListener.get();
            if (listener != null) {
                WallpaperAdapter adapter = (WallpaperAdapter)recyclerView.getAdapter();
                // The cast relies on bindAdapter having already set a WallpaperAdapter on the
                // grid.
                boolean allowsTouchOnNoFiles = adapter.getSection().allowsDelete;
                // Sections that allow delete only report touches that miss every item.
                if ((recyclerView.findChildViewUnder(ev.getX(), ev.getY()) == null && allowsTouchOnNoFiles) || !allowsTouchOnNoFiles) {
                    listener.onSectionTouch();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setIcon(Drawable background) {
        iconView.setBackground(background);
    }

    public void setSectionTouchListener(SectionTouchListener listener) {
        // Held weakly, so the section does not keep the listener alive; once it has been
        // collected, touches are no longer reported.
        this.touchListener = new WeakReference<>(listener);
    }
}
