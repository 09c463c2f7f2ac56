/*
 * Tests the NFC tag record in three forms: the byte layout from NfcTagInfoSerializer, the Parcel
 * form and the string form, all on one shared TAG. It also tests NfcUi's feature gate, which
 * combines the nfc implementation list in the hardware root with global settings. tearDown clears
 * Hardware's shared root because the gate test installs its own.
 */
package com.norletor.commonframework.nfc;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.provider.Settings;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.nfc.api.NfcTagInfo;
import com.norletor.commonframework.nfc.api.NfcTagInfoFlags;
import com.norletor.commonframework.nfc.api.NfcTagInfoState;
import com.norletor.commonframework.nfc.api.NfcUserId;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NFC tag info (de)serialising and parcelling, and the NFC feature check. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    private static final NfcTagInfo TAG = NfcTagInfo.create(NfcTagInfoFlags.create(0x12, 0x34), 1,
            new UUID(1, 2), NfcUserId.create("user@x"), new UUID(3, 4), new byte[]{9, 8, 7});

    @After
    public void tearDown() {
        Hardware.adoptRoot(null);
    }

    @Test
    public void serializerRoundTrip() {
        byte[] data = NfcTagInfoSerializer.toByteArray(TAG);
        // The serialised length is a multiple of 4.
        assertEquals(0, data.length % 4);
        NfcTagInfo back = NfcTagInfoSerializer.fromByteArray(data);
        assertEquals(TAG, back);
        assertEquals(NfcTagInfoState.Valid, back.getState());
        assertEquals("user@x", back.getUserId().getString());
        // Forty-four zero bytes parse to a Blank record, while 43 bytes are rejected.
        assertEquals(NfcTagInfoState.Blank, NfcTagInfoSerializer.fromByteArray(new byte[44]).getState());
    }

    @Test
    public void malformedData() {
        byte[] data = NfcTagInfoSerializer.toByteArray(TAG);
        // Changing a single byte must make parsing fail with IllegalArgumentException.
        data[50]++;
        assertThrows(IllegalArgumentException.class, () -> NfcTagInfoSerializer.fromByteArray(data));
        assertThrows(IllegalArgumentException.class, () -> NfcTagInfoSerializer.fromByteArray(new byte[43]));

        byte[] newer = NfcTagInfoSerializer.toByteArray(TAG);
        // Byte 8 set to 2 is read back as version 2 and gives state Invalid rather than an
        // exception.
        newer[8] = 2;
        NfcTagInfo invalid = NfcTagInfoSerializer.fromByteArray(newer);
        assertEquals(NfcTagInfoState.Invalid, invalid.getState());
        assertEquals(2, invalid.getVersion());

        // A 37-byte user id and a first flag value of 0x100 are rejected, and so is serialising a
        // record built only from a state.
        assertThrows(IllegalArgumentException.class, () -> NfcUserId.create(new byte[37]));
        assertThrows(IllegalArgumentException.class, () -> NfcTagInfoFlags.create(0x100, 0));
        assertThrows(IllegalArgumentException.class,
                () -> NfcTagInfoSerializer.toByteArray(NfcTagInfo.create(NfcTagInfoState.Valid)));
    }

    @Test
    public void parcelRoundTrip() {
        Parcel p = Parcel.obtain();
        p.writeParcelable(TAG, 0);
        p.setDataPosition(0);
        NfcTagInfo back = p.readParcelable(NfcTagInfo.class.getClassLoader());
        p.recycle();
        assertEquals(TAG, back);
        // The second flag argument, 0x34, is returned as the hardware flags.
        assertEquals(0x34, back.getFlags().getHardwareFlags());
        // toString shows the user id but not the trailing bytes 9, 8, 7 as hex.
        assertTrue(TAG.toString().contains(",UserId=user@x,"));
        assertFalse(TAG.toString().contains("090807"));
    }

    @Test
    public void featureNeedsBetaFlagImplementationAndSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Hardware.adoptRoot(Hardware.parseJson("{\"nfc\":{\"$impl\":[\"kansas\",\"android\"]}}"));
        assertTrue(NfcUi.isAndroidNfcAllowed());
        // The implementation list allows android NFC, but the feature also needs the beta flag,
        // and a global nfc_enabled of 0 turns it off again.
        assertFalse(NfcUi.isFeatureAllowed(context));
        Settings.Global.putInt(context.getContentResolver(), "beta_feature_" + NfcUi.BETA_FLAG_NFC_LOGIN, 1);
        assertTrue(NfcUi.isFeatureAllowed(context));
        Settings.Global.putInt(context.getContentResolver(), "nfc_enabled", 0);
        assertFalse(NfcUi.isFeatureAllowed(context));
        Hardware.adoptRoot(Hardware.parseJson("{}"));
        // An empty root lists no implementations, so kansas is not allowed.
        assertFalse(NfcUi.isKansasNfcAllowed());
    }
}
