/*
 * Holds one bid row, where the user enters a message and a phone number and taps the bid button to
 * send them. The click handler checks both fields and stores the phone as the default for later
 * rows. It then passes the bound RowObject to BidOrderHolderListener.bidOrder. bindBidToView must
 * run before any click so that rowObject is set. It also prefills the message and the phone,
 * taking the phone from preferences first and from AppConfig.user second.
 */
package com.belbenex.xenhan.adapter.shipperholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.OnSingleClickListener;
import com.belbenex.xenhan.util.Utils;

public class BidOrderHolder extends RecyclerView.ViewHolder {
    BidOrderHolderListener listener;
    RowObject rowObject;
    TextView messageBidOrderText;
    TextView phoneNumberText;
    Context context;

    AppPreferences kSharedPreferences;

    public BidOrderHolder(Context context, final View itemView, BidOrderHolderListener listener) {
        super(itemView);
        this.context = context;
        // Preferences store the last accepted phone number under KEY_DEFAULT_PHONE, which
        // bindBidToView reads back.
        kSharedPreferences = new AppPreferences(context);

        messageBidOrderText = (EditText) itemView.findViewById(R.id.messageBidOrderText);
        phoneNumberText = (EditText) itemView.findViewById(R.id.phoneNumberText);

        itemView.findViewById(R.id.button_bid_order).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Both fields are re-read from the views and trimmed at click time, so input of
                // only whitespace counts as empty.
                String bidNotiText = ((EditText) itemView.findViewById(R.id.messageBidOrderText)).getText().toString().trim();
                String phoneNumber = ((EditText) itemView.findViewById(R.id.phoneNumberText)).getText().toString().trim();
                if (bidNotiText.length() == 0) {
                    Utils.showAlertDialogWithMessage(itemView.getContext(), itemView.getContext().getString(R.string.warning_alert_title), itemView.getContext().getString(R.string.alert_message_is_too_short));
                } else if (!Utils.isValidPhone(phoneNumber)){
                    Utils.showAlertDialogWithMessage(itemView.getContext(), itemView.getContext().getString(R.string.warning_alert_title), itemView.getContext().getString(R.string.alert_not_correct_phone_number));
                } else {
                    // The number is saved only after both checks pass, so a number rejected by
                    // Utils.isValidPhone never becomes the default.
                    kSharedPreferences.putString(AppConfig.KEY_DEFAULT_PHONE(), phoneNumber);
                    BidOrderHolder.this.listener.bidOrder(BidOrderHolder.this.rowObject, bidNotiText, phoneNumber);
                }
            }
        });
        // The listener is assigned after the click handler is set. This works because the handler
        // reads the field only when a click happens.
        this.listener = listener;
    }

    public void bindBidToView(RowObject object) {
        this.rowObject = object;
        // The message is reset to the stock receive text on every bind, replacing any text left
        // from a previously bound row.
        messageBidOrderText.setText(this.context.getString(R.string.receive_label));
        String defaultPhoneNumber = kSharedPreferences.getString(AppConfig.KEY_DEFAULT_PHONE(), "");
        if (defaultPhoneNumber != null && !defaultPhoneNumber.isEmpty()) {
            ((EditText) itemView.findViewById(R.id.phoneNumberText)).setText(defaultPhoneNumber);
        } else if (AppConfig.user != null && AppConfig.user.getUserPhone() != null && !AppConfig.user.getUserPhone().isEmpty()){
            defaultPhoneNumber = AppConfig.user.getUserPhone();
            phoneNumberText.setText(defaultPhoneNumber);
        }
    }

    /**
     * Hints show only in empty fields, so only empty fields get their hint refreshed from the
     * current language's strings.
     */
    public void refreshWhenLanguageDidChange() {
        if (messageBidOrderText.getText().toString().isEmpty()) {
            messageBidOrderText.setHint(this.context.getString(R.string.noti_bid_order_hint));
        }
        if (phoneNumberText.getText().toString().isEmpty()) {
            phoneNumberText.setHint(this.context.getString(R.string.phone_hint));
        }
    }

    public interface BidOrderHolderListener {
        public void bidOrder(RowObject object, String notificationText, String phoneNumber);
    }
}
