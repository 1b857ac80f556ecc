/*
 * A RecyclerView row holder in which a shipper enters a goods amount and a ship fee, then drags a
 * seek bar to split the fee between merchant and customer. Both text watchers and the seek bar
 * listener call updatePaymentInfo, which re-reads the fields, fits the seek bar range to the fee
 * and redraws the merchant share, customer share and shipper payment. bindBidToView must run
 * before the OK button is used, because it stores the row that onPickUp hands back. On OK the same
 * split is worked out again, with the customer share floored at zero, and passed to the listener.
 */
package com.belbenex.xenhan.adapter.shipperholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.RowObject;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.util.MoneyInputFilter;
import com.belbenex.xenhan.util.OnSingleClickListener;
import com.belbenex.xenhan.util.Utils;

public class PickupShipperHolder extends RecyclerView.ViewHolder {
    SeekBar seekBar;
    TextView titleText;
    EditText goodAmountText;
    EditText shipAmountText;
    TextView merchantShipText;
    TextView customerShipText;
    TextView shipperPayText;
    TextView payForShipText;
    /**
     * Used for string lookups and to open AppPreferences.
     */
    final Activity context;

    PickupShipperHolderListener listener;
    AppPreferences appPreferences;
    /**
     * Row from the last bindBidToView call; it is null until the holder is first bound.
     */
    RowObject rowObject;

    /**
     * Receives the amounts when OK is pressed; customerShip is never negative.
     */
    public interface PickupShipperHolderListener {
        void onPickUp(RowObject rowObject, double goodAmount, double shipAmount, double merchantShip, double customerShip);
    }


