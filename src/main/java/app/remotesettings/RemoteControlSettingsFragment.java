/*
 * Shows and stores one setting with two values, "brightness" or "volume", kept in a content
 * provider under a single URI. On view creation the listeners are bound and the stored value is
 * read into two radio buttons and a summary text. A tap on the header shows or hides the two
 * option rows, and a tap on a row writes that mode and updates the UI. While the fragment is
 * resumed, an inner observer re-reads the value whenever the provider reports a change at that
 * URI, so changes made elsewhere appear on screen.
 */
package app.remotesettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.R;
import app.settings2.SettingsPreferenceFragment;

public class RemoteControlSettingsFragment extends SettingsPreferenceFragment {
    /**
     * The single "value" column read by readState; writeState also uses it as the key for the
     * written mode.
     */
    private static final String[] projection = new String[] { "value" };
    private Context context = null;
    private View brightnessRow = null;
    private View volumeRow = null;
    private TextView currentMode = null;
    private RadioButton brightnessRadioButton = null;
    private RadioButton volumeRadioButton = null;
    /**
     * Starts true; toggleOptions flips it on every call and shows or hides both option rows to
     * match.
     */
    private boolean collapsed = true;
    /**
     * Null until onResume and set back to null in onDestroyView, so the null check in onResume
     * registers at most one observer at a time.
     */
    private BrightnessObserver observer = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("RemoteControlSettings", "onCreateView");
        // Kept in a field because readState, writeState and the observer reach the content
        // resolver through it.
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_remote_control_settings, container, false);
        brightnessRow = view.findViewById(R.id.brightnessBlock);
        volumeRow = view.findViewById(R.id.volumeBlock);
        currentMode = view.findViewById(R.id.currentAccessibility);
        // Must run before refreshState, because it assigns the radio button fields that
        // refreshState and selectMode set.
        bindListeners(view);
        refreshState();
        return view;
    }

    @Override
    public void onDestroyView(){
        // Unregistering stops change callbacks from reaching views of a destroyed layout;
        // resetting to null lets the next onResume register again.
        if(observer != null) {
            observer.unregister();
            observer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        if(observer == null) {
            // A Handler built here uses the main thread's looper, since onResume runs there, so
            // the observer's onChange runs on the main thread and may touch views.
            observer = new BrightnessObserver(new Handler(), getActivity().getApplicationContext());
        }
        super.onResume();
    }

    private void bindListeners(View view){
        RelativeLayout current = view.findViewById(R.id.headContainer);
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOptions();
            }
        });
        // The header consumes the release itself so the options toggle exactly once
        current.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    toggleOptions();
                    return true;
                }else
                    return false;
            }
        });
        brightnessRadioButton = view.findViewById(R.id.brightnessButton);
        volumeRadioButton = view.findViewById(R.id.volumeButton);
        brightnessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                selectMode(true,true);
            }
        });
        // Returns false, so the row's normal click handling still runs after the release.
        brightnessRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if(event.getAction() == MotionEvent.ACTION_UP){
                    selectMode(true,true);
                }
                return false;
            }
        });
        volumeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(false,true);
            }
        });
        volumeRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    selectMode(false,true);
                }
                return false;
            }
        });
    }

    /**
     * The brightness flag picks which button is checked and which summary is shown; save is false
     * when the value comes from the provider, so showing a stored value does not write it back.
     */
    private void selectMode(boolean brightness, boolean save){
        if(brightness){
            if(save)
                writeState("brightness");
            brightnessRadioButton.setChecked(true);
            volumeRadioButton.setChecked(false);
            currentMode.setText(R.string.brightnessSummary);
        }else{
            if(save)
                writeState("volume");
            brightnessRadioButton.setChecked(false);
            volumeRadioButton.setChecked(true);
            currentMode.setText(R.string.volumeSummary);
        }
    }

    private String readState(){
        // Reads the first column of the first row; result stays the empty string when the cursor
        // is null or has no rows.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider/Settings/brightness_control"), projection, null, null, null);
        String result = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            }finally {
                // Runs even if getString throws, so the cursor is closed on every path.
                cursor.close();
            }
        }
        // Only the two known values change the UI; for example "volume" calls selectMode(false,
        // false), while "" or any other text is just logged and leaves the buttons as they were.
        if(result.equals("brightness")){
            selectMode(true,false);
        }else if(result.equals("volume")){
            selectMode(false,false);
        }else{
            Log.d("RemoteControlSettings", "error parsing uri, result is: " + result);
        }
        return result;
    }

    private void writeState(String mode){
        ContentValues values = new ContentValues();
        values.put(projection[0], mode);
        // Updates the value at the setting's URI with no selection arguments.
        context.getContentResolver().update(Uri.parse("content://com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider/Settings/brightness_control"),values,null,null);
    }

    /**
     * Same as readState for the two known values, but any other result, such as "" from an empty
     * cursor, falls back to showing brightness as selected.
     */
    private void refreshState(){
        String result = readState();
        if(result.equals("brightness")){
            currentMode.setText(R.string.brightnessSummary);
            brightnessRadioButton.setChecked(true);
            volumeRadioButton.setChecked(false);
        }else if(result.equals("volume")){
            currentMode.setText(R.string.volumeSummary);
            brightnessRadioButton.setChecked(false);
            volumeRadioButton.setChecked(true);
        }else {
            currentMode.setText(R.string.brightnessSummary);
            brightnessRadioButton.setChecked(true);
            volumeRadioButton.setChecked(false);
        }
    }

    private void toggleOptions() {
        if(collapsed){
            brightnessRow.setVisibility(View.VISIBLE);
            volumeRow.setVisibility(View.VISIBLE);
            collapsed = false;
        }else{
            brightnessRow.setVisibility(View.GONE);
            volumeRow.setVisibility(View.GONE);
            collapsed = true;
        }
    }

    /**
     * Registration happens in the constructor, so creating an instance starts notifications; with
     * notifyForDescendants false it listens to this exact URI only.
     */
    private class BrightnessObserver extends ContentObserver {
        private Context context;

        public BrightnessObserver(Handler handler, Context ctx) {
            super(handler);
            context = ctx;
            ctx.getContentResolver().registerContentObserver(Uri.parse("content://com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider/Settings/brightness_control"), false, this);
        }

        public void unregister(){
            context.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("RemoteSettingsObserver", "onChange - forward event");
            // Routes the one-argument callback into the two-argument one, so both end in
            // readState.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if(uri != null) {
                Log.d("RemoteSettingsObserver", "onChange - with uri: " + uri.getPath());
                // A mismatched path is only logged; readState still runs below for any URI or a
                // null one.
                if (!uri.getPath().equals(Uri.parse("content://com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider/Settings/brightness_control").getPath())) {
                    Log.d("RemoteSettingsObserver", "incorrect uri");
                }
            } else {
                Log.d("RemoteSettingsObserver", "onChange - uri is null");
            }
            // Re-reads the stored mode and applies it to the radio buttons and summary without
            // writing it back.
            readState();
        }
    }
}
