/*
 * Toolbar that, once its own layout is inflated, sorts each added ToolbarChild into one of four
 * sections with a fixed button size. addView records the view in children and places it by the
 * section it reports; a later setLocation on the child calls back moveView, which detaches it and
 * re-inserts it in the new section in its original add order. Sections show when a view is placed
 * in them and hide when their last view leaves.
 */
package com.norletor.board.commonui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norletor.board.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class ToolbarLayout extends LinearLayout {

    /**
     * Section containers from the inflated layout; bottomLayout is shown or hidden for both bottom
     * sections together.
     */
    private LinearLayout topLayout;
    private LinearLayout centerLayout;
    private LinearLayout bottomAboveDividerLayout;
    private LinearLayout bottomBelowDividerLayout;
    private LinearLayout bottomLayout;

    /**
     * Holds centerLayout; the Center section's visibility and background color are set on this
     * container.
     */
    private LinearLayout centerContainer;

    private List<View> dividers = new ArrayList<>();
    /**
     * Every view added after init, in add order; it rejects duplicates and decides where moveView
     * inserts a view, and moves never reorder it.
     */
    private List<View> children = new ArrayList<>();

    private int buttonWidth;
    private int buttonHeight;

    public enum Location {
        Top, Center, BottomAboveDivider, BottomBelowDivider
    }

    /**
     * Stays false while init inflates the layout, so those views reach LinearLayout directly;
     * afterwards adds are routed into sections.
     */
    private boolean initialized;

    public ToolbarLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setCenterLayoutColor(int color) {
        centerContainer.setBackgroundColor(color);
    }

    public void setDividerColor(int color) {
        for(View d : dividers) {
            d.setBackgroundColor(color);
        }
    }

    public void setToolbarColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * index -1 appends to the section; any other value inserts there, as moveView does.
     */
    private void placeView(View view, Location location, int index) {
        if(view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
        // Existing params keep their type but get the button size, so any size the caller set is
        // replaced.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp == null) {
            lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        } else {
            lp.width = buttonWidth;
            lp.height = buttonHeight;
        }
        // Placing a view shows its section again after detachView hid it.
        switch (location) {
            case Top:
                topLayout.setVisibility(VISIBLE);
                topLayout.addView(view, index, lp);
                break;
            case Center:
                centerContainer.setVisibility(VISIBLE);
                centerLayout.addView(view, index, lp);
                break;
            case BottomAboveDivider:
                bottomLayout.setVisibility(VISIBLE);
                bottomAboveDividerLayout.addView(view, index, lp);
                break;
            case BottomBelowDivider:
                bottomLayout.setVisibility(VISIBLE);
                bottomBelowDividerLayout.addView(view, index, lp);
                break;
        }
    }

    private List<View> childrenOf(final Location location) {
        List<View> views = new ArrayList<>();
        switch(location) {
            case Top:
                for(int i = 0; i < topLayout.getChildCount(); i++) {
                    views.add(topLayout.getChildAt(i));
                }
                break;
            case Center:
                for(int i = 0; i < centerLayout.getChildCount(); i++) {
                    views.add(centerLayout.getChildAt(i));
                }
                break;
            case BottomAboveDivider:
                for(int i = 0; i < bottomAboveDividerLayout.getChildCount(); i++) {
                    views.add(bottomAboveDividerLayout.getChildAt(i));
                }
                break;
            case BottomBelowDivider:
                for(int i = 0; i < bottomBelowDividerLayout.getChildCount(); i++) {
                    views.add(bottomBelowDividerLayout.getChildAt(i));
                }
                break;
        }
        return views;
    }

    /**
     * Called once from the constructor; until it runs, the section fields used by placeView and
     * detachView are null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.layout_toolbar,
                this,
                true);

        initialized = true;
        buttonWidth = getResources().getDimensionPixelSize(R.dimen.toolbar_width);
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_button_height);
        topLayout = super.findViewById(R.id.layout_top);
        centerContainer = super.findViewById(R.id.layout_center_container);
        centerLayout = super.findViewById(R.id.layout_center);
        bottomLayout = super.findViewById(R.id.layout_bottom);
        bottomAboveDividerLayout = super.findViewById(R.id.layout_bottom_above_divider);
        bottomBelowDividerLayout = super.findViewById(R.id.layout_bottom_below_divider);

        dividers.clear();
        dividers.add(super.findViewById(R.id.divider1));
        dividers.add(super.findViewById(R.id.divider2));
        dividers.add(super.findViewById(R.id.divider3));
    }

    /**
     * Empty sections become INVISIBLE rather than GONE, so they keep their space; the bottom area
     * hides only when both of its sections are empty.
     */
    private void detachView(View view, Location location) {
        switch (location) {
            case Top:
                topLayout.removeView(view);
                if(topLayout.getChildCount() == 0) {
                    topLayout.setVisibility(INVISIBLE);
                }
                break;
            case Center:
                centerLayout.removeView(view);
                if(centerLayout.getChildCount() == 0) {
                    centerContainer.setVisibility(INVISIBLE);
                }
                break;
            case BottomAboveDivider:
                bottomAboveDividerLayout.removeView(view);
                if(bottomAboveDividerLayout.getChildCount() == 0 && bottomBelowDividerLayout.getChildCount() == 0) {
                    bottomLayout.setVisibility(INVISIBLE);
                }
                break;
            case BottomBelowDivider:
                bottomBelowDividerLayout.removeView(view);
                if(bottomAboveDividerLayout.getChildCount() == 0 && bottomBelowDividerLayout.getChildCount() == 0) {
                    bottomLayout.setVisibility(INVISIBLE);
                }
                break;
        }

        // Clearing the parent makes the child's next setLocation only record the section, so
        // moveView does not call back into itself.
        if(view instanceof ToolbarChild) {
            ((ToolbarChild) view).setParent(null);
        }
    }

    public ToolbarLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @Override
    public void addView(View view) {
        if(!initialized) {
            super.addView(view);
            return;
        }
        // Only ToolbarChild views can join a section, and adding the same view twice is ignored.
        if(!(view instanceof ToolbarChild)) {
            throw new IllegalArgumentException("Unsupported view");
        }
        if(children.contains(view)) {
            return;
        }

        ToolbarChild toolbarChild = (ToolbarChild) view;
        // The parent is set first so a later setLocation can reach moveView; placement uses the
        // section the child already records.
        toolbarChild.setParent(this);

        placeView(view, toolbarChild.getLocation(), -1);
        children.add(view);
    }

    @Override
    public void addView(View view, int index) {
        // Index-based inserts work only before init; afterwards order comes from add order and
        // moveView.
        if(initialized) {
            throw new UnsupportedOperationException("Only add view to the end is supported");
        }
        super.addView(view, index);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        if(initialized) {
            throw new UnsupportedOperationException("Only add view to the end is supported");
        }
        super.addView(view, index, params);
    }

    @Override
    public void addView(View view, int width, int height) {
        // After init, the given width and height are ignored and placeView applies the button
        // size.
        if(initialized) {
            addView(view);
        } else {
            super.addView(view, width, height);
        }
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if(initialized) {
            addView(view);
        } else {
            super.addView(view, params);
        }
    }

    /**
     * Called from a child's setLocation while it still reports the old section, which is why that
     * section is read before anything changes.
     */
    void moveView(View view, ToolbarChild toolbarChild, Location newLocation) {
        detachView(view, toolbarChild.getLocation());

        List<View> newLocationChildren = childrenOf(newLocation);

        int position = 0;
        int indexOfInAll = children.indexOf(view);

        // A view never added through addView is only detached and left out of every section.
        if(indexOfInAll == -1) {
            return;
        }

        // keep the views in the order they were added to the toolbar
        while(position < newLocationChildren.size() && children.indexOf(newLocationChildren.get(position)) <= indexOfInAll) {
            position++;
        }

        // detachView cleared the parent, so this only updates the child's recorded section before
        // it is placed there.
        toolbarChild.setLocation(newLocation);
        placeView(view, toolbarChild.getLocation(), position);
        // The child is back in this toolbar, so a later setLocation moves it again.
        toolbarChild.setParent(this);
    }

    @Override
    public void removeView(View view) {
        // Only ToolbarButton views can be removed. They leave their section and children, so they
        // can be added again.
        if(!(view instanceof ToolbarButton)) {
            throw new UnsupportedOperationException();
        }

        // The button keeps its recorded section, so adding it again puts it at the end of that
        // same section.
        ToolbarChild toolbarChild = (ToolbarChild) view;

        detachView(view, toolbarChild.getLocation());
        children.remove(view);
    }

    /**
     * setLocation on a child with a parent must call moveView while getLocation still returns the
     * old section; the parent is set by addView and moveView and cleared by detachView.
     */
    interface ToolbarChild {
        void setLocation(Location newLocation);

        Location getLocation();

        void setParent(ToolbarLayout parent);
    }
}
