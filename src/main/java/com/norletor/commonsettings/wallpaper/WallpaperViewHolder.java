/*
 * Holds one wallpaper grid cell: a frame used for focus and selection highlights, a progress bar,
 * a thumbnail and a delete button. loadImage fetches the image through Picasso, resized to the
 * shared RoundedTransformation's width and height and rounded by it, and its callback hides or
 * shows the progress bar. A single ItemClickListener receives the cell's clicks, long clicks and
 * delete-button clicks and turns them into calls carrying the position fixed when it was created.
 */
package com.norletor.commonsettings.wallpaper;

import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonsettings.R;
import com.squareup.picasso.Picasso;

import com.squareup.picasso.Callback;

final class WallpaperViewHolder extends RecyclerView.ViewHolder {

  private final View frame;
  private final ProgressBar progressBar;
  private final ImageView thumbnail;

  private final ImageView actionButton;
  /**
   * Shared by all holders; the first holder builds it from dimension resources and later holders
   * reuse it.
   */
  private static RoundedTransformation thumbTransform;

  WallpaperViewHolder(View itemView) {
    super(itemView);
    frame = itemView.findViewById(R.id.image_frame);
    progressBar = itemView.findViewById(R.id.image_progress_bar);
    thumbnail = itemView.findViewById(R.id.image_thumbnail);
    actionButton = itemView.findViewById(R.id.image_delete_button);
    if (thumbTransform == null) {
      Resources res = itemView.getContext().getResources();
      // getDimension returns pixels as a float; the cast truncates, so 120.7 becomes 120.
      int width = (int) res.getDimension(R.dimen.wallpaper_grid_thumb_display_width);
      int height = (int) res.getDimension(R.dimen.wallpaper_grid_thumb_display_height);
      int corner = (int) res.getDimension(R.dimen.wallpaper_grid_thumb_corner_radius);
      thumbTransform = new RoundedTransformation(corner, width, height);
    }

    // Raises the progress bar's elevation so it draws over sibling views with lower elevation,
    // such as the thumbnail.
    ViewCompat.setElevation(progressBar, 1.0f);

    // Highlight the frame while the item has focus.
    this.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            // Focus and selection highlights share the frame
            // background and the last call wins. Losing focus also clears a selected highlight.
            if (hasFocus) {
              frame.setBackground(frame.getResources().getDrawable(R.drawable.wallpaper_frame_focus));
            } else {
              frame.setBackground(null);
            }
          }
        }
    );
  }

  static void showProgressFor(WallpaperViewHolder item) {
    item.showProgress();
  }

  static void hideProgressFor(WallpaperViewHolder item) {
    item.hideProgress();
  }

  /**
   * The thumbnail gets a solid background colour so the spinner has a visible backdrop while no
   * image is shown.
   */
  private void showProgress() {
    thumbnail.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
        R.color.wallpaper_thumb_background_during_progress));
    progressBar.setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    progressBar.setVisibility(View.INVISIBLE);
  }

  void clearClickListeners() {
    itemView.setOnClickListener(null);
    itemView.setOnLongClickListener(null);
    actionButton.setOnClickListener(null);
  }

  void setSelectedHighlight(boolean selected) {
    if (selected) {
      frame.setBackground(ContextCompat.getDrawable(itemView.getContext(),
          R.drawable.wallpaper_frame_selected));
    } else {
      frame.setBackground(null);
    }
  }

  void setDimmed(boolean dimmed) {
    // Dimmed cells are drawn at 20 percent opacity, undimmed ones fully opaque.
    itemView.setAlpha(dimmed ? 0.2f : 1.0f);
  }

  /**
   * The same listener object handles all three events; onDebouncedClick tells the delete button
   * from the cell by view id.
   */
  void setClickListener(final ItemClickListener listener) {
    itemView.setOnClickListener(listener);
    itemView.setOnLongClickListener(listener);
    actionButton.setOnClickListener(listener);
  }

  /**
   * With no placeholder the view keeps whatever it showed before; the callback decides whether the
   * spinner stays visible.
   */
  void loadImage(Uri uri) {
    Picasso.get()
        .load(uri)
        .resize(thumbTransform.width, thumbTransform.height)
        .noPlaceholder()
        .centerCrop(Gravity.FILL)
        .transform(thumbTransform.transformation)
        .into(thumbnail, new Callback() {
          @Override
          public void onError(Exception e) {
            // keep the progress shown on the placeholder background
            WallpaperViewHolder.this.showProgress();
          }

          @Override
          public void onSuccess() {
            WallpaperViewHolder.this.hideProgress();
          }
        });
  }

  /**
   * Routes the cell's events to position-based callbacks; plain clicks arrive through
   * onDebouncedClick from DebouncedClickListener.
   */
  abstract static class ItemClickListener extends DebouncedClickListener
      implements View.OnLongClickListener {

    private final int position;

    ItemClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onDebouncedClick(View v) {
      int id = v.getId();
      // The delete button goes to onActionClick; any other clicked view, normally the cell itself,
      // goes to onItemClick.
      if (id == R.id.image_delete_button) {
        onActionClick(position);
      } else {
        onItemClick(position);
      }
    }

    @Override
    public boolean onLongClick(View v) {
      onItemLongClick(position);
      // Returning true consumes the long press, so Android does not also deliver a normal click
      // for it.
      return true;
    }

    abstract void onItemLongClick(int position);

    abstract void onItemClick(int position);

    abstract void onActionClick(int position);
  }
}
