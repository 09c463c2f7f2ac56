package com.norletor.homescreen.ui.commonviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.norletor.homescreen.ui.R;

public class ContextualButton extends AppCompatButton {

  private int animTime;
  private Context context;

  /**
   * <p>Contextual highlighted button. <br>
   * The highlighted style can be applied with <i>applyStyle()</i></p>
   *
   * @param context app context
   * @param attrs   set of attributes
   */
  public ContextualButton(Context context, AttributeSet attrs) {
    // The default style comes from the ContextualButtonStyle theme attribute.
    this(context, attrs, R.attr.ContextualButtonStyle);
  }

  /**
   * Applies the highlighted background and text appearance.
   */
  public void applyStyle() {
    // Replaces the background and text appearance set from XML or the default style. Nothing here
    // restores them.
    setBackgroundResource(R.drawable.contextual_highlighted_button_selector);
    setTextAppearance(context, R.style.ContextualHighlightedButton);
  }

  /**
   * <p>Contextual highlighted button. <br>
   * The highlighted style can be applied with <i>applyStyle()</i></p>
   *
   * @param context  app context
   * @param attrs    set of attributes
   * @param defStyle default style attribute
   */
  public ContextualButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Kept for the setTextAppearance overload that takes a Context.
    this.context = context;
    Resources res = this.context.getResources();
    animTime = res.getInteger(android.R.integer.config_mediumAnimTime);
  }
}
