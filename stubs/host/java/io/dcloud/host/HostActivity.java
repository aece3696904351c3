// Stand-in for the uni-app runtime's host page: the Activity that runs the app's JS, whose Context
// native modules get, and which hands every activity result on to its modules.
package io.dcloud.host;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.feature.uniapp.common.UniModule;

public class HostActivity extends Activity {

    public UniModule module;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
