/*
 * Holds the drop-off row of an order: it shows the amount to collect and a message. Its OK button
 * passes the bound RowObject and the message to DropOffOrderHolderListener.dropOffOrder. initView,
 * called from the constructor, wires the views and the click handler, and bindBidToView fills
 * them.
 */
package com.belbenex.xenhan.adapter.shipperholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.util.OnSingleClickListener;
import com.belbenex.xenhan.util.Utils;

public class DropOffOrderHolder extends RecyclerView.ViewHolder {
    EditText messageInputText;
    TextView valueDropOffText;

    DropOffOrderHolderListener listener;
    Context context;
    RowObject rowObject;

    public DropOffOrderHolder(Context context, View itemView, DropOffOrderHolderListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        initView(itemView);
    }

    public void bindBidToView(RowObject object) {
        this.rowObject = object;
        Object obj = object.getObject();
        if (obj instanceof Order) {
            Order tmpOrder = (Order) obj;
            // The goods value is added to the customer's shipping charge only when it is positive.
            // For example, goods of 200000 with shipping of 30000 show 230000, while goods of 0
            // show just the 30000.
            if (tmpOrder.getGoodAmount() > 0) {
                valueDropOffText.setText(Utils.beautyMoneyFormat(tmpOrder.getGoodAmount() + tmpOrder.getCustomerShip()));    
            } else {
                valueDropOffText.setText(Utils.beautyMoneyFormat(tmpOrder.getCustomerShip()));
            }
            
        }
        // The message is preset with the stock delivered text, so the user can confirm without
        // typing.
        messageInputText.setText(context.getString(R.string.delivered_label));
    }

    public void initView(final View itemView) {
        messageInputText = (EditText) itemView.findViewById(R.id.messageText);
        valueDropOffText = (TextView) itemView.findViewById(R.id.dropOffValText);

        itemView.findViewById(R.id.okBtn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                String messageText = messageInputText.getText().toString().trim();
                // The message is trimmed first, so whitespace alone is rejected with a warning and
                // the listener is not called.
                if (messageText.length() == 0) {
                    Utils.showAlertDialogWithMessage(itemView.getContext(), itemView.getContext().getString(R.string.warning_alert_title), itemView.getContext().getString(R.string.inform_to_delivery_good));
                } else {
                    listener.dropOffOrder(DropOffOrderHolder.this.rowObject, messageText);
                }
            }
        });
    }

    public interface DropOffOrderHolderListener {
        public void dropOffOrder(RowObject object, String messageText);
    }

}
