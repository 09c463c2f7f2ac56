/*
 * Covers two wallpaper widgets under native graphics so real pixels can be read. One test checks
 * that RoundedTransformation clears a bitmap's corners. The other checks that
 * SectionedRecyclerView shows its section title and empty view and reports touches that land
 * beside its items.
 */
package com.norletor.commonsettings.wallpaper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norletor.commonsettings.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperWidgetsTest {
    @Test
    public void roundedTransformationClearsTheCorners() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // With RoundedTransformation(15, 40, 40) applied to a 40 by 40 red square, the corner
        // pixel (0, 0) must become transparent while the centre (20, 20) stays red.
        Bitmap rounded = new RoundedTransformation(15, 40, 40).transformation.transform(source);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
        assertEquals(Color.RED, rounded.getPixel(20, 20));
    }

    @Test
    public void sectionShowsItsTitleTheEmptyViewAndReportsTouchesBesideItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SectionedRecyclerView section = new SectionedRecyclerView(activity, null);
        WallpaperAdapter adapter = new WallpaperAdapter(WallpaperSection.BOARD_SECTION, new ArrayList<>());
        section.bindAdapter(adapter);
        // The change notification makes the section re-check its item count. With an empty list,
        // the no-file layout shows and the recycler is GONE.
        adapter.notifyDataSetChanged();
        assertEquals(activity.getString(R.string.wallpaper_storage_board),
                ((TextView) section.findViewById(R.id.txt_title_section)).getText().toString());
        assertEquals(View.VISIBLE, section.findViewById(R.id.no_file_layout).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.recycler_section).getVisibility());

        List<String> touches = new ArrayList<>();
        SectionedRecyclerView.SectionTouchListener listener = () -> touches.add("touch");
        section.setSectionTouchListener(listener);
        // An ACTION_UP at (5, 5), where there are no items, must reach the section touch listener
        // exactly once.
        section.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, touches.size());
    }
}
