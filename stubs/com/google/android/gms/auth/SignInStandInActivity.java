// Stand-in for Google sign-in, a sign-in service that is not rebuilt here: its sign-in screen
// answers every request at once with the device's Google account (the first account of type
// com.google in the AccountManager, its name under AccountManager.KEY_ACCOUNT_NAME), or with no
// account (RESULT_CANCELED and no data) when the device has none.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
