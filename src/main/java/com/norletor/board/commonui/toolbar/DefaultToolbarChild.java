/*
 * Records a toolbar view's section and parent toolbar; changing the section asks the parent to
 * move the view first, then stores the new value.
 */
package com.norletor.board.commonui.toolbar;

import android.view.View;

public class DefaultToolbarChild implements ToolbarLayout.ToolbarChild {
    private final View view;
    private ToolbarLayout.Location location = ToolbarLayout.Location.BottomAboveDivider;
    private ToolbarLayout parentLayout;

    DefaultToolbarChild(View view) {
        this.view = view;
    }

    @Override
    public ToolbarLayout.Location getLocation() {
        return location;
    }

    @Override
    public void setLocation(ToolbarLayout.Location location) {
        // moveView reads the old section through getLocation, so the field may change only after
        // it; without a parent only the field changes.
        if(parentLayout != null) {
            parentLayout.moveView(view, this, location);
        }
        this.location = location;
    }

    @Override
    public void setParent(ToolbarLayout parent) {
        this.parentLayout = parent;
    }
}
