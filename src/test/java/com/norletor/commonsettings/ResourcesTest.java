package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesResolveUnderTheirPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Settings", context.getString(R.string.app_name));
        // DialogReceiver reads these by number
        assertEquals(R.dimen.top_left_logo_size, 2131165790);
        assertEquals(64, context.getResources().getDimensionPixelOffset(2131165790));
    }
}