    public PickupShipperHolder(Activity context, View itemView, PickupShipperHolderListener listener) {
        super(itemView);
        this.listener = listener;
        this.context = context;
        seekBar = itemView.findViewById(R.id.seekBar);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.incrementProgressBy(5000);
        goodAmountText = itemView.findViewById(R.id.goodAmount);
        shipAmountText = itemView.findViewById(R.id.shipAmount);
        merchantShipText = itemView.findViewById(R.id.merchantShip);
        customerShipText = itemView.findViewById(R.id.customerShip);
        shipperPayText = itemView.findViewById(R.id.txtPayForShipValue);
        payForShipText = itemView.findViewById(R.id.txtPayForShip);
        payForShipText.setText(context.getString(R.string.pickup_order_ship_pay));

        titleText = itemView.findViewById(R.id.txtTitle);
        titleText.setText(R.string.ship_receive_good_top_label);

        appPreferences = new AppPreferences(context);

        // With a positive default ship amount the fee field is locked, so the goods field ends
        // input with Done instead of moving to the next field.
        if (appPreferences.getInt("com.belbenex.xenhan.key.default.ship.amount", 0) > 0) {
            shipAmountText.setEnabled(false);
            goodAmountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            goodAmountText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        itemView.findViewById(R.id.okBtn).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                double shipAmount = 0;
                double goodAmount = 0;
                // Spaces are stripped before parsing; any text that fails to parse leaves the fee
                // at 0.
                String txt = shipAmountText.getText().toString().trim().replace(" ", "");
                try {
                    shipAmount = Double.parseDouble(txt);
                } catch (Exception ex) {
                }

                txt = goodAmountText.getText().toString().trim().replace(" ", "");
                // An empty goods field counts as 0.
                if (!txt.isEmpty()) {
                    goodAmount = Double.parseDouble(txt);
                }
                // Only shrinks the range. For example, with max 30000, progress 25000 and a fee of
                // 20000, both become 20000.
                if (shipAmount < seekBar.getMax()) {
                    seekBar.setMax((int) shipAmount);
                    if (seekBar.getProgress() > seekBar.getMax()) {
                        seekBar.setProgress(seekBar.getMax());
                    }
                }

                double merchantShip = getMerchantShip();
                // For example, a fee of 20000 with a merchant share of 25000 gives -5000, which is
                // raised to 0.
                double customerShip = shipAmount - merchantShip;
                if (customerShip < 0) {
                    customerShip = 0;
                }

                // rowObject is the row from the last bind.
                listener.onPickUp(rowObject, goodAmount, shipAmount, merchantShip, customerShip);
            }
        });

        // Each field gets a MoneyInputFilter sized by its own FieldsConstant length.
        goodAmountText.setFilters(new InputFilter[]{new MoneyInputFilter(FieldsConstant.LENGTH_GOOD_AMOUNT_INPUT)});
        shipAmountText.setFilters(new InputFilter[]{new MoneyInputFilter(FieldsConstant.LENGTH_SHIP_AMOUNT_INPUT)});

        goodAmountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including text set by code, redraws the payment labels.
                updatePaymentInfo();
            }
        });

        goodAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the value is reformatted with beautyMoneyFormat, and zero or
                // empty becomes blank. The setText fires the watcher, which runs updatePaymentInfo
                // again.
                if (!hasFocus) {
                    String txt = goodAmountText.getText().toString().trim().replace(" ", "");
                    double goodAmount = 0;
                    if (!txt.isEmpty()) {
                        goodAmount = Double.parseDouble(txt);
                    }

                    if (goodAmount > 0) {
                        String moneyGoodAmountText = Utils.beautyMoneyFormat(goodAmount);
                        goodAmountText.setText(moneyGoodAmountText);
                    } else {
                        goodAmountText.setText("");
                    }
                }
            }
        });

        shipAmountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePaymentInfo();

            }
        });

        shipAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String txt = shipAmountText.getText().toString().trim().replace(" ", "");
                    double shipAmount = 0;
                    if (!txt.isEmpty()) {
                        shipAmount = Double.parseDouble(txt);
                    }
                    if (shipAmount > 0) {
                        String moneyShipAmountText = Utils.beautyMoneyFormat(shipAmount);
                        shipAmountText.setText(moneyShipAmountText);
                    } else {
                        shipAmountText.setText("");
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for progress set in code. A setProgress inside
                // updatePaymentInfo re-enters here, and the nested pass finds progress within
                // range and changes nothing.
                updatePaymentInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Recomputes the labels from the current field text and seek bar position. The seek bar is
     * enabled here once the fee field has text, but it is never disabled here.
     */
    private void updatePaymentInfo() {
        double shipAmount = 0;
        double goodAmount = 0;
        String txt = shipAmountText.getText().toString().trim().replace(" ", "");
        if (!txt.isEmpty()) {
            shipAmount = Double.parseDouble(txt);
            seekBar.setEnabled(true);
        }

        txt = goodAmountText.getText().toString().trim().replace(" ", "");
        if (!txt.isEmpty()) {
            goodAmount = Double.parseDouble(txt);
        }

        // Clamps progress to the smaller fee before the range is set below.
        if (shipAmount < seekBar.getMax()) {
            seekBar.setMax((int) shipAmount);
            if (seekBar.getProgress() > seekBar.getMax()) {
                seekBar.setProgress(seekBar.getMax());
            }
        }


        // Sets the range to the fee whether the fee grew or shrank, so a larger fee widens the
        // bar. An empty fee gives range 0.
        seekBar.setMax((int) shipAmount);

        double merchantShip = getMerchantShip();

        merchantShipText.setText(Utils.beautyMoneyFormat(merchantShip));
        // Unlike the OK path, this value is not floored at 0.
        customerShipText.setText(Utils.beautyMoneyFormat(shipAmount - merchantShip));
        // For example, goods 100000 and merchant share 15000 show 85000 under the for-ship label.
        // Goods 10000 and share 15000 show 5000 under the ship-pay label.
        if (goodAmount - merchantShip > 0) {
            shipperPayText.setText(Utils.beautyMoneyFormat(goodAmount - merchantShip));
            payForShipText.setText(R.string.pickup_order_for_ship);
        } else {
            shipperPayText.setText(Utils.beautyMoneyFormat(merchantShip - goodAmount));
            payForShipText.setText(R.string.pickup_order_ship_pay);
        }
    }

    // Snaps the seek bar progress to the nearest 5000 step, capped at the seek bar max.
    private double getMerchantShip() {
        float snapValue = 5000;
        // For example, progress 12600 gives 2.52, which rounds to 3, so the share is 15000. With
        // max 14000 the share is capped to 14000.
        float roundShip = Math.round(seekBar.getProgress() / (double) snapValue);
        double merchantShip = snapValue * roundShip;
        if (merchantShip > seekBar.getMax()) {
            merchantShip = seekBar.getMax();
        }
        return merchantShip;
    }

    /**
     * Resets a recycled row. The setText calls below fire the watchers, so the labels are then
     * overwritten from the order's stored values.
     */
    public void bindBidToView(RowObject rowObject) {
        this.rowObject = rowObject;
        shipperPayText.setText("0");
        customerShipText.setText("0");
        merchantShipText.setText("0");
        seekBar.setProgress(0);
        seekBar.incrementProgressBy(5000);
        goodAmountText.setText("");
        shipAmountText.setText("");
        // Stays disabled until the order has a ship amount. Set after the fields are cleared,
        // whose watchers enable it while the old ship amount is still there.
        seekBar.setEnabled(false);
        // The row's object must be an Order, or the cast throws ClassCastException.
        Order order = (Order) rowObject.getObject();
        // Zero amounts leave the field blank.
        if (order.getGoodAmount() > 0) {
            String str = Utils.beautyMoneyFormat(order.getGoodAmount());
            goodAmountText.setText(str);
        }
        if (order.getShipAmount() > 0) {
            String str = Utils.beautyMoneyFormat(order.getShipAmount());
            shipAmountText.setText(str);
        }

        merchantShipText.setText(Utils.beautyMoneyFormat(order.getMerchantShip()));
        customerShipText.setText(Utils.beautyMoneyFormat(order.getCustomerShip()));
        // No sign check here, so a merchant share larger than the goods amount shows a negative
        // value.
        shipperPayText.setText(Utils.beautyMoneyFormat(order.getGoodAmount() - order.getMerchantShip()));

        // The range is set before the progress, so the order's merchant share is not clamped by
        // the previous row's smaller range. If the progress changes, the listener recomputes the
        // labels from the fields.
        seekBar.setMax((int) order.getShipAmount());
        seekBar.setProgress((int) order.getMerchantShip());
        if (order.getShipAmount() > 0) {
            seekBar.setEnabled(true);
        }
    }

}
