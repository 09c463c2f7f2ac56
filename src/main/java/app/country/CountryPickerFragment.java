/*
 * Shows a locale-sorted, searchable list of countries and saves the chosen code under the setting
 * key "country". createItems builds the list from two parallel string arrays. onViewCreated keeps
 * a full copy in allCountries, which applyFilter uses to refill the shown items on each search
 * edit and which showCountry uses to find the name for a stored code. Picking a row stores its
 * code and updates the header flag and name.
 */
package app.country;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import lockdown.DeviceLockUtils;
import app.settings2.ListSettingsFragment;

import com.norletor.settingsprovider.SettingField;

import androidx.appcompat.content.res.AppCompatResources;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Countries picker fragment.
 */
public class CountryPickerFragment extends ListSettingsFragment<Country> implements Comparator<Country> {
	// Store original list of countries from data set
	private List<Country> allCountries;
	private ImageView selectedFlag;
	private TextView selectedName;

	/**
	 * Search field to filter countries from search query
	 */
	private void setupSearchField(View view) {
		EditText searchField = view.findViewById(R.id.search_text);
		searchField.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this.getActivity(), R.drawable.ic_search_24dp), null, null, null);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				CountryPickerFragment.this.filterFromSearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	// Sort by country name
	private static int compareByName(Collator collator, Country lhs, Country rhs) {
		return collator.compare(lhs.getName(), rhs.getName());
	}

	/**
	 * Clears the shown items and refills them from allCountries by case-insensitive substring
	 * match on the name, so "ger" keeps Germany, Algeria and Niger. An empty query matches every
	 * name and restores the full list.
	 */
	private void applyFilter(String query) {
		getItems().clear();

		for (Country country : allCountries) {
			if (
					country.getName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
			) {
				getItems().add(country);
			}
		}
		notifyDataChanged();
	}

	private String getSelectedCode() {
		return getSettingsStore().getString("country");
	}

	/**
	 * Only the code is stored, so a Country holding just the code goes to showCountry, which fills
	 * in the name from allCountries; a null code leaves the header unchanged.
	 */
	private void loadSelectedCountry() {
		String selectedCountryCode = getSelectedCode();
		if (selectedCountryCode != null) {
			Country currentCountry = new Country();
			currentCountry.setCode(selectedCountryCode);
			showCountry(currentCountry);
		}
	}

	private void showCountry(Country country) {
		// When only the code is set, look up the name in the full list
		if (!TextUtils.isEmpty(country.getName())) {
			this.selectedName.setText(country.getName());
		} else {
			// There is no break, so if several entries share the code the last one's name is
			// shown; if none match, the name view keeps its previous text.
			for (Country countryObj : this.allCountries) {
				if (countryObj.getCode().equals(country.getCode())) {
					this.selectedName.setText(countryObj.getName());
				}
			}
		}
		// Apply the flag of the selected country
		Resources resources = getActivity().getResources();
		selectedFlag.setImageResource(resources.getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable", getActivity().getPackageName()));
	}


	@Override
	protected List<Country> createItems() {
		List<Country> countries = new ArrayList<>();

		if (getItems() == null) {
			try {
				String[] names = getResources().getStringArray(R.array.countries);
				String[] codes = getResources().getStringArray(R.array.country_codes);
				// First create the dataset country by country
				for (int i = 0; i < names.length; i++) {
					Country country = new Country();
					country.setCode(codes[i]);
					country.setName(names[i]);
					countries.add(country);
				}
				// Then sort alphabetically
				Collator collator = Collator.getInstance(getResources().getConfiguration().locale);
				// The collator follows the configured locale, so names sort by that language's
				// rules rather than by raw char order as in compare below.
				Collections.sort(countries, (lhs, rhs) -> compareByName(collator, lhs, rhs));
				// Create an copy list of countries to be used for a new search
				return new ArrayList<>(countries);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return new ArrayList<>(countries);
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new CountryAdapter(getActivity(), getItems());
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_country_picker;
	}

	@Override
	protected void onItemSelected(Country data) {
		// Writes to the same "country" key that getSelectedCode reads, and only when shouldShow
		// accepts that key's provider; the picked item already has a name, so showCountry skips
		// the lookup.
		if (shouldShow(findProviderByKey("country"))) {
			getSettingsStore().setRawValue("country", SettingField.FieldType.String, data.getCode());
			showCountry(data);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("CountryPicker", "onCreateView");
		// This copy must exist before loadSelectedCountry and any search, since both read
		// allCountries and applyFilter clears getItems().
		this.allCountries = new ArrayList<>(getItems());

		selectedFlag = view.findViewById(R.id.selected_country_flag);
		selectedName = view.findViewById(R.id.selected_country_name);

		loadSelectedCountry();
		// On a locked device the search box is hidden but keeps its space, and no listener is
		// attached, so the list is never filtered.
		if (DeviceLockUtils.isLocked(getContext())) {
			view.findViewById(R.id.country_search).setVisibility(View.INVISIBLE);
		} else {
			view.findViewById(R.id.country_search).setVisibility(View.VISIBLE);
			setupSearchField(view);
		}

	}

	@Override
	public int compare(Country c1, Country c2) {
		return c1.getName().compareTo(c2.getName());

	}

	/**
	 * Called by search listener to filter countries list from the search string
	 */
	private void filterFromSearch(String text) {
		applyFilter(text);
	}

}
