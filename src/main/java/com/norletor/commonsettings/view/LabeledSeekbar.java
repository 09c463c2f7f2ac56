package com.norletor.commonsettings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletor.commonsettings.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Seekbar that allows display of labels above its positional indicator.
 * Labels are added in a single row in a relative layout, each to the right of the previous one.
 * Padding to the left of each label is determined by the width of the preceding label plus a portion
 * of the seekbar in a fashion that distributes the labels across the seekbar.
 */
public final class LabeledSeekbar extends LinearLayout {

  /**
   * Receives the label map key for the new position, not the seekbar index.
   */
  public interface OnPositionChangedListener {
    void onPositionChanged(LabeledSeekbar control, int position, boolean fromUser);
  }

  /**
   * TreeMap keeps keys ascending, so positions.get(i) is the key for seekbar progress i.
   */
  private final Map<Integer, String> labels = new TreeMap<>();
  private final List<Integer> positions = new ArrayList<>();

  private SeekBar seekBar;
  private RelativeLayout labelContainer;
  private OnPositionChangedListener positionListener;
  private boolean tracking;

  private int widthSpec = 0;
  private int heightSpec = 0;

  public LabeledSeekbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  private void alignLabels() {
    final int numLabels = labelContainer.getChildCount();
    // With no labels there is nothing to align.
    if (numLabels == 0) {
      return;
    }
    // Make sure first label starts at zero padding.
    View firstLabel = labelContainer.getChildAt(0);
    // Padding stays on a view, so the first label is reset each pass.
    firstLabel.setPadding(0, 0, 0, 0);

    // A single label needs no spacing, and returning here avoids dividing by lastIndex 0.
    if (numLabels == 1) {
      return;
    }
    // Space out labels across seekbar, allowing room for the first label's width.
    final int lastIndex = numLabels - 1;
    // Integer division truncates. For example, a seekbar 600 wide with 4 labels and a first label
    // 40 wide gives 600 / 3 - 40 = 160.
    final int spacing = seekBar.getWidth() / lastIndex - firstLabel.getWidth();
    int leftWidth = 0;

    for (int i = 1; i < lastIndex; ++i) {
      TextView currentLabel = (TextView) labelContainer.getChildAt(i);
      int labelWidth = currentLabel.getWidth();
      // Half of this label and half of the previous one are subtracted. With spacing 160, a label
      // 30 wide after one 40 wide gets 160 - 15 - 20 = 125. The first middle label uses 0 for the
      // previous width.
      currentLabel.setPadding(spacing - labelWidth / 2 - leftWidth / 2, 0, 0, 0);
      leftWidth = labelWidth;
    }

    TextView lastLabel = (TextView) labelContainer.getChildAt(lastIndex);
    // The whole width of the last label is subtracted so its right edge lands near the end of the
    // bar.
    lastLabel.setPadding(spacing - lastLabel.getWidth(), 0, 0, 0);
  }

  /**
   * Adds display properties and relative layout positioning properties to a control.
   */
  private static void layoutLabel(TextView label, int anchorId) {
    final RelativeLayout.LayoutParams alignParams =
        new RelativeLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    // An anchor of 0 marks the first label, which gets no RIGHT_OF rule.
    if (anchorId != 0) {
      alignParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
    }
    label.setLayoutParams(alignParams);
  }

  /**
   * Creates and populates a new label.
   */
  private static TextView createLabelView(LayoutInflater inflator, String text) {
    TextView label = (TextView) inflator.inflate(
        R.layout.layout_seekbar_label, null).findViewById(R.id.label);
    // Each label needs a unique id so the next one can be laid out to its right.
    label.setId(View.generateViewId());
    label.setText(text);
    return label;
  }

  /**
   * Creates views with labels as content and adds them to the layout.
   */
  private void populateLabels(Collection<String> labels) {
    labelContainer.removeAllViews();
    if (labels.isEmpty()) {
      return;
    }
    final boolean enabled = this.isEnabled();
    final LayoutInflater inflater = LayoutInflater.from(this.getContext());
    // The first label starts with no anchor; each later one is placed right of the previous.
    int lastId = 0;
    for (String key : labels) {
      TextView label = createLabelView(inflater, key);
      label.setEnabled(enabled);
      layoutLabel(label, lastId);
      lastId = label.getId();
      labelContainer.addView(label);
    }
  }

