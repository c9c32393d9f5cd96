package com.quariria.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.adapter.TransactionHistoryAdapter;
import com.quariria.app.model.Transaction;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.PreferenceProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The wallet transactions of the user, fetched from walletTransactionsUrl with the same
 * Subscriber/Password body as the wallet balance.
 */
public class TransactionHistoryActivity extends Activity {

    private ListView transactionsList;
    private TextView noTransactionsText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        transactionsList = (ListView) findViewById(R.id.lv_transactions);
        noTransactionsText = (TextView) findViewById(R.id.tv_no_transactions);
        progressBar = (ProgressBar) findViewById(R.id.pb_transactions);
        findViewById(R.id.transactions_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String password = new PreferenceProvider(getApplicationContext()).getString("passwordFromResponse");
        String body = "{\"Subscriber\":\"" + ContactStore.getPhoneNumber().replace("+", "") + "\",\"Password\":" + JSONObject.quote(password) + "}";
        new TransactionsTask(body).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class TransactionsTask extends AsyncTask<Void, Void, Void> {
        private String body;
        String response = "";

        TransactionsTask(String body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = ApiClient.post(AppConfig.walletTransactionsUrl, body);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            ArrayList<Transaction> transactions = new ArrayList<Transaction>();
            try {
                Log.i("TransactionHistory", "response " + response);
                JSONArray rows = new JSONObject(response).getJSONArray("TransactionList");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    transactions.add(new Transaction(row.getString("TransactionId"), row.getString("TransactionType"),
                            row.getString("Description"), row.getString("Amount"), row.getString("Date"),
                            row.getString("Status"), row.optString("Reason")));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            transactionsList.setAdapter(new TransactionHistoryAdapter(transactions, TransactionHistoryActivity.this));
            noTransactionsText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
