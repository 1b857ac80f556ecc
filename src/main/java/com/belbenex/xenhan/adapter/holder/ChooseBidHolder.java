/*
 * Asks for a message before a bid is chosen for the bound row. The OK button trims the input and
 * shows an alert when it is empty. Otherwise it passes the message and the row stored by
 * bindBidToView to ChooseBidHolderListener.
 */
package com.belbenex.xenhan.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.util.Utils;

public class ChooseBidHolder extends RecyclerView.ViewHolder{
	EditText messageInputText;
	RowObject rowObject;
	ChooseBidHolderListener listener;
	Context mContext;
	public ChooseBidHolder(View itemView, ChooseBidHolderListener listener){
		super(itemView);

		this.listener = listener;

		messageInputText = (EditText) itemView.findViewById(R.id.inputText);

		itemView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String message = messageInputText.getText().toString().trim();
				if (message.length() == 0) {
					Utils.showAlertDialogWithMessage(itemView.getContext(), null, itemView.getContext().getString(R.string.alert_message_choose_ship));

				}else {
					listener.onChooseBid(rowObject, message);
				}
			}
		});
	}

	/**
	 * Every bind replaces the row and empties the input, so a recycled holder starts blank for its
	 * new row.
	 */
	public void bindBidToView(Context mContext, RowObject rowObject){
		this.rowObject = rowObject;
		this.mContext = mContext;
		messageInputText.setText("");
	}

	public interface ChooseBidHolderListener {
		void onChooseBid( RowObject rowObject, String message);
	}
}
