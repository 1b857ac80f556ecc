/*
 * Collects a required cancellation reason for the bound order row. The cancel button trims the
 * input and shows an alert when nothing is left. Otherwise it passes the reason and the row stored
 * by bindBidToView to the listener. refreshWhenLanguageDidChange uses the context stored at bind
 * time, so it needs a prior bind.
 */
package com.belbenex.xenhan.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.util.Utils;

public class CancelOrderHolder extends RecyclerView.ViewHolder{

	EditText messageInputText;
	RowObject rowObject;
	CancelOrderHolderListener listener;
	Context mContext;

	public CancelOrderHolder(View itemView, CancelOrderHolderListener listener){
		super(itemView);

		this.listener = listener;
		messageInputText = (EditText) itemView.findViewById(R.id.cancelMessageText);

		itemView.findViewById(R.id.cancelOrderButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String reason = messageInputText.getText().toString().trim();
				// Input made only of whitespace trims to empty and gets the alert instead of a
				// callback.
				if (reason.length() == 0) {
					Utils.showAlertDialogWithMessage(itemView.getContext(), null, itemView.getContext().getString(R.string.cancel_order_alert));

				}else {
					listener.onCancelOrder(rowObject, reason);
				}
			}
		});
	}

	public void bindBidToView( Context mContext, RowObject rowObject){
		this.mContext = mContext;
		this.rowObject = rowObject;
		// Clears the field on every bind so a recycled holder does not carry another row's reason.
		messageInputText.setText("");
	}
	public void refreshWhenLanguageDidChange(){
		// The hint only shows on an empty field, so it is reapplied only then, picking up the new
		// language's string.
		if (messageInputText.getText().toString().isEmpty()){
			messageInputText.setHint(mContext.getString(R.string.reason_to_cancel_order));
		}
	}

	public interface CancelOrderHolderListener {
		void onCancelOrder( RowObject rowObject, String message);
	}
}
