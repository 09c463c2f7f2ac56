/*
 * Button that joins a ToolbarLayout by passing section and parent calls to a DefaultToolbarChild
 * built around itself, so the toolbar can move it between sections.
 */
package com.norletor.board.commonui.toolbar;

import android.content.Context;

import com.norletor.board.commonui.VectorImageWorkaroundButton;

public class ToolbarButton extends VectorImageWorkaroundButton implements ToolbarLayout.ToolbarChild {

    /**
     * The delegate holds this button as its view, so moveView and detachView act on the button
     * itself.
     */
    private ToolbarLayout.ToolbarChild delegate = new DefaultToolbarChild(this);

    public ToolbarButton(Context context) {
        super(context);
    }

    @Override
    public void setLocation(ToolbarLayout.Location newLocation) {
        delegate.setLocation(newLocation);
    }

    @Override
    public ToolbarLayout.Location getLocation() {
        return delegate.getLocation();
    }

    @Override
    public void setParent(ToolbarLayout parent) {
        delegate.setParent(parent);
    }
}