  private int indexOfValue(int value) {
    int index = positions.indexOf(value);
    // A value that is not a key maps to index 0.
    return index == -1 ? 0 : index;
  }

  private int valueAt(int index) {
    // An out-of-range index falls back to the first key, or to 0 when there are no labels.
    return (index >= 0 && index < positions.size()) ? positions.get(index) : positions.isEmpty()
        ? 0 : positions.get(0);
  }

  /**
   * Initializes and registers listeners for children.
   */
  private void setupViews() {
    View.inflate(getContext(), R.layout.layout_labeled_seek_bar, this);
    seekBar = (SeekBar) findViewById(R.id.seek_bar);
    labelContainer = (RelativeLayout) findViewById(R.id.labels);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Steps during a drag are not reported. Only the final value is sent, from
        // onStopTrackingTouch.
        if (!tracking) {
          notifyPositionChanged(valueAt(progress), fromUser);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        notifyPositionChanged(valueAt(seekBar.getProgress()), true);
      }
    });
  }

  private void notifyPositionChanged(int value, boolean fromUser) {
    if (positionListener != null) {
      positionListener.onPositionChanged(this, value, fromUser);
    }
  }

  /**
   * @return the mapping of values to labels.
   */
  public Map<Integer, String> getLabels() {
    return labels;
  }

  /**
   * @return the current position of the seekbar.
   */
  public int getPosition() {
    // Returns the label key at the current progress, not the index.
    return valueAt(seekBar.getProgress());
  }

  /**
   * Adjusts position by given delta relative to current position. This is not a value from
   * {@link #getLabels()} but an internal absolute position.
   *
   * @param delta relative delta to adjust, +1 to move right, -1 to move left
   */
  public void adjustPosition(int delta) {
    // SeekBar clamps the result to 0..max, and the listener reports it with fromUser false.
    int pos = seekBar.getProgress();
    seekBar.setProgress(pos + delta, false);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Labels are realigned only when bounds change, because widths are only valid after layout.
    if (changed) {
      alignLabels();
      //ensure labelContainer is measured/laid out accurately
      labelContainer.measure(widthSpec,heightSpec);
      labelContainer.layout(labelContainer.getLeft(),
              labelContainer.getTop(),
              labelContainer.getRight(),
              labelContainer.getBottom());
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    //keep track of these values so we can accurately measure labelContainer based on this control's
    //size.
    widthSpec = widthMeasureSpec;
    heightSpec = heightMeasureSpec;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Enables or disables this control and all of its labels.
   * @param enabled enabled/disabled state of this control after returning
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Labels follow the control's enabled state; populateLabels copies the same state onto new
    // labels.
    for (int i = 0; i < labelContainer.getChildCount(); ++i) {
      View label = labelContainer.getChildAt(i);
      label.setEnabled(enabled);
    }
  }

  /**
   * Sets mapping of positions to labels.
   *
   * @param labels map of positional markers (for internal use) to labels
   */
  public void setLabels(Map<Integer, String> labels) {
    // An equal map skips the rebuild and keeps the current progress.
    if (!this.labels.equals(labels)) {
      this.labels.clear();
      this.labels.putAll(labels);
      positions.clear();
      for (Map.Entry<Integer, String> entry : this.labels.entrySet()) {
        positions.add(entry.getKey());
      }
      // One seekbar step per label, so progress ranges from 0 to size - 1.
      seekBar.setMax(labels.size() - 1);
      populateLabels(this.labels.values());
    }
  }

  /**
   * Registers to be notified of seekbar position changes.
   */
  public void setOnPositionChangedListener(OnPositionChangedListener positionListener) {
    this.positionListener = positionListener;
  }

  /**
   * Sets the seekbar to the position of the given label map key.
   *
   * @param val value from label map: one of keys
   */
  public void setPosition(int val) {
    // A val that is not one of the keys moves the bar to index 0.
    seekBar.setProgress(indexOfValue(val), false);
  }
}
