package com.quariria.app.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quariria.app.R;
import com.quariria.app.utils.AppUtils;

/**
 * Receives the SDK's broadcast of a promotional message not yet shown (extras
 * "promotionalmessageid", "promotionalmessagetype", "promotionalmessagemessage", ...) and
 * notifies; tapping opens the promotions through the home screen.
 */
public class PromotionalMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("promotionalmessageid");
        String message = intent.getStringExtra("promotionalmessagemessage");
        if (message == null || message.isEmpty()) {
            return;
        }
        AppUtils.sendNotification(context.getString(R.string.u1_promotion_title), message, "",
                "PromotionalNotification", id == null ? 0 : id.hashCode(), context);
    }
}
