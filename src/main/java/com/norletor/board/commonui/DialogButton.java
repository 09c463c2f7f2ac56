package com.norletor.board.commonui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The common dialogs' button: a shadowed button whose background and text colour come from the
 * layout.
 */
public class DialogButton extends ShadowedButton {

    public DialogButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        setAllCaps(false);
    }
}
