/*
 * Exercises GravitySnapHelper and VibrationHelper. The snap test lays out a fixed, scrolled list
 * in each orientation and checks which child is chosen and how far it must move. The vibration
 * test grants the vibrate permission, turns on haptic feedback and advances the main looper clock
 * to check the minimum gap between vibrations.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.lobby.internal.LayoutAwareLinearLayoutManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Ten 100 px items in a 300 px list, scrolled by 130 px: item 1 shows 70 px, item 4 shows 30 px. */
    private LinearLayoutManager scrolledList(int orientation) {
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LayoutAwareLinearLayoutManager(activity, null, 0, 0);
        layoutManager.setOrientation(orientation);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(activity);
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Measuring and laying out by hand at exactly 300 px places the children immediately,
        // without waiting for a frame, so scrollBy has children to move.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 300));
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);
        if (orientation == RecyclerView.HORIZONTAL) {
            list.scrollBy(130, 0);
        } else {
            list.scrollBy(0, 130);
        }
        return layoutManager;
    }

    @Test
    public void snapsTheMostlyVisibleItemToItsEdge() {
        // Each row holds gravity, orientation, expected snap position, expected x distance and
        // expected y distance.
        int[][] cases = {
                {Gravity.START, RecyclerView.HORIZONTAL, 1, -30, 0},
                {Gravity.END, RecyclerView.HORIZONTAL, 3, -30, 0},
                {Gravity.TOP, RecyclerView.VERTICAL, 1, 0, -30},
                {Gravity.BOTTOM, RecyclerView.VERTICAL, 3, 0, -30}};
        // For START the expected view is item 1, whose start edge sits at -30, so the distance is
        // -30; for END it is item 3, whose end edge sits at 270, 30 px short of 300, which also
        // gives -30. TOP and BOTTOM repeat this on the y axis.
        for (int[] c : cases) {
            LinearLayoutManager layoutManager = scrolledList(c[1]);
            GravitySnapHelper helper = new GravitySnapHelper(c[0]);
            View target = helper.findSnapView(layoutManager);
            assertEquals(c[2], layoutManager.getPosition(target));
            assertArrayEquals(new int[] {c[3], c[4]}, helper.calculateDistanceToFinalSnap(layoutManager, target));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void snapHelperRejectsCombinedGravity() {
        new GravitySnapHelper(Gravity.START | Gravity.TOP);
    }

    @Test
    public void vibratesOnlyWithHapticsOnAndNotWithin125Ms() {
        // Marks VIBRATE as requested and granted in this package's info through the package
        // manager shadow.
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.VIBRATE};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        VibrationHelper helper = new VibrationHelper(activity);

        // Haptic feedback is not yet on in system settings, so vibrate must not start the vibrator
        // even after start.
        helper.start();
        helper.vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());

        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        // the clock starts near 0, and nothing vibrates within 125 ms of the last time (0)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        helper.vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // Cancel so that isVibrating reflects only the calls that follow.
        vibrator.cancel();
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        // This call comes 60 ms after the vibration at about 200 ms, inside the 125 ms window, so
        // nothing starts.
        helper.vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
        ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        // This call comes 130 ms after the last real vibration; it passes only if the refused call
        // 70 ms ago did not restart the window.
        helper.vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
