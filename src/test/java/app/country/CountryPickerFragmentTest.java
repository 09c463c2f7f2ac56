package app.country;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.R;
import app.settings2.HostActivity;

import com.norletor.localesettingsprovider.CountrySettingsProvider;
import com.norletor.localesettingsprovider.LocaleStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerFragmentTest {
    @Test
    public void searchNarrowsTheListAndThePickIsStored() {
        LocaleStandIns.install(RuntimeEnvironment.getApplication());
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        View view = host.show(new CountryPickerFragment(), CountrySettingsProvider.AUTHORITY).getView();
        TextView selected = view.findViewById(R.id.selected_country_name);
        ListView list = view.findViewById(android.R.id.list);
        assertEquals("United States", selected.getText().toString());
        assertEquals(249, list.getAdapter().getCount());

        ((EditText) view.findViewById(R.id.search_text)).setText("GERM");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        assertEquals("Germany", selected.getText().toString());
        assertEquals("DE", host.getProviderManager().getProviderSettings(CountrySettingsProvider.AUTHORITY).getString("country"));
    }
}
