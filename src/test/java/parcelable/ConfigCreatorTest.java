/*
 * Builds a parcel with a size header around numbered fields and checks that ConfigCreator reads
 * back the fields it knows, skips field 9, and stops at the end of the data.
 */
package parcelable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parcel.ParcelFieldWriter;

@RunWith(RobolectricTestRunner.class)
public class ConfigCreatorTest {
    @Test
    public void readsBackTheFieldsWrittenAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        // beginHeader returns the start position, and finishHeader needs it to write the final
        // size.
        int start = ParcelFieldWriter.beginHeader(parcel);
        // Field 9 is not one the creator reads, so it must be skipped to reach the fields after
        // it.
        ParcelFieldWriter.writeLong(parcel, 9, 42L);
        ParcelFieldWriter.writeString(parcel, 1, "config", false);
        ParcelFieldWriter.writeBinder(parcel, 2, null, false);
        ParcelFieldWriter.writeBoolean(parcel, 4, true);
        ParcelFieldWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);

        ServiceConfig config = (ServiceConfig) new ConfigCreator().createFromParcel(parcel);
        assertEquals("config", config.text);
        assertNull(config.binder);
        // Field 3 was never written, so firstFlag keeps its default of false.
        assertFalse(config.firstFlag);
        assertTrue(config.secondFlag);
        // The creator has to consume the parcel exactly to its end.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
