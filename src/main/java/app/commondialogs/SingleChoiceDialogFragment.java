/*
 * Shows a list of radio-button options taken from the key-to-label map in ChoiceParams. Tapping a
 * row turns the host's shadow on and reports the row position and option key to the host
 * DialogListener. A preselected key is applied by simulating a click on its row, so the host is
 * notified the same way as for a real tap. Lists with more than five options get a fixed height so
 * that they scroll.
 */
package app.commondialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norletor.board.commonui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dialogparams.ChoiceParams;
import dialogparams.DialogParameters;

public class SingleChoiceDialogFragment extends DialogFragmentBase {

    public static final String TAG = "g";
    private final int maxVisibleItems = 5;
    /**
     * The capped list height is one measured row times this factor, e.g. a 48-pixel row gives
     * (int) 271.2 = 271 pixels.
     */
    private final float itemHeightFactor = 5.65f;

    public static SingleChoiceDialogFragment newInstance(DialogParameters parameters) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        DialogFragmentBase.attachParameters(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_single_choice_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ChoiceParams choices = getArguments().getParcelable("parameters");

        if ( choices == null ) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        Map<String, CharSequence> options = choices.getChoices();

        ListView listView = view.findViewById(R.id.commondialogs_choice_list);
        ChoiceAdapter adapter = new ChoiceAdapter(options);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                findHost(SingleChoiceDialogFragment.this, DialogListener.class).onShadowToggled(true);
                // The tag is the ViewHolder that getView set, so its key is the option shown in
                // the tapped row.
                ChoiceAdapter.ViewHolder tag = (ChoiceAdapter.ViewHolder) view.getTag();
                findHost(SingleChoiceDialogFragment.this, DialogListener.class).onSelectionChanged(position, tag.key);
            }
        });

        String selectedKey = choices.getSelectedKey();
        if (!TextUtils.isEmpty(selectedKey)) {
            // indexOfKey returns -1 for a key that is not among the options, and then nothing is
            // preselected.
            int position = adapter.indexOfKey(selectedKey);
            if (position > -1) {
                listView.setSelection(position);
                // A freshly built row view is passed so that the click listener finds a holder
                // whose key matches this position, and reports it to the host as if the row were
                // tapped.
                listView.performItemClick(adapter.getView(position, null, listView), position, 0);
            }
        }

        if (adapter.getCount() > maxVisibleItems) {
            View listItem = adapter.getView(0, null, listView);
            // Measuring with zero specs (UNSPECIFIED) gives the row's natural height, which the
            // list has not laid out yet.
            listItem.measure(0, 0);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (listItem.getMeasuredHeight() * itemHeightFactor));
            int marginStart = (int) (getResources().getDimension(R.dimen.commondialogs_list_view_margin_start));
            // The new LayoutParams replace the ones from the layout, so the start margin is set
            // again here.
            lparams.setMarginStart(marginStart);
            listView.setLayoutParams(lparams);
        }
    }

    /**
     * Keeps the option keys and labels as lists copied from the same map at construction, so a row
     * position indexes both lists.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private Map<String, CharSequence> choices;
        private List<String> keys;
        private List<CharSequence> labels;

        ChoiceAdapter(Map<String, CharSequence> choices) {
            this.choices = choices;
            keys = new ArrayList<>(this.choices.keySet());
            labels = new ArrayList<>(this.choices.values());
        }

        @Override
        public CharSequence getItem(int position) {
            return labels.get(position);
        }

        public int indexOfKey(String key) {
            return keys.indexOf(key);
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; the click handler identifies rows by position and holder key
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row keeps its holder, but the label and key are rewritten on each call
            // because the row may have shown a different option before.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.commondialogs_single_choice_dialog_list_item, parent, false);
                holder.radioButton = convertView.findViewById(R.id.commondialogs_list_radio_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.radioButton.setText(getItem(position));

            holder.key = keys.get(position);

            return convertView;
        }

        private class ViewHolder {
            RadioButton radioButton;
            String key;
        }
    }
}
