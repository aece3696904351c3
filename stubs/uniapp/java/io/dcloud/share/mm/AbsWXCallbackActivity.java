// Stand-in for the uni-app (DCloud) runtime's WeChat callback activity. WeChat starts the app's
// wxapi.WXEntryActivity with its answer in the intent; the runtime's base class hands that answer
// on and closes. Here the answer is only logged, as no WeChat SDK is present.
package io.dcloud.share.mm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class AbsWXCallbackActivity extends AppCompatActivity {

    private static final String TAG = "WXCallback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        finish();
    }

    protected void handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Log.i(TAG, "WeChat callback: action=" + (intent == null ? null : intent.getAction())
                + ", extras=" + (extras == null ? "{}" : extras.keySet()));
    }
}
