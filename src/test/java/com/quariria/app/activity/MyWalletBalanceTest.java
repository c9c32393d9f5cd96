package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OperatorApiStandIn;
import testsupport.Backend;

/** After login the home screen fetches the wallet balance from the operator API; the wallet shows it. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletBalanceTest {

    private static final String NUMBER = "+15550210001";
    private OperatorApiStandIn api;

    @After
    public void stopApi() {
        if (api != null)
            api.stop();
    }

    @Test
    public void walletShowsTheBalanceTheApiReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api = new OperatorApiStandIn(0);
        api.pointAppAt();
        api.addUser(NUMBER, "api-pw");
        api.setBalance(NUMBER, "12.5");
        Backend.signIn(NUMBER, "sdk-pw");
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        PreferenceProvider prefs = new PreferenceProvider(app);
        Backend.await("wallet balance", 10000,
                () -> "12.50".equals(prefs.getString(app.getString(R.string.bal_trans_pref_avail_message))));
        assertEquals(app.getString(R.string.registered), HomeScreenActivity.registrationStatus);

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertEquals("12.50 $", ((TextView) wallet.findViewById(R.id.balance_tv)).getText().toString());
    }
}
