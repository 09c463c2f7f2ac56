/*
 * Draws a fixed shadow drawable stretched to the full given size, then the given drawable on top
 * with its own bounds, which the caller must set beforehand.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

class ShadowDrawer {

    private Drawable shadowDrawable;

    ShadowDrawer(final Context context) {
        shadowDrawable = context.getResources().getDrawable(R.drawable.wb_buttons_shadow);
    }

    void draw(final Canvas canvas, final Drawable drawable, final int width, final int height) {
        shadowDrawable.setBounds(0, 0, width, height);
        shadowDrawable.draw(canvas);
        drawable.draw(canvas);
    }
}
