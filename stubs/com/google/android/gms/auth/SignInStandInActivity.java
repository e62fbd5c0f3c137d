// Stand-in for Google sign-in, a sign-in service that is not rebuilt here: its sign-in screen
// answers every request at once with no account (RESULT_CANCELED and no data).
package com.google.android.gms.auth;

import android.app.Activity;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
