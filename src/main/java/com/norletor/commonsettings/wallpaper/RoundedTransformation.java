/*
 * Wraps a Picasso transformation that clips each loaded bitmap to a rounded rectangle, and carries
 * the width and height that callers pass to resize before the transformation runs. The corner
 * radius is captured by the anonymous transformation, while width and height are only stored for
 * the caller to read.
 */
package com.norletor.commonsettings.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

final class RoundedTransformation {

  final int width;
  final int height;
  final Transformation transformation;

  RoundedTransformation(final int radius, int width, int height) {
    this.width = width;
    this.height = height;
    transformation = new Transformation() {
      @Override
      public Bitmap transform(Bitmap source) {
        return roundCorners(source, Color.BLACK, radius);
      }

      @Override
      public String key() {
        // The key is fixed text, the same for every instance whatever its radius.
        return "RoundedTransformation";
      }
    };
  }

  // Masks the bitmap with a rounded rectangle of the given corner radius.
  private Bitmap roundCorners(Bitmap source, int backgroundColor, int radius) {
    int width = source.getWidth();
    int height = source.getHeight();
    Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
    Canvas canvas = new Canvas(output);

    final Rect rect = new Rect(0, 0, width, height);
    final RectF rectF = new RectF(rect);
    final float roundPx = radius;

    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(backgroundColor);
    // Clearing the new bitmap to fully transparent keeps every pixel outside the rounded rectangle
    // at alpha zero.
    canvas.drawARGB(0, 0, 0, 0);
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

    // SRC_IN keeps source pixels only where the rounded rectangle was drawn and takes alpha from
    // it, so the corners stay transparent and the background colour only matters for its alpha.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, rect, rect, paint);
    // Picasso's contract requires recycling the source bitmap when a transformation returns a new
    // one; source must not be used after this.
    source.recycle();
    return output;
  }
}
