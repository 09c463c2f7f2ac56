package com.norletor.board.commonui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button whose vector icons go through AppCompat, so they also show on platforms without
 * native vector drawables.
 */
public class VectorImageWorkaroundButton extends AppCompatImageButton {

    public VectorImageWorkaroundButton(Context context) {
        super(context);
    }
}
