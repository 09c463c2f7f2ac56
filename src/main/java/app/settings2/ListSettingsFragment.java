/*
 * Base fragment that shows items from createItems in a plain ListView through the adapter from
 * createAdapter, and reports clicks to onItemSelected. A header view can be added for fields
 * without a category, and a flag records it so click positions can be shifted back to item
 * indexes.
 */
package app.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import com.norletor.settingsprovider.SettingField;

public abstract class ListSettingsFragment<T> extends SettingsPreferenceFragment {
    private List<T> items;
    private BaseAdapter adapter;
    private ListView listView;
    private boolean headerAdded;

    protected abstract int getLayoutResId();
    protected abstract List<T> createItems();
    protected abstract BaseAdapter createAdapter();
    protected abstract void onItemSelected(T item);

    protected List<T> getItems() {
        return items;
    }

    /**
     * Works only after onCreateView has built the adapter; before that, adapter is null.
     */
    protected void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);

        items = createItems();
        adapter = createAdapter();

        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header present, position 0 is the header, so list position 3 maps to
                // items index 2.
                onItemSelected(items.get(headerAdded ? position - 1 : position));
            }
        });
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Does nothing until onCreateView has set listView, or when the inherited providers collection
     * is null or empty. Only the first field is checked. An empty View header is added when that
     * field's category is null and its group is anything other than the empty string, including
     * null.
     */
    protected void addHeaderIfNeeded() {
        if (listView == null || providers == null || providers.size() <= 0) {
            return;
        }
        SettingField one = providers.iterator().next();
        if (one != null) {
            // categoryless items
            if (one.getCategory() == null && !"".equals(one.getGroup())) {
                listView.addHeaderView(new View(getActivity().getApplicationContext()));
                headerAdded = true;
            }
        }
    }
}
