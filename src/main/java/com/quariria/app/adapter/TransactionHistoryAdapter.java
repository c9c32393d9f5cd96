/*
 * Turns a list of transactions into list rows and shows a details dialog for the row the user
 * taps. Each getView call inflates a fresh row, fills its text from the transaction at that
 * position, and marks any status other than "success" with a failed icon and a different text
 * color. The click listener it attaches captures that transaction, builds a multi-line summary,
 * and passes it to showDetails. Any exception while building a row is printed rather than thrown.
 */
package com.quariria.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.model.Transaction;

import java.util.ArrayList;

public class TransactionHistoryAdapter extends BaseAdapter {

	/**
	 * Groups the row's child views found by id. Each getView call creates a new one, and it is not
	 * stored on the row.
	 */
	static class ViewHolder {
		TextView typeText;
		TextView dateText;
		TextView amountText;
		TextView statusText;
		ImageView statusIcon;
		LinearLayout rowLayout;
	}

	/**
	 * Holds the same list object passed to the constructor, so the count and rows follow later
	 * changes to the caller's list.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	private LayoutInflater inflater;
	private Context context;

	public TransactionHistoryAdapter(ArrayList<Transaction> transactions,
			Context c) {
		this.transactions = transactions;
		this.context = c;
		inflater = LayoutInflater.from(c);

	}

	/**
	 * Shows the given text as the message of a titled dialog. The Ok listener is empty, so
	 * pressing Ok only closes the dialog.
	 */
	private void showDetails(String details) {
		AlertDialog.Builder customDialog = new AlertDialog.Builder(context);
		customDialog.setTitle("Transaction Details");
		customDialog.setMessage(details);
		customDialog
				.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_icon));
		customDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		customDialog.create().show();
	}

	@Override
	public int getCount() {
		// Positions 0 to size-1 are the ones passed to getView.
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		
		try {
		convertView = inflater.inflate(R.layout.trxnhistory, null);
		viewHolder = new ViewHolder();
		viewHolder.typeText = (TextView) convertView
				.findViewById(R.id.transaction_type_tv);
		viewHolder.dateText = (TextView) convertView
				.findViewById(R.id.transaction_date_tv);
		viewHolder.amountText = (TextView) convertView
				.findViewById(R.id.transaction_amount_tv);
		viewHolder.statusText = (TextView) convertView
				.findViewById(R.id.transaction_status_tv);
		viewHolder.statusIcon = (ImageView) convertView
				.findViewById(R.id.trasaction_status_img);
		viewHolder.rowLayout = (LinearLayout) convertView
				.findViewById(R.id.tr_transaction_history);
		final Transaction transaction = transactions.get(position);

		// Selecting the text views lets marquee scrolling run for long text, if the layout enables
		// it.
		viewHolder.typeText.setSelected(true);
		viewHolder.dateText.setSelected(true);
		viewHolder.amountText.setSelected(true);
		viewHolder.statusText.setSelected(true);

		viewHolder.typeText.setText(transaction.getDescription());
		// An amount of 25 is shown as "25 $".
		viewHolder.amountText.setText(transaction.getAmount() + " $");
		viewHolder.dateText.setText(transaction.getDate());
		viewHolder.statusText.setText(transaction.getStatus());

		// The check is exact and case-sensitive, so "Success" also counts as failed. Successful
		// rows keep the layout's own icon and color.
		if (!transaction.getStatus().equals("success")) {
			viewHolder.statusIcon
					.setImageResource(R.drawable.my_profile_mywallet_history_ic_failed);
			viewHolder.statusText.setTextColor(context.getResources()
					.getColor(R.color.list_item_sub_text_color));
		}

		viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A type of exactly "Credit" gives the line "Credit : 25". Any other type,
				// including "credit", gives "Debit : 25".
				String str = 
						"Description : "+transaction.getDescription()+"\n"+
						"Transaction ID : "+transaction.getTransactionId()+"\n"+
						((transaction.getTransactionType().equals("Credit"))?"Credit : "+transaction.getAmount()+"\n":"Debit : "+transaction.getAmount()+"\n")+
						"Reason : "+transaction.getReason()+"\n"+
						"Status : "+transaction.getStatus()+"\n"+
						"Date : "+transaction.getDate()+"\n";
				showDetails(str);
			}
		});

	} catch (Exception e) {ThrowableExtension.printStackTrace(e); }
		
		
		// If inflating throws, the incoming convertView is returned unchanged. If a later step
		// throws, a partly filled new row is returned.
		return convertView;

	}
}
