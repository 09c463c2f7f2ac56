/*
 * Runs shared UI widgets with native graphics, so text widths and pixel reads come from real
 * drawing. It covers how the toolbar moves children into per-location containers, font loading
 * from a layout attribute, the contextual button's style, the ripple button's pressed drawing, and
 * the labeled seekbar's labels and position reports.
 */
package com.norletor.board.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norletor.board.commonui.toolbar.ToolbarButton;
import com.norletor.board.commonui.toolbar.ToolbarLayout;
import com.norletor.commonsettings.view.LabeledSeekbar;
import com.norletor.homescreen.ui.RippleEffectButton;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void toolbarRoutesChildrenAndMovesThem() {
        View toolbarView = activity.getLayoutInflater().inflate(R.layout.commonui_fragment_toolbar, null);
        // The inflated toolbar has one container per location; the ids checked below are those
        // containers.
        ToolbarLayout toolbar = toolbarView.findViewById(R.id.frag_toolbar_content);
        ToolbarButton button = new ToolbarButton(activity);
        button.setLocation(ToolbarLayout.Location.Top);
        // An added child does not stay a direct child: the layout moves it into the container for
        // its location and makes that container visible.
        toolbar.addView(button);
        assertEquals(R.id.layout_top, ((View) button.getParent()).getId());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.layout_top).getVisibility());

        // Changing the location moves the button again, and the emptied top container turns
        // INVISIBLE rather than GONE.
        button.setLocation(ToolbarLayout.Location.Center);
        assertEquals(R.id.layout_center, ((View) button.getParent()).getId());
        assertEquals(View.INVISIBLE, toolbar.findViewById(R.id.layout_top).getVisibility());
        button.setLocation(ToolbarLayout.Location.BottomBelowDivider);
        assertEquals(R.id.layout_bottom_below_divider, ((View) button.getParent()).getId());

        // The button keeps its last location after removal, so adding it again puts it back below
        // the divider.
        toolbar.removeView(button);
        assertNull(button.getParent());
        toolbar.addView(button);
        assertEquals(R.id.layout_bottom_below_divider, ((View) button.getParent()).getId());
    }

    @Test
    public void fontAssetOfTheLayoutIsApplied() {
        String asset = "fonts/Roboto-Medium.ttf"; // the date picker library's font
        TextView text = new TextView(activity);
        FontLoader.applyFont(text, activity, Robolectric.buildAttributeSet().addAttribute(R.attr.fontAsset, asset).build(), 0);
        // The expected width comes from a copy of the view's paint with the asset font set
        // directly, so equal widths show that the attribute's font was applied.
        Paint font = new Paint(text.getPaint());
        font.setTypeface(Typeface.createFromAsset(activity.getAssets(), asset));
        assertEquals(font.measureText("Wide words"), text.getPaint().measureText("Wide words"), 0.01f);
    }

    @Test
    public void contextualButtonTakesTheHighlightedStyle() {
        ContextualButton button = new ContextualButton(activity, null);
        button.applyStyle();
        assertEquals(activity.getColor(R.color.contextual_highlighted_text), button.getCurrentTextColor());
        assertEquals(Typeface.BOLD, button.getTypeface().getStyle());
    }

    @Test
    public void rippleEffectButtonDrawsARippleOnlyWhilePressed() {
        RippleEffectButton button = new RippleEffectButton(activity, null);
        // Without a background, the sampled pixel shows only what the button draws itself.
        button.setBackground(null);
        button.layout(0, 0, 100, 50);
        // Press at the centre, then let 300 ms of animation run before sampling.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 25, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0x40, Color.alpha(pixel(button, 50, 25)));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 25, 0));
        assertEquals(0, Color.alpha(pixel(button, 50, 25)));
    }

    /**
     * Draws the view into an ARGB bitmap of its own size; the view must already be laid out, since
     * a zero-size bitmap cannot be created.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void labeledSeekbarShowsALabelPerPositionAndReportsItsKey() {
        LabeledSeekbar seekbar = new LabeledSeekbar(activity, null);
        HashMap<Integer, String> labels = new HashMap<>(); // unordered: iterates 20, 10, 30
        labels.put(10, "ten");
        labels.put(20, "twenty");
        labels.put(30, "thirty");
        // The labels appear sorted by key, not in the map's iteration order.
        seekbar.setLabels(labels);
        android.view.ViewGroup shown = seekbar.findViewById(com.norletor.commonsettings.R.id.labels);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            texts.add(((TextView) shown.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("ten", "twenty", "thirty"), texts);

        List<Integer> reported = new ArrayList<>();
        seekbar.setOnPositionChangedListener((control, position, fromUser) -> reported.add(position));
        seekbar.setPosition(20);
        // adjustPosition(1) steps to the next label key, from 20 to 30, not to 21.
        seekbar.adjustPosition(1);
        assertEquals(List.of(20, 30), reported);
        assertEquals(30, seekbar.getPosition());
    }
}
