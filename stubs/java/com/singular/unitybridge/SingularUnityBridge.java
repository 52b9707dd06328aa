/* Stand-in for the Singular attribution SDK's Unity bridge (an attribution service, not served): it keeps the last intent. */
package com.singular.unitybridge;

import android.content.Intent;

public class SingularUnityBridge {
    public static Intent lastIntent;

    public static void onNewIntent(Intent intent) {
        lastIntent = intent;
    }
}
