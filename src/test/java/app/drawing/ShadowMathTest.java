/*
 * Checks both helpers: with the shadow flag they add (1 − cos 45°) × 10 ≈ 2.93, giving about 7.93
 * and 5.93; without it they return 5 and 3.
 */
package app.drawing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShadowMathTest {
    @Test
    public void offsetIsAddedOnlyWithShadow() {
        float offset = (float) ((1 - Math.cos(Math.toRadians(45))) * 10);
        assertEquals(5 + offset, ShadowMath.applyOffset(5, 10, true), 1e-4);
        assertEquals(5, ShadowMath.applyOffset(5, 10, false), 0);
        assertEquals(3 + offset, ShadowMath.scaleWithOffset(2, 10, true), 1e-4);
        assertEquals(3, ShadowMath.scaleWithOffset(2, 10, false), 0);
    }
}
