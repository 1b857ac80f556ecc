/*
 * A RecyclerView row holder that collects a reason for returning an order. Pressing the button
 * sends the trimmed message and the bound row to the listener, or shows a warning dialog when the
 * message is blank. bindBidToView records the row and clears the box, so text typed for an earlier
 * row does not carry over when the holder is recycled.
 */
package com.belbenex.xenhan.adapter.shipperholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.util.OnSingleClickListener;
import com.belbenex.xenhan.util.Utils;

public class ReturnOrderShipperHolder extends RecyclerView.ViewHolder {
    EditText returnMessageText;
    ReturnOrderShipperHolderListener listener;
    RowObject rowObject;


    public ReturnOrderShipperHolder(View itemView, ReturnOrderShipperHolderListener listener) {
        super(itemView);
        this.listener = listener;
        // Uses the cancel-message view ids but shows the return hint.
        returnMessageText = itemView.findViewById(R.id.cancelMessageText);
        returnMessageText.setHint(R.string.return_order_message_hint);

        itemView.findViewById(R.id.cancelOrderButton).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String txt = returnMessageText.getText().toString().trim();
                // Trimming makes a whitespace-only message count as empty, so the listener is not
                // called.
                if (txt.length() == 0) {
                    Utils.showAlertDialogWithMessage(itemView.getContext(), itemView.getContext().getString(R.string.warning_alert_title),
                            itemView.getContext().getString(R.string.alert_return_order_inform));

                } else {
                    listener.onReturn(rowObject, txt);
                }
            }
        });
    }

    /**
     * Must run before the button is pressed, since onReturn passes the stored row.
     */
    public void bindBidToView(RowObject rowObject) {
        this.rowObject = rowObject;
        returnMessageText.setText("");
    }

    public interface ReturnOrderShipperHolderListener {
        void onReturn(RowObject row, String message);
    }
}
