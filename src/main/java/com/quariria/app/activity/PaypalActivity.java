package com.quariria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariria.app.R;

/**
 * Stands in for the PayPal payment of MyWalletActivity (request 2, extra "paypalAmount"). There is
 * no PayPal here, so a payment is never made: Pay returns RESULT_OK with "paypalReturnData"
 * saying that the amount was not paid, which MyWalletActivity shows. Back cancels.
 */
public class PaypalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        final String amount = getIntent().getStringExtra("paypalAmount");
        ((TextView) findViewById(R.id.tv_paypal_amount)).setText(getString(R.string.u3_paypal_amount, amount));
        findViewById(R.id.btn_paypal_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("paypalReturnData", getString(R.string.u3_paypal_not_paid, amount));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
