/*
 * Suppresses rapid repeat clicks per view: each view's last click uptime is kept in a weak map,
 * and onDebouncedClick runs only after a gap of more than 300 ms.
 */
package com.norletor.commonsettings.wallpaper;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

abstract class DebouncedClickListener implements View.OnClickListener {
   private final long debounceMillis = 300;
   private final Map<View, Long> lastClickTimes = new WeakHashMap<View, Long>();

   abstract void onDebouncedClick(View v);

   @Override
   public void onClick(View v) {
      Long previousClickTime = lastClickTimes.get(v);
      long currentClickTime = SystemClock.uptimeMillis();
      // The time is stored even when the click is dropped, so clicks arriving every 200 ms keep
      // being dropped after the first one.
      lastClickTimes.put(v, currentClickTime);
      if(previousClickTime == null || (currentClickTime - previousClickTime > debounceMillis)) {
         onDebouncedClick(v);
      }
   }
}
