/*
 * Shows one label/value row per option under a status layout. setOptions stores the option list
 * and calls notifyChanged. On the next getView, the details container is cleared and refilled with
 * an inflated row for each option, using the option ID as the label and its value as the text.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class MultilineStatusPreference extends ActionPreference implements OptionConsumer {

	private static final String TAG = "MLStatus";

    /**
     * Held by reference and replaced as a whole on each setOptions; the rows are rebuilt from it
     * at every getView.
     */
    private List<? extends ExtendedOption> options;

	public MultilineStatusPreference(Context context) {
		super(context);

		init();
	}

    protected void fillRows(LinearLayout root) {
		if (options != null) {
            for (ExtendedOption extOption : options) {
                // The cast matches the type declared by getOptionClass; any other option type
                // throws ClassCastException.
                BasicSettingOption option = (BasicSettingOption) extOption;

				LayoutInflater inflater = LayoutInflater.from(getContext());
                // With a null parent, layout attributes on the row's root are ignored, and addView
                // then applies the LinearLayout defaults.
                View rowView = inflater.inflate(R.layout.preference_status_row, null);

                TextView labelTV = (TextView) rowView.findViewById(R.id.label);
                TextView valueTV = (TextView) rowView.findViewById(R.id.value);

				labelTV.setText(option.getID());
				valueTV.setText(option.getValue());

                root.addView(rowView);
			}
		}
	}

	@Override
	public Class<? extends ExtendedOption> getOptionClass() {
		return BasicSettingOption.class;
	}

    @Override
	public View getView(View convertView, ViewGroup parent) {
        View rootView = super.getView(convertView, parent);
		// Full width and wrapped height let the preference grow with the number of rows.
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout detailsLayout = (LinearLayout) rootView
                .findViewById(R.id.settings_details_container);

        // A reused view still holds the rows of the last bind.
        detailsLayout.removeAllViews();
        fillRows(detailsLayout);

		return rootView;
	}

	void init() {
		setLayoutResource(R.layout.preference_status_main);
	}

	/**
	 * Parse the given options.
	 */
	@Override
	public void setOptions(List<? extends ExtendedOption> options) {
		// A null list keeps the rows from the previous call.
		if (options == null) {
			return;
		}

        this.options = options;
		notifyChanged();

	}
}
