/*
 * Lists recharge plans and runs the purchase and auto-renewal flows behind each row. Tapping a row
 * opens a details dialog and then a confirm dialog. Confirming posts a purchase through
 * PlanPurchaseTask, and a successful response starts BalanceFetchTask, which stores the new
 * balance. The auto-renew checkbox opens a confirmation, then calls AutoRenewTask, which flips the
 * stored "isPlansAutoRenewed" flag on success. The purchase and auto-renew tasks share one
 * progress dialog and its timeout handler, every row's dialog writes the same selectedAmount
 * field, and several steps read and write the shared preference store.
 */
package com.quariria.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.model.Plan;
import com.quariria.app.utils.ApiClient;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each row is built from one Plan at the same position, so getCount and getView both depend on the
 * plans list.
 */
public class PlansViewAdapter extends BaseAdapter {
	private Context context;
	List<Plan> plans = new ArrayList<>();
	private LayoutInflater inflater;
	PreferenceProvider prefs;
	ProgressDialog progressDialog;
	Handler handler = new Handler();
	Runnable timeoutRunnable;
	/**
	 * Time in milliseconds before showProgress's timeout closes the progress dialog; 60000 is one
	 * minute.
	 */
	int timeoutMillis = 60000;
	private String logTag = "PlansViewAdapter";
	/**
	 * Time of the last accepted auto-renew tap, on the elapsedRealtime clock; it starts at 0, so
	 * the first tap always passes the one-second check.
	 */
	private long lastClickTime = 0;
	/**
	 * Amount chosen in the open details dialog, without the "$"; an empty string means nothing has
	 * been picked yet.
	 */
	String selectedAmount = "";
	/**
	 * Cached copy of the "isPlansAutoRenewed" preference; the positive button of the auto-renew
	 * dialog reads it to choose between "yes" and "no".
	 */
	boolean autoRenewed;

	/**
	 * The list is kept as passed in, not copied, so changes to it show up only after the adapter
	 * is notified.
	 */
	public PlansViewAdapter(Context context, List<Plan> products, int slotId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		prefs = new PreferenceProvider(context);
		this.plans = products;
	}

	/**
	 * Fetches a plan's terms text with a GET and, if the status is "success", shows it in an alert
	 * dialog.
	 */
	class TermsFetchTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		private String url;

		TermsFetchTask(String url) {
			this.url = url;

		}

		/**
		 * Runs on a worker thread and only stores the raw body; parsing waits for the UI thread.
		 */
		protected Void fetchTerms(Void... args) {
			this.response = ApiClient.get(this.url);
			return null;
		}

		/**
		 * Both "Status" and "TermsAndConditions" are read before the status test, so if either key
		 * is missing the exception is caught and no dialog appears.
		 */
		protected void showTerms(Void unused) {
			super.onPostExecute(unused);
			try {
				JSONObject jobj = new JSONObject(response);
				String status = jobj.getString("Status");
				final String message = jobj.getString("TermsAndConditions");
				if (status != null) {
					// The match is case-sensitive, unlike the "success" checks in handleResponse
					// and AutoRenewTask.
					if (status.equals(
							"success")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PlansViewAdapter.this.context);
						builder.setTitle("Terms & Conditions");
						builder.setIcon(
								PlansViewAdapter.this.context.getResources().getDrawable(R.drawable.ic_dialog_icon));
						builder.setMessage(message);
						builder.setPositiveButton("OK",
								new Dialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						AlertDialog alert = builder.create();
						// The positive button exists only once the dialog is shown, so it is
						// recoloured in the show listener and not before show().
						alert.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
								b.setTextColor(context.getResources().getColor(R.color.theme_color));
							}
						});
						alert.show();
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Delegates to fetchTerms, just as onPostExecute delegates to showTerms.
		 */
		protected Void doInBackground(Void... unused) {
			return fetchTerms(unused);
		}

		protected void onPostExecute(Void unused) {
			showTerms(unused);
		}
	}

