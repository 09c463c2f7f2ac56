/*
 * Shows one entry as a row whose title and highlight come from option pairs. setOptions reads the
 * options with IDs "name" and "selected", stores them, and calls notifyChanged so the row is
 * rebuilt. Both getView and onBindView then pass the row to setupData, which applies the stored
 * name and background. Every constructor calls init, which sets the widget layout.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class ScreenShareAppsPreference extends ActionPreference implements OptionConsumer {

    private static final String TAG = "ScreenShareAppsPreference";

    /**
     * Set only from a "selected" option whose value is exactly "true"; any other value, including
     * null, clears it.
     */
    private boolean selected;
    /**
     * Null until a "name" option arrives; while it is null or empty, the layout's own title text
     * stays.
     */
    private String name;
    
    public ScreenShareAppsPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    /**
     * Called from both getView and onBindView. An empty name leaves the layout's title text as it
     * is, and the background shows the highlight only when selected.
     */
    private void setupData(final View view) {
        final TextView nameView = (TextView)view.findViewById(R.id.title);
        if (nameView != null && !TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        if (selected) {
            view.setBackgroundColor(getContext().getColor(R.color.list_item_selected));
        } else {
            view.setBackground(null);
        }
    }

    @Override
    public Class<? extends ExtendedOption> getOptionClass() {
        return BasicSettingOption.class;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        final View view = super.getView(convertView, parent);
        
        setupData(view);
        return view;
    }
    
    protected void init() {
        setWidgetLayoutResource(R.layout.screen_share_app_item);
    }
    
    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        setupData(view);
    }
    
    @Override
    public void setOptions(final List<? extends ExtendedOption> options) {
        if (options == null) {
            return;
        }
        
        for (final ExtendedOption option : options) {
            // The cast throws ClassCastException for any option that is not a BasicSettingOption,
            // the type getOptionClass declares.
            final BasicSettingOption basicOption = (BasicSettingOption) option;
            final String optionID = option.getID();
            final String optionValue = basicOption.getValue();
            
            // Other IDs are ignored; if an ID appears twice, the later value wins.
            if (optionID.equals("name")) {
                name = optionValue;
            }
            
            if (optionID.equals("selected")) {
                selected = "true".equals(optionValue);
            }
        }
        // Called even when no option matched, so the row is rebound; a field whose ID is absent
        // keeps its earlier value.
        notifyChanged();
    }
    
    public ScreenShareAppsPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ScreenShareAppsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenShareAppsPreference(final Context context) {
        super(context);
        init();
    }

}
