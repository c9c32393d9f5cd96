package com.quariria.app.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ca.calls.CallDataBridge;
import com.quariria.app.R;
import com.quariria.app.adapter.PromotionsAdapter;

/**
 * The promotional messages the SDK stored, newest first. A tap marks a message read, which
 * greys it out.
 */
public class ViewMyPromotionsActivity extends Activity {

    private PromotionsAdapter adapter;
    private final CallDataBridge promotions = new CallDataBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_my_promotions);
        ListView promotionsList = (ListView) findViewById(R.id.lv_promotions);
        promotionsList.setEmptyView(findViewById(R.id.tv_no_promotions));
        adapter = new PromotionsAdapter(this, promotions.queryPromotions(), 0);
        promotionsList.setAdapter(adapter);
        promotionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CallDataBridge.updatePromotionField(String.valueOf(id), "promotionalmessageread", "1");
                adapter.changeCursor(promotions.queryPromotions());
            }
        });
        findViewById(R.id.promotions_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // closes the cursor
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
