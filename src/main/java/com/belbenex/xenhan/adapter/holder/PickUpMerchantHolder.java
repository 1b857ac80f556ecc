/*
 * Edits the goods amount and shipping fee of a merchant order and splits the fee between merchant
 * and customer with a seek bar snapped to steps of 5000. Both text fields and the seek bar call
 * updatePaymentInfo on every change. That method reads the fields, fits the seek bar to the fee
 * and shows the merchant share, the customer share and the net between the goods amount and the
 * merchant share. bindBidToView fills the views from a MerchantOrder. The OK button requires a fee
 * and then hands all four amounts and the row to the listener.
 */
package com.belbenex.xenhan.adapter.holder;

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
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.util.MoneyInputFilter;
import com.belbenex.xenhan.util.Utils;

public class PickUpMerchantHolder extends RecyclerView.ViewHolder {
	RowObject rowObject;
	EditText goodAmountText;
	EditText shipAmountText;
	TextView merchantShipText;
	TextView customerShipText;
	TextView shipperPayText;
	TextView payForShipText;
	TextView titleText;
	SeekBar seekBar;
	PickUpMerchantHolderListener listener;
	AppPreferences appPreferences;

	final Activity context;

	public PickUpMerchantHolder(final Activity context, View itemView, PickUpMerchantHolderListener listener){
		super(itemView);

		this.listener = listener;
		this.context = context;
		seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
		seekBar.setPadding(0,0,0,0);
		seekBar.incrementProgressBy(5000);
		goodAmountText = (EditText) itemView.findViewById(R.id.goodAmount);
		shipAmountText = (EditText) itemView.findViewById(R.id.shipAmount);
		merchantShipText = (TextView) itemView.findViewById(R.id.merchantShip);
		customerShipText = (TextView) itemView.findViewById(R.id.customerShip);
		shipperPayText = (TextView) itemView.findViewById(R.id.txtPayForShipValue);
		payForShipText = (TextView) itemView.findViewById(R.id.txtPayForShip);
		titleText = (TextView) itemView.findViewById(R.id.txtTitle);
		titleText.setText(R.string.merchant_receive_good_top_label);

		appPreferences = new AppPreferences(context);

		// a default ship amount is set, so the ship amount field is not editable
		if (appPreferences.getInt("com.belbenex.xenhan.key.default.ship.amount", 0) > 0){
			shipAmountText.setEnabled(false);
			// With the fee field disabled, the goods field is the last editable input, so the
			// keyboard action becomes Done instead of Next.
			goodAmountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}else {
			goodAmountText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}


		itemView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				double shipFee;
				double goodAmount = 0;

				String txt = shipAmountText.getText().toString().trim().replace(" ","");
				// The fee is required, but an empty goods amount counts as 0.
				if (txt.isEmpty()) {
					Utils.showAlertDialogWithOneButton(context,"" ,context.getString(R.string.input_fee_ship_inform),  context.getString(R.string.new_order_create_info_confirm_ok), null);
				} else {

					shipFee = Double.parseDouble(txt);

					txt = goodAmountText.getText().toString().trim().replace(" ","");
					if (!txt.isEmpty()){
						goodAmount = Double.parseDouble(txt);
					}
					// The seek bar max is lowered to the fee so the merchant share cannot exceed
					// it. For example, with fee 12000, max 20000 and progress 15000, the max
					// becomes 12000 and the progress is pulled down to 12000.
					if (shipFee < seekBar.getMax()) {
						seekBar.setMax((int)shipFee);
						if (seekBar.getProgress() > seekBar.getMax()) {
							seekBar.setProgress(seekBar.getMax());
						}
					}

					double merchantShip = getMerchantShip();
					double customerShip = shipFee - merchantShip;
					// The customer share is floored at 0 before it is reported.
					if (customerShip < 0){
						customerShip = 0;
					}
					listener.onPickUp(rowObject, goodAmount, shipFee, merchantShip, customerShip);

				}

			}
		});

		goodAmountText.setFilters(new InputFilter[] {new MoneyInputFilter(FieldsConstant.LENGTH_GOOD_AMOUNT_INPUT)});
		shipAmountText.setFilters(new InputFilter[] {new MoneyInputFilter(FieldsConstant.LENGTH_SHIP_AMOUNT_INPUT)});

		goodAmountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				updatePaymentInfo ();
			}
		});

		goodAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// On focus loss the placeholder hint returns and a positive value is rewritten in
				// money format; zero or an empty entry clears the field. Rewriting the text fires
				// afterTextChanged, which recomputes the totals.
				if (!b) {
					goodAmountText.setHint(context.getString(R.string.payment_no_goodAmount));
					String txt = goodAmountText.getText().toString().trim().replace(" ", "");
					double temp = 0;
					if (!txt.isEmpty()) {
						temp = Double.parseDouble(txt);
					}
					if (temp > 0) {
						txt = Utils.beautyMoneyFormat(temp);
						goodAmountText.setText(txt);
					} else {
						goodAmountText.setText("");
					}
				}else {
					// The hint is hidden while the field has focus.
					goodAmountText.setHint("");
				}
			}
		});

		shipAmountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				updatePaymentInfo ();
			}
		});

		shipAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					shipAmountText.setHint(context.getString(R.string.order_fee_ship));
					String txt = shipAmountText.getText().toString().trim().replace(" ", "");
					double temp = 0;
					if (!txt.isEmpty()) {
						temp = Double.parseDouble(txt);
					}
					if (temp > 0) {
						String s = Utils.beautyMoneyFormat(temp);
						shipAmountText.setText(s);
					} else {
						shipAmountText.setText("");
					}
				}else {
					shipAmountText.setHint("");
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				updatePaymentInfo ();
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
	 * Worked example: fee 20000, goods 50000 and progress 7000 give a merchant share of 5000
	 * (7000/5000 = 1.4, rounded to 1), a customer share of 15000, and 45000 under the ship-pay
	 * label. With goods 3000 instead, the net is negative, so 2000 is shown under the pay-for-ship
	 * label.
	 */
	private void updatePaymentInfo () {

		double goodAmount = 0;
		double shipFee = 0;

		String txt = shipAmountText.getText().toString().trim().replace(" ", "");
		if (!txt.isEmpty()) {
			shipFee = Double.parseDouble(txt);
			// The seek bar is enabled as soon as a fee is present; bindBidToView is what disables
			// it.
			seekBar.setEnabled(true);
		}

		txt = goodAmountText.getText().toString().trim().replace(" ", "");
		if (!txt.isEmpty()) {
			goodAmount = Double.parseDouble(txt);
		}

		if (shipFee < seekBar.getMax()) {
			seekBar.setMax((int) shipFee);
			if (seekBar.getProgress() > seekBar.getMax()) {
				seekBar.setProgress(seekBar.getMax());
			}
		}


		// The max follows the fee here in both directions, so it can also grow when the fee rises.
		// The block above only pulls the progress down first.
		seekBar.setMax((int) shipFee);
		double merchantShip = getMerchantShip();
		merchantShipText.setText(Utils.beautyMoneyFormat(merchantShip));
		customerShipText.setText(Utils.beautyMoneyFormat(shipFee - merchantShip));

		if( (goodAmount - merchantShip) > 0){
			shipperPayText.setText(Utils.beautyMoneyFormat(goodAmount - merchantShip));
			payForShipText.setText(R.string.new_order_ship_pay);
		} else{
			shipperPayText.setText(Utils.beautyMoneyFormat(merchantShip - goodAmount));
			payForShipText.setText(R.string.new_order_pay_for_ship);

		}
	}

	// rounds the seek bar progress to the nearest step of 5000, capped at the max
	private double getMerchantShip(){
		// Example: progress 12600 gives 12600/5000 = 2.52, which rounds to 3 and becomes 15000.
		// With a max of 14000 the result is capped at 14000, so a capped share need not be a
		// multiple of 5000.
		float merchantShip = Math.round(seekBar.getProgress() / 5000.0);
		merchantShip = 5000 * merchantShip;
		if (merchantShip > seekBar.getMax()){
			merchantShip = seekBar.getMax();
		}
		return merchantShip;
	}

	/**
	 * Resets every view before applying the order so a recycled row keeps nothing from before.
	 * Each setText on the amount fields fires the text watchers, and setting the seek bar last
	 * fires onProgressChanged when the value changes, which recomputes the order values just
	 * written from the fields.
	 */
	public void bindBidToView(RowObject rowObject){
		this.rowObject = rowObject;
		shipperPayText.setText("0");
		customerShipText.setText("0");
		merchantShipText.setText("0");
		// Kept disabled until the order carries a positive fee.
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		seekBar.incrementProgressBy(5000);

		// reset Text
		goodAmountText.setText("");
		shipAmountText.setText("");

		MerchantOrder order = (MerchantOrder) rowObject.getObject ();
		if (order.getGoodAmount() > 0){
			String goodAmount = Utils.beautyMoneyFormat(order.getGoodAmount());
			goodAmountText.setText(goodAmount);
		}

		if (order.getShipAmount() > 0){
			String shipAmount = Utils.beautyMoneyFormat(order.getShipAmount());
			shipAmountText.setText(shipAmount);
		}

		merchantShipText.setText(Utils.beautyMoneyFormat(order.getMerchantShip()));

		customerShipText.setText(Utils.beautyMoneyFormat(order.getCustomerShip()));
		shipperPayText.setText(Utils.beautyMoneyFormat(order.getGoodAmount() - order.getMerchantShip()));

		seekBar.setMax((int)order.getShipAmount());
		seekBar.setProgress((int)order.getMerchantShip());

		if (order.getShipAmount() > 0){
			seekBar.setEnabled(true);
		}
	}
	/**
	 * Receives the goods amount, the fee, the merchant share and the customer share as computed at
	 * OK time.
	 */
	public interface PickUpMerchantHolderListener {
		void onPickUp(RowObject rowObject, double amountOrder, double shipAmount, double merchantShip, double customerShip);
	}
}
