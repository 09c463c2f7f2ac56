package app.drawing;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

public class ShadowMath extends DrawableWrapperCompat {
    static final double cos45 = Math.cos(Math.toRadians(45));

    public ShadowMath(Drawable drawable) {
        super(drawable);
    }

    /**
     * Adds the shadow offset to a coordinate.
     *
     * @param coord        coordinate to apply offset value
     * @param rectForShape size of shape that offset applied to
     * @param hasShadow    true if offset has to be applied
     * @return coordinate with offset value applied if shadow included
     */
    public static float applyOffset(float coord, float rectForShape, boolean hasShadow) {
        if (hasShadow) {
            return (float) (coord + ((1 - cos45) * rectForShape));
        }
        return coord;
    }

    /**
     * Scales element size to incorporate shadow
     *
     * @param dimension    size to scale by 1.5
     * @param rectForShape size of shape that offset applied to
     * @param hasShadow    true if offset has to be added
     * @return scaled size, with offset value added if shadow included
     */
    public static float scaleWithOffset(float dimension, float rectForShape, boolean hasShadow) {
        if (hasShadow) {
            return (float) ((dimension * (float) 1.5) + ((1 - cos45) * rectForShape));
        }
        return dimension * (float) 1.5;
    }
}
