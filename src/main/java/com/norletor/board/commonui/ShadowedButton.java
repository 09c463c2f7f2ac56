/*
 * Button whose onDraw replaces the stock drawing: the background is drawn inset by shadowInset
 * over a full-size shadow, the text is drawn centred by hand, and a RippleHelper draws last. init
 * prepares the inset, shadow, text bounds and subclass view before it creates the ripple helper,
 * which then receives every touch, size change and hide event.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ripple.RippleHelper;

@Deprecated
public abstract class ShadowedButton extends Button {
    protected ShadowDrawer shadow;
    protected int shadowInset;
    protected boolean shadowVisible = true;
    protected RippleHelper delegate;
    private Rect textBounds;

    public ShadowedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShadowedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    abstract protected void initView();

    /**
     * For x, a width of 100 with bounds left 2 and right 42 gives (100 - 42 - 2) / 2 = 28, so the
     * text spans 30 to 70; y is the baseline, raised by half the shadow inset.
     */
    protected void drawCenteredText(final Canvas canvas) {
        final CharSequence text = getText();
        final Paint textPaint = getPaint();

        if (text != null && textPaint != null) {
            final ColorStateList textColors = getTextColors();
            final int textColor = textColors.getColorForState(getDrawableState(), 0);
            textPaint.setColor(textColor);
            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            final float x = (getRight() - getLeft() - textBounds.right - textBounds.left) / 2.0f;
            final float y = (getBottom() - getTop() + textBounds.bottom - textBounds.top - shadowInset) / 2.0f;

            canvas.drawText(text, 0, text.length(), x, y, textPaint);
        }
    }

    public void setShadowVisible(final boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    /**
     * initView runs once the inset, shadow and textBounds exist, and before the ripple helper is
     * created.
     */
    protected void init(final Context context, final AttributeSet attrs, final int defStyle) {
        shadowInset = context.getResources().getDimensionPixelSize(R.dimen.dialog_shadow);
        shadow = new ShadowDrawer(getContext());
        textBounds = new Rect();
        initView();

        delegate = new RippleHelper(this, context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        delegate.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // onDraw does not call super, so with the shadow hidden neither the shadow nor the
        // background drawable is drawn here; only the text and the ripple remain.
        getBackground().setBounds(shadowInset, shadowInset, getMeasuredWidth() - shadowInset, getMeasuredHeight() - shadowInset);
        if (shadowVisible) {
            shadow.draw(canvas, getBackground(), getMeasuredWidth(), getMeasuredHeight());
        }
        drawCenteredText(canvas);

        delegate.draw(canvas);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Size changes are passed only to the ripple helper.
        delegate.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        // delegate is still null if this runs from the superclass constructor, before init.
        if(delegate != null && visibility != VISIBLE) {
            delegate.cancel();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
