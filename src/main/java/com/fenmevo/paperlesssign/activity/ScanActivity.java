/*
 * Opens a capture screen that uses a custom layout and decodes only QR code formats, beeping and
 * vibrating on each result.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.customer.zxing.CaptureActivity;
import com.fenmevo.paperlesssign.customer.zxing.DecodeFormatManager;

public class ScanActivity extends CaptureActivity {

    /**
     * The scan result comes back to the caller in onActivityResult under requestCode.
     */
    public static void toScan(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    public int getLayoutId() {
        return R.layout.azt_custom_capture_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decode formats and feedback are set after super.onCreate, so the capture helper is
        // set up first.
        getCaptureHelper().decodeFormats(DecodeFormatManager.QR_CODE_FORMATS).playBeep(true).vibrate(true);
    }
}
