/*
 * Draws a button whose label is centered by hand and whose touch ripple is handled by a
 * RippleHelper. The constructor calls init, which creates the helper; touch dispatch, drawing,
 * size changes and visibility changes are then passed on to it. onTextChanged keeps the measured
 * label width that drawCenteredText uses for horizontal centering.
 */
package com.norletor.homescreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import ripple.RippleHelper;

public class RippleEffectButton extends AppCompatButton {

  private int shadowSize;
  /**
   * Width of the current label in pixels, measured with the button's paint in onTextChanged and
   * read by drawCenteredText.
   */
  private float textWidth;

  /**
   * Handles the ripple effect of this button.
   */
  private RippleHelper ripple;

  private boolean enabled = true;

  public RippleEffectButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  /**
   * This method centers the text within the button
   * and uses the text color for the current state.
   *
   * @param canvas the canvas
   */
  private void drawCenteredText(Canvas canvas) {
    CharSequence text = getText();
    Paint paint = getPaint();
    if (text != null && paint != null) {
      Paint.FontMetrics fm = paint.getFontMetrics();
      paint.setColor(getTextColors().getColorForState(getDrawableState(), 0));
      // Centers the measured text in the view's width; a 200 px wide view with 80 px of text
      // starts drawing at (200 - 80) / 2 = 60.
      float x = (getRight() - getLeft() - textWidth) / 2.0f;
      // Places the baseline so the span from ascent (negative) to descent sits mid-height: height
      // 100, ascent -30 and descent 10 give (100 + 30 - 10) / 2 = 60.
      float y = (getBottom() - getTop() - fm.ascent - fm.descent) / 2.0f;
      canvas.drawText(text, 0, text.length(), x, y, paint);
    }
  }

  /**
   * Initialize method.
   *
   * @param context  The context
   * @param attrs    The attribute set
   * @param defStyle The style resource
   */
  protected void init(Context context, AttributeSet attrs, int defStyle) {
    shadowSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_shadow);
    this.ripple = new RippleHelper(this, context, attrs, defStyle);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The ripple sees each event dispatched to this view before normal dispatch, so it reacts
    // whether or not the superclass consumes the event.
    this.ripple.onTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    drawCenteredText(canvas);
    // Drawing the ripple after the text paints it on top of the label.
    this.ripple.draw(canvas);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    this.ripple.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    textWidth = getPaint().measureText(text, 0, text.length());
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    // The null check covers the case where the helper does not exist yet; hiding the view cancels
    // any ripple in progress.
    if (this.ripple != null && visibility != VISIBLE) {
      this.ripple.cancel();
    }
    super.onVisibilityChanged(changedView, visibility);
  }
}
