/*
 * Shows the subscription plans for the current phone number. onCreate wires up the views and the
 * back button, builds the request URL from the stored number and starts a background fetch. The
 * fetch task keeps the raw response in a field, then hands it to populatePlans on the UI thread.
 * populatePlans parses the JSON into Plan objects, binds them to the list and hides the progress
 * bar, or shows the no-plans text if parsing fails.
 */
package com.quariria.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.quariria.app.R;
import com.quariria.app.adapter.PlansViewAdapter;
import com.quariria.app.model.Plan;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.ApiClient;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanActivity extends AppCompatActivity{
    /**
     * Entries are only ever appended here and never cleared, so a second call to populatePlans
     * would add duplicates to the list.
     */
    List<Plan> plans = new ArrayList<Plan>();
    private ListView plansList;
    private ImageView backButton;
    private TextView noPlansText;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        backButton = (ImageView) findViewById(R.id.plan_back_button);
        noPlansText = (TextView) findViewById(R.id.tv_no_plans);
        noPlansText.setVisibility(View.GONE);
        plansList = (ListView) findViewById(R.id.lv_plans);
        progressBar = (ProgressBar)findViewById(R.id.pb_plans_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String subId = ContactStore.getPhoneNumber();
        // The "subID" placeholder in the configured URL becomes the phone number, and the next
        // replace then strips every '+' anywhere in the URL.
        String viewPlanUrl = AppConfig.viewPlansUrl.replace("subID",subId);
        // the subscriber id is sent without the leading '+'
        viewPlanUrl = viewPlanUrl.replace("+", "");
        // The thread-pool executor lets this fetch run alongside other tasks instead of waiting in
        // the default serial queue.
        new PlanFetchTask(viewPlanUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class PlanFetchTask extends AsyncTask<Void, Void, Void> {


        /**
         * If this stays empty, the JSONObject constructor in populatePlans throws and the catch
         * branch shows the no-plans text.
         */
        String response = "";
        private String url;

        PlanFetchTask(String url){
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressBar!=null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This runs off the UI thread, and the field is read only in onPostExecute, which the
            // framework calls afterwards on the UI thread.
            response = ApiClient.fetch(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            populatePlans(response);

        }

    }

    private void populatePlans(String result){

        try {
            Log.i("PlanActivity","response for plans "+result);
            JSONObject jObj = new JSONObject(result);
            // The response must be an object holding a "PlanList" array; a missing key throws and
            // ends in the catch branch.
            JSONArray plansArray = jObj.getJSONArray("PlanList");

            if(plansArray.length() > 0)
                noPlansText.setVisibility(View.GONE);
            else
                noPlansText.setVisibility(View.VISIBLE);

            for(int i = 0; i<plansArray.length(); i++){
                Plan plan = new Plan();

                // getString throws when a key is absent, so one incomplete entry sends the whole
                // parse to the catch branch and no plans are shown.
                String planId = plansArray.getJSONObject(i).getString("PlanId");
                String packageName= plansArray.getJSONObject(i).getString("PackageName");
                String description = plansArray.getJSONObject(i).getString("Description");
                String price= plansArray.getJSONObject(i).getString("Amount");
                String serviceDuration= plansArray.getJSONObject(i).getString("ServiceDuration");

                planId = planId != null ? planId : "";
                packageName = packageName != null ? packageName : "";
                description = description != null ? description : "";
                price = price != null ? price : "";
                serviceDuration = serviceDuration != null ? serviceDuration : "";

                plan.setPlanId(planId);
                plan.setPackageName(packageName);
                plan.setDescription(description);
                plan.setAmount(price);
                plan.setServiceDuration(serviceDuration);

                plans.add(plan);
            }

            PlansViewAdapter adapter = new PlansViewAdapter(this,plans,0);

            if(plansList != null)
                plansList.setAdapter(adapter);
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }
        catch (Exception e){
            // Any failure leaves the list unbound, hides the spinner and shows the no-plans
            // message.
            ThrowableExtension.printStackTrace(e);
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
            noPlansText.setVisibility(View.VISIBLE);
        }
    }
}
