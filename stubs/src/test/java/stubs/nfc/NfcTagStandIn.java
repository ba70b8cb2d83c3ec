package stubs.nfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * STAND-IN for the device's NFC controller and a tag held to it: the NFC service hands a discovered NDEF tag to the
 * activity that enabled foreground dispatch by sending that activity's PendingIntent filled in with the tag
 * (ACTION_NDEF_DISCOVERED, EXTRA_TAG, EXTRA_ID, EXTRA_NDEF_MESSAGES). Robolectric's NFC adapter keeps the dispatch
 * registration; this class does the service's part with the tag a test gives.
 */
public final class NfcTagStandIn {

    private static final int TECH_NFC_A = 1;
    private static final int TECH_NDEF = 6;

    private NfcTagStandIn() {
    }

    /** The device has NFC hardware (NfcAdapter.getDefaultAdapter answers an adapter). */
    public static void install(Context context) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /**
     * Holds a tag with that id and NDEF message to the device.
     * @return false when no activity reads tags (foreground dispatch not enabled), as a tag then reaches no reader
     */
    public static boolean touch(Context context, byte[] id, NdefMessage message) throws Exception {
        ShadowNfcAdapter nfc = Shadow.extract(NfcAdapter.getDefaultAdapter(context));
        PendingIntent dispatch = nfc.getIntent();
        if (dispatch == null || nfc.getEnabledActivity() == null) return false;
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_TAG, tag(id));
        tag.putExtra(NfcAdapter.EXTRA_ID, id);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        dispatch.send(context, 0, tag);
        return true;
    }

    /** A tag as the NFC service builds it: NFC-A with NDEF. */
    private static Tag tag(byte[] id) throws Exception {
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{TECH_NFC_A, TECH_NDEF}, new Bundle[]{new Bundle(), new Bundle()}, 1L);
    }
}