	/**
	 * Runs on the UI thread with a purchase response. A "success" status starts a balance refresh,
	 * and the server's message is toasted whatever the status. If the JSON cannot be parsed, no
	 * toast appears.
	 */
	private void handleResponse(String response) {
		try {

			// The progress dialog and its timeout are cleared before parsing, so they close even
			// when the body is malformed.
			dismissProgress();
			JSONObject jobj = new JSONObject(response);
			String message = jobj.getString("Message");
			String status = jobj.getString("Status");
			if (status.equalsIgnoreCase("success")) {
				// Refresh the stored balance after a successful recharge
				String phNo = ContactStore.getPhoneNumber().replace("+", "");
				String password = prefs.getString("passwordFromResponse");
				// Example: a stored phone number "+123" becomes "123", so the body is
				// {"Subscriber":"123","Password":"<stored password>"}.
				String balanceReqData = "{" + "\"Subscriber\":\"" + phNo + "\"," + "\"Password\":\"" + password + "\""
						+ "}";
				// The refreshed balance is written under the preference key that the confirm
				// dialog reads as the available balance.
				BalanceFetchTask balanceFetchTask = new BalanceFetchTask(
						AppConfig.walletBalanceUrl, balanceReqData,
						this.context.getString(R.string.home_activity_response_balance_key));
				balanceFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Closes the progress dialog and cancels the pending timeout. It is called by the response
	 * handlers and by the timeout itself.
	 */
	public void dismissProgress() {
		try {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (handler != null) {
				handler.removeCallbacks(timeoutRunnable);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Shows a non-cancelable spinner and arms a one-shot timeout. Call it on the UI thread, and
	 * call dismissProgress before showing another, because this replaces both the dialog reference
	 * and the handler.
	 */
	public void showProgress(String message) {
		try {

			this.progressDialog = new ProgressDialog(context);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(message);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setProgress(0);
			this.progressDialog.show();
			// A new handler is created on each call, and dismissProgress removes the callback from
			// whichever handler is current.
			handler = new Handler();
			// Closes the progress dialog if the request takes too long
			timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					// The repost made here is removed at once by dismissProgress on the next line,
					// so the timeout dismisses the dialog and toasts only once.
					handler.postDelayed(this, timeoutMillis);
					dismissProgress();
					Toast.makeText(context, context.getString(R.string.request_timeout), Toast.LENGTH_SHORT).show();

				}
			};
			handler.postDelayed(timeoutRunnable, timeoutMillis);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// The recycled convertView is ignored, so each row gets its own holder and listeners.
			convertView = inflater.inflate(R.layout.plans_view, null);

			PlanViewHolder viewHolder = new PlanViewHolder();
			viewHolder.title = ((TextView) convertView.findViewById(R.id.plan_title));
			viewHolder.amountLayout = ((LinearLayout) convertView.findViewById(R.id.ll_plan_amount));

			viewHolder.itemLayout = ((LinearLayout) convertView.findViewById(R.id.ll_subscribe_package_item));
			viewHolder.description = ((TextView) convertView.findViewById(R.id.tv_plan_desc));
			viewHolder.amountButton = ((Button) convertView.findViewById(R.id.btn_plan_amount));
			viewHolder.autoRenewCheck = ((CheckBox) convertView.findViewById(R.id.enable_disable_auto_renew));
			convertView.setTag(viewHolder);

			final Plan plan = plans.get(position);

			final String planName = plan.getName();
			String planAmounts = plan.getAmount();
			final String description = plan.getDescription();

			// Pay-as-you-go rows show the auto-renew checkbox, and other rows show the amount
			// button; each starts hidden or shown as set in the layout.
			if (planName.contains("Pay as You Go")) {
				viewHolder.autoRenewCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.amountButton.setVisibility(View.VISIBLE);

			}

			// Every row's checkbox shows the one global flag, so all pay-as-you-go rows agree.
			autoRenewed = prefs.getBoolean("isPlansAutoRenewed");
			if (autoRenewed) {
				viewHolder.autoRenewCheck.setChecked(true);
			} else {
				viewHolder.autoRenewCheck.setChecked(false);

			}
			if (planName.contains("")) {
				viewHolder.title.setText(planName);
			}
			// Example: an amount of "10" is shown as "10$".
			viewHolder.amountButton.setText(planAmounts + "$");
			if (description == null || description.isEmpty()) {
				viewHolder.description.setVisibility(View.GONE);
			} else {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.description.setText(description);
			}
			// A final copy so the anonymous listeners below can reach this row's views.
			final PlanViewHolder holder = viewHolder;
			viewHolder.autoRenewCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignore repeated taps within one second
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					// Example: a tap at 5000 ms sets this, and a second tap at 5600 ms returns
					// early because 600 is below 1000.
					lastClickTime = SystemClock.elapsedRealtime();
					// Read again at tap time, so the dialog offers to deactivate when the flag is
					// on and to activate when it is off.
					autoRenewed = prefs.getBoolean("isPlansAutoRenewed");
					String message = "";
					String button = "";
					if (autoRenewed) {
						message = context.getString(R.string.deactivate_message);
						button = "DEACTIVATE";
					} else {
						message = context.getString(R.string.activate_message);
						button = "ACTIVATE";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PlansViewAdapter.this.context);
					builder.setTitle("Auto Recharge");
					builder.setMessage(message);
					builder.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_icon));
					// A CheckBox toggles itself when tapped, before the dialog opens; syncing from
					// the preference on dismiss undoes that toggle if the user cancels or the
					// request fails.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(prefs.getBoolean("isPlansAutoRenewed"))
							{
								holder.autoRenewCheck.setChecked(true);
							}
							else {
								holder.autoRenewCheck.setChecked(false);

							}

						}
					});
					builder.setPositiveButton(button,
							new Dialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// The template's "subId" is replaced by the phone number
									// without "+", and below "userSelection" becomes "no" when
									// switching off or "yes" when switching on.
									String autoRenewUrl = AppConfig.directGoEnableUrl.replace("subId",ContactStore.getPhoneNumber().replace("+",""));
									if (autoRenewed) {
										autoRenewUrl = autoRenewUrl.replace("userSelection", "no");

										AutoRenewTask autoRenewTask = new AutoRenewTask(autoRenewUrl, "Disabling AutoRenewal Please wait..", holder);
										autoRenewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										autoRenewUrl = autoRenewUrl.replace("userSelection", "yes");
										AutoRenewTask autoRenewTask = new AutoRenewTask(autoRenewUrl, "Enabling AutoRenewal Please wait..", holder);
										autoRenewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}

								}

							});
					builder.setNegativeButton("CANCEL",
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				}
			});
			viewHolder.amountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The amount button and the row open the same details dialog.
					holder.itemLayout.performClick();
				}
			});

			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.plan_details_dialog);
					// setting dialog transparent on all its sides
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wlp = window.getAttributes();

					// Displays the dialog on the bottom of the screen
					wlp.gravity = Gravity.BOTTOM;
					wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
					wlp.windowAnimations = R.style.DialogAnimation;
					window.setAttributes(wlp);
					// Adjusting the size of the dialog
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					// Cleared on every open, so a pay-as-you-go purchase needs a fresh chip tap,
					// while other plans preset it below.
					selectedAmount = "";
					final Button btnPurchasePlan = (Button) dialog.findViewById(R.id.iv_select_plan);
					final TextView tvValidity = (TextView) dialog.findViewById(R.id.plan_validity_tv);
					final TextView tvTalkTimeValue = (TextView) dialog.findViewById(R.id.plan_talk_time_value_tv);
					final TextView tvAmount = (TextView) dialog.findViewById(R.id.plan_amount_tv);
					final TextView tvPlanTitle = (TextView) dialog.findViewById(R.id.plan_title);
					final LinearLayout amountChipsLayout = (LinearLayout) dialog.findViewById(R.id.multiple_plans_layout);
					final TextView tvAutoRenewHelpText = (TextView) dialog.findViewById(R.id.tv_auto_renew_help_text);
					final TextView tvTallTimeHelpText = (TextView) dialog.findViewById(R.id.offer_talk_time_help_tv);
					tvAmount.setVisibility(View.GONE);
					final CheckBox terms = (CheckBox) dialog.findViewById(R.id.terms_and_conditions);
					final Switch autoRenewToggle = (Switch) dialog.findViewById(R.id.auto_renew_toggle);
					final List<String> amounts = new ArrayList<>();
					final List<TextView> tvValues = new ArrayList<>();

					// Pay-as-you-go hides terms, auto-renew and talk-time views, and builds one
					// tappable chip for each comma-separated amount.
					if (planName.contains("Pay as You Go")) {
						terms.setVisibility(View.GONE);
						autoRenewToggle.setVisibility(View.GONE);
						tvAutoRenewHelpText.setVisibility(View.GONE);
						tvTallTimeHelpText.setVisibility(View.GONE);
						tvTalkTimeValue.setVisibility(View.GONE);
						// Example: "10,20,50" becomes three chips, "10$", "20$" and "50$"; a value
						// with no comma gives one chip.
						if (planAmounts.contains(",")) {
							String[] split = planAmounts.split(",");
							for (int i = 0; i < split.length; i++) {
								amounts.add(split[i]);
							}
						} else {
							amounts.add(planAmounts);
						}
						for (int i = 0; i < amounts.size(); i++) {
							final TextView tvValue = new TextView(context);
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							ll.rightMargin = (int) context.getResources()
									.getDimension(R.dimen._5dp);
							tvValue.setLayoutParams(ll);
							int padding = (int) context.getResources()
									.getDimension(R.dimen._7dp);
							tvValue.setPadding(padding, padding, padding, padding);
							tvValue.setGravity(Gravity.CENTER);
							tvValue.setText(amounts.get(i) + "$");
							tvValue.setTextSize(context.getResources()
									.getDimension(R.dimen.text_6sp));
							tvValue.setTextColor(context.getResources().getColor(
									R.color.list_item_text_color));
							tvValue.setBackground(
									context.getResources().getDrawable(R.drawable.paypal_values_bg));
							amountChipsLayout.addView(tvValue);
							tvValues.add(tvValue);
							// The loop index is frozen for the click listener, which then marks
							// only this chip as selected.
							final int index = i;

							tvValue.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tvValue.setSelected(true);
									// Example: a chip " 20$" from "10, 20" is trimmed to "20$" and
									// stored as "20".
									selectedAmount = tvValue.getText().toString().trim().replace("$", "");
									for (int k = 0; k < tvValues.size(); k++) {
										if (k != index) {
											tvValues.get(k).setSelected(false);
										} else {
											tvValues.get(k).setSelected(true);
										}
									}
								}
							});
						}
					} else {
						// Fixed-price plans have their amount preselected, so the purchase check
						// below passes without a chip.
						selectedAmount = plan.getAmount();
						tvAmount.setVisibility(View.VISIBLE);
						amountChipsLayout.setVisibility(View.GONE);
						tvAmount.setText(plan.getAmount() + " $");
					}
					// Example: "N/A" is shown as is, and "30" is shown as "30 Days".
					if (plan.getValidity().equalsIgnoreCase("n/a")) {
						tvValidity.setText(plan.getValidity());
					} else {
						tvValidity.setText(plan.getValidity() + " Days");
					}
					tvTalkTimeValue.setText(plan.getAmount() + " $");
					tvPlanTitle.setText(plan.getName());
					terms.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
															 boolean isChecked) {
									// Only checking fetches and shows the terms; unchecking does
									// nothing.
									if (isChecked) {
										String url = AppConfig.planDetailsUrl;
										// The "pID" placeholder in the details URL is replaced by
										// this plan's id.
										url = url.replace("pID", plan.getPlanId());
										TermsFetchTask task = new TermsFetchTask(url);
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}

								}
							});

					btnPurchasePlan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Terms acceptance is enforced only where the checkbox is visible, so
							// pay-as-you-go skips it.
							if (terms.getVisibility() == View.VISIBLE) {
								if (!terms.isChecked()) {
									Toast.makeText(context,
											"Please accept Terms & Conditions to recharge plan",
											Toast.LENGTH_LONG)
											.show();
									return;
								}
							}
							if (selectedAmount.equals("")) {
								Toast.makeText(context,
										"Please select Amount to recharge plan",
										Toast.LENGTH_LONG).show();
								return;
							}
							// Dismisses the details dialog; the local declared on the next line,
							// with the same name, is the confirm dialog.
							dialog.dismiss();
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCancelable(true);
							dialog.setContentView(R.layout.plan_details_confirm_dialog);
							// setting dialog transparent on all its sides
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
							Window window = dialog.getWindow();
							WindowManager.LayoutParams wlp = window.getAttributes();

							// Displays the dialog on the bottom of the screen
							wlp.gravity = Gravity.BOTTOM;
							wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
							wlp.windowAnimations = R.style.DialogAnimation;
							window.setAttributes(wlp);
							// Adjusting the size of the dialog
							dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
									WindowManager.LayoutParams.WRAP_CONTENT);
							final Button btnConfirmPlan = (Button) dialog.findViewById(R.id.iv_confirm_plan);
							final TextView tvAvailBalance = (TextView) dialog.findViewById(R.id.balance_tv);
							final TextView tvAmount = (TextView) dialog.findViewById(R.id.plan_amount_tv);
							final TextView tvPlanTitle = (TextView) dialog.findViewById(R.id.plan_titile_tv);
							tvAmount.setText(selectedAmount + " $");
							tvPlanTitle.setText(plan.getName());
							PreferenceProvider prefs = new PreferenceProvider(PlansViewAdapter.this.context);
							// Shows the balance that the last BalanceFetchTask stored, with " $"
							// added.
							tvAvailBalance.setText(prefs.getString(PlansViewAdapter.this.context.getString(R.string.bal_trans_pref_avail_message))+" $");
							btnConfirmPlan.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Without a network, a toast is shown and no task runs; the
									// confirm dialog is already gone either way.
									if (!AppUtils.isNetworkAvailable(context)) {
										Toast.makeText(context,
												context.getString(R.string.internet_error), Toast.LENGTH_LONG).show();
									} else {
										try {
											String url = AppConfig.rechargePlanUrl;
											String phNo = ContactStore.getPhoneNumber();
											PreferenceProvider prefs = new PreferenceProvider(PlansViewAdapter.this.context);
											String password = prefs.getString(
													"passwordFromResponse");
											// Pay-as-you-go uses the stored global flag, and other
											// plans use the toggle in the details dialog.
											String autoRenewStatus = "no";
											if (planName.contains("Pay as You Go")) {
												autoRenewStatus = PlansViewAdapter.this.prefs.getBoolean("isPlansAutoRenewed")?"yes":"no";
											} else {
												if (autoRenewToggle.isChecked()) {
													autoRenewStatus = "yes";
												} else {
													autoRenewStatus = "no";
												}
											}
											phNo = phNo.replace("+", "");
											// The plan purchase body carries the plan id and the
											// auto-renew choice.
											String requestData = "{" + "\"OpCode\":\"220518\"" + "," + "\"Subscriber\":\""
													+ phNo + "\",\"Password\":\"" + password + "\"" + ","
													+ "\"PlanId\":\"" + plan.getPlanId() + "\"" +
													",\"IsAutoRenewal\":\"" + autoRenewStatus + "\""
													+ "}";

											// Pay-as-you-go switches to the top-up URL, with a
											// body that has Amount in place of PlanId and
											// IsAutoRenewal.
											if (planName.contains("Pay as You Go")) {
												url = AppConfig.rechargeTopupUrl;
												requestData = "{" + "\"OpCode\":\"220518\"" + "," + "\"Subscriber\":\""
														+ phNo + "\",\"Password\":\"" + password + "\"" + ","
														+ "\"Amount\":\"" + selectedAmount + "\""
														+ "}";
											}
											PlanPurchaseTask planPurchaseTask = new PlanPurchaseTask(url, requestData);
											planPurchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} catch (Exception e) {
											ThrowableExtension.printStackTrace(e);
										}
									}
								}
							});
							dialog.show();
						}
					});
					dialog.show();
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return convertView;
	}

	/**
	 * Posts a purchase body behind the shared progress dialog, then passes the raw response to
	 * handleResponse on the UI thread.
	 */
	class PlanPurchaseTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		String body = null;
		private String url;

		PlanPurchaseTask(String url, String body) {
			this.url = url;
			this.body = body;
		}

		/**
		 * Runs on a worker thread; the response is kept in a field for the UI-thread step.
		 */
		protected Void sendData(Void... args) {
			response = ApiClient.post(this.url, this.body);
			return null;
		}

		protected void handlePostData(Void unused) {
			super.onPostExecute(unused);
			handleResponse(this.response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(context.getString(R.string.bal_trans_wait_message));
		}

		protected Void doInBackground(Void... unused) {
			return sendData(unused);
		}

		protected void onPostExecute(Void unused) {
			handlePostData(unused);
		}
	}

	/**
	 * Posts the balance request and stores the returned balance in preferences. The key argument
	 * is stored but not read.
	 */
	class BalanceFetchTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		String body = "",key="";
		private String url;

		BalanceFetchTask(String url, String body,String key) {
			this.url = url;
			this.body = body;
			this.key = key;
		}

		protected Void sendData(Void... args) {
			response = ApiClient.post(this.url, this.body);
			return null;
		}

		protected void handlePostData(Void unused) {
			super.onPostExecute(unused);
			try {
				Log.i(logTag,"balance response "+response);
				JSONObject rsp = new JSONObject(response);
				String bal = rsp.getString("Balance");
				String status = rsp.getString("Status");
				// A "failure" status stores "0"; for example {"Status":"failure","Balance":"12"}
				// saves "0". This compare is case-sensitive.
				if (status.equals("failure")) {
					bal = "0";
				}
				Log.i(logTag,"Balance "+bal);
				// Writes only after both keys parse, so a malformed response leaves the old
				// balance.
				prefs.putString(context.getString(R.string.bal_trans_pref_avail_message),bal);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... unused) {
			return sendData(unused);
		}

		protected void onPostExecute(Void unused) {
			handlePostData(unused);
		}
	}

	/**
	 * Sends the GET that switches auto-renewal, and on "success" flips the stored flag and the
	 * row's checkbox.
	 */
	class AutoRenewTask extends AsyncTask<Void, Void, Void> {
		String response = "";
		private String url;
		String waitMessage = "";
		PlanViewHolder holder;

		AutoRenewTask(String url, String waitMessage, PlanViewHolder holder) {
			this.url = url;
			this.waitMessage = waitMessage;
			this.holder = holder;
		}

		protected Void sendData(Void... args) {
			Log.i(logTag, "AutoRenew request " + this.url);
			this.response = ApiClient.get(this.url);
			return null;
		}

		protected void onPostData(Void unused) {
			super.onPostExecute(unused);
			try {
				// Progress is cleared before parsing, so a malformed body still closes the
				// spinner.
				dismissProgress();
				Log.i(logTag, "AutoRenew resposne " + response);
				JSONObject jobj = new JSONObject(this.response);
				if (jobj != null) {
					String status = jobj.getString("Status");
					String message = jobj.getString("Message");
					// The flag is flipped from its current value rather than from the URL's
					// choice, so it assumes no other change has happened meanwhile.
					if (status.equalsIgnoreCase("success")) {
						if (prefs.getBoolean("isPlansAutoRenewed")) {
							prefs.putBoolean("isPlansAutoRenewed", false);
							holder.autoRenewCheck.setChecked(false);
						} else {
							prefs.putBoolean("isPlansAutoRenewed", true);
							holder.autoRenewCheck.setChecked(true);
						}
					}
					Toast.makeText(PlansViewAdapter.this.context,
							message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The message passed in names the direction, enabling or disabling.
			showProgress(waitMessage);
		}

		protected Void doInBackground(Void... unused) {
			return sendData(unused);
		}

		protected void onPostExecute(Void unused) {
			onPostData(unused);
		}
	}

	/**
	 * Row views looked up once in getView, for its listeners and for AutoRenewTask to update the
	 * checkbox.
	 */
	static class PlanViewHolder {
		TextView title;
		TextView description;
		LinearLayout itemLayout;
		LinearLayout amountLayout;
		Button amountButton;
		CheckBox autoRenewCheck;
	}
}
