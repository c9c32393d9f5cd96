package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.Backend;
import testsupport.OperatorApi;

/** The plans screen lists the plans the operator API serves. */
@RunWith(RobolectricTestRunner.class)
public class PlanListTest {

    private static final String NUMBER = "+15550210004";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final OperatorApi api = OperatorApi.start();

    @Before
    public void signedUp() {
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
    }

    @Test
    public void planListShowsTheApisPlans() throws Exception {
        // opened from the wallet's plans row
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wallet.findViewById(R.id.plan_layout).performClick();
        Intent started = shadowOf(wallet).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), started.getComponent().getClassName());
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class, started).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_plans);
        Backend.await("plan list", 10000, () -> list.getAdapter() != null);
        ListAdapter plans = list.getAdapter();
        assertEquals(2, plans.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_plans).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_plans_view).getVisibility());

        View payg = plans.getView(0, null, list);
        assertEquals("Pay as You Go", ((TextView) payg.findViewById(R.id.plan_title)).getText().toString());
        assertEquals(View.VISIBLE, payg.findViewById(R.id.enable_disable_auto_renew).getVisibility());
        View monthly = plans.getView(1, null, list);
        assertEquals("Monthly Pack", ((TextView) monthly.findViewById(R.id.plan_title)).getText().toString());
        assertEquals("Calls to any number for a month", ((TextView) monthly.findViewById(R.id.tv_plan_desc)).getText().toString());
        assertEquals("10$", ((TextView) monthly.findViewById(R.id.btn_plan_amount)).getText().toString());
        assertEquals(View.VISIBLE, monthly.findViewById(R.id.btn_plan_amount).getVisibility());
    }

    @Test
    public void unreachableApiShowsNoPlans() throws Exception {
        api.stop();

        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class).setup().get();
        Backend.await("no plans text", 10000,
                () -> screen.findViewById(R.id.tv_no_plans).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.pb_plans_view).getVisibility());
    }
}
