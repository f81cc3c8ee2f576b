package com.vc.model;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import com.vc.data.contacts.MyProfile;

/**
 * Supplies the own profile id and an application record over NFC.
 * 
 */
public class NdefMessageCallback implements NfcAdapter.CreateNdefMessageCallback {

    /**
     * The message carries the own profile id as a text record first, then the application record.
     * A null id makes getBytes throw.
     */
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        String text = MyProfile.getMyId();

        NdefRecord recordProfile = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, null, text.getBytes());

        // application record so the receiving device opens this app
        NdefRecord recordApp = NdefRecord.createApplicationRecord(VCEngine.appInfo().getAppCtx()
                .getApplicationContext()
                .getPackageName());
        return new NdefMessage(recordProfile, recordApp);
    }

}
