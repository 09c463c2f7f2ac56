/*
 * Binds each Country to a row from layout_country_item and fills it with the name, a flag drawable
 * looked up by name from the code, and an accessibility id taken from the code. Rows are recycled:
 * for a new row, its two child views are cached in a ViewHolder stored as the view's tag.
 */
package app.country;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.settings.ui.AccessibilityIds;

import java.util.List;
import java.util.Locale;

/**
 * List adapter to show Country items in a list
 */
public class CountryAdapter extends BaseAdapter {
	// A helper class to hold views needed to show each list item
	static class ViewHolder {
		public TextView nameView;
		public ImageView flagView;
	}

	private Context context;
	LayoutInflater inflater;
	List<Country> countries;

	public CountryAdapter(Context ctx, List<Country> countries) {
		this.context = ctx;
		this.countries = countries;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * getIdentifier yields 0 when no drawable has that name; -1 comes back only if the lookup
	 * itself throws, after the name is logged.
	 */
	private int getDrawableId(String drawableName) {
		int resource = -1;

		try {
			resource = context.getResources().getIdentifier(drawableName,
					"drawable", context.getPackageName());
		} catch (Exception ex) {
			Log.e("CountryPicker", "Failure to get drawable id: " + drawableName);
		}

		return resource;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Country country = countries.get(position);
		ViewHolder viewHolder;
		View view = convertView;
		// A non-null convertView was inflated here earlier, so its tag already holds the
		// ViewHolder that the else branch reads back.
		if (convertView == null) {
			// Create and populate new ViewHolder
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.layout_country_item, null);
			viewHolder.nameView = view.findViewById(R.id.country_name);
			viewHolder.flagView = view.findViewById(R.id.flag_image);
			view.setTag(viewHolder);
		} else { // Recycle existing view holder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Update view holder with updated text values and image
		viewHolder.nameView.setText(country.getName());
		// Example: code "FR" becomes flag_fr; Locale.ENGLISH keeps the lowercasing the same under
		// any device locale.
		String drawable = "flag_" + country.getCode().toLowerCase(Locale.ENGLISH);
		int id = getDrawableId(drawable);
		viewHolder.flagView.setImageResource(id);

		String accessibilityId = countries.get(position).getCode().toLowerCase();
		AccessibilityIds.setAccessibilityIdByName(context, view, accessibilityId);

		return view;
	}
}
