/*
 * Shows the preference title as a full-width message in the text_view_preference layout. getView
 * caches the message TextView and fills it with the title. setTitle writes to that cached view as
 * well, so a later title reaches a row that is already built.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class TextViewPreference extends ActionPreference {

    public TextViewPreference(final Context context) {
        super(context);
        init();
    }

    private static final String TAG = "MLStatus";
    private List<? extends ExtendedOption> options;
    private String message;
    private TextView messageView;

    @Override
    public View getView(final View convertView, final ViewGroup parent) {
        View view = super.getView(convertView, parent);

        // Width matches the parent and height wraps the text, replacing whatever layout params the
        // row had.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView =(TextView) view.findViewById(R.id.message);

        final CharSequence title = getTitle();
        // A null title leaves the view's existing text.
        if (title != null) messageView.setText(title);

        return view;
    }

    void init() {
        setLayoutResource(R.layout.text_view_preference);
    }

    @Override
    public void setTitle(final CharSequence title) {
        if (messageView != null ) messageView.setText(title);
        super.setTitle(title);
    }
}
