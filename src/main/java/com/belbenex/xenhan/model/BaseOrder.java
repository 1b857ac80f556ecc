/*
 * Holds one order's state as plain serializable fields with getters and setters. These cover a
 * status code, amounts, timestamps, messages and coordinates for the bid, accept, cancel, return
 * and drop-off steps, pickup details and participant ids. The amount-string helpers show a
 * localized resource text when an amount is zero or negative. Otherwise they truncate the amount
 * to a whole number and pass it to prettyNumberFormat. That method groups thousands with dots
 * through one lazily built DecimalFormat shared by all orders and appends a one-letter suffix.
 */
package com.belbenex.xenhan.model;

import android.content.Context;

import com.belbenex.xenhan.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.NavigableMap;
import java.util.TreeMap;

public class BaseOrder implements Serializable {
    /**
     * Codes stored in status; setStatus stores any int without checking it against these.
     */
    public static final int STATUS_FIND_SHIPPER = 0;
    public static final int STATUS_WAIT_FOR_PICKUP = 1;
    public static final int STATUS_DELIVERING = 2;
    public static final int STATUS_DROP_OFF = 3;
    public static final int STATUS_RETURN = 4;
    public static final int STATUS_CANCEL = 5;
    public static final int STATUS_PENDING = 6;

    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }
    /**
     * Built on the first getShortMoneyDecimalFormat call and then reused by every instance.
     */
    private static DecimalFormat orderShortMoneyFmt = null;

    /**
     * Fixed serial version, so Java serialization accepts streams written by any build whose value
     * is also 1.
     */
    private static final long serialVersionUID = 1L;
    private long orderId;
    private long requestTime;
    private String orderMessage;
    private String pickupPhone;
    private String bidPhone;
    private int status;
    private int nbrDispatching;
    private int nbrBidding;
    /**
     * Amounts are doubles; the display helpers drop any fractional part.
     */
    private double shipAmount;
    private double goodAmount;
    private double merchantShip;
    private double customerShip;
    private String bidMessage;
    private long   bidTime;

    private long   acceptTime;
    private String acceptMessage;

    private long   cancelUser;
    private long   cancelTime;
    private String cancelMessage;
    /**
     * Boxed coordinates stay null until set, unlike the primitive time fields, which default to 0.
     */
    private Double cancelLat;
    private Double cancelLong;

    private long   returnTime;
    private String returnMessage;
    private Double returnLat;
    private Double returnLong;

    private long   dropoffTime;
    private String dropoffMessage;
    private Double dropoffLat;
    private Double dropoffLong;

    /**
     * Plain ints that default to 0 when never set.
     */
    private int    mRateValue;
    private int    sRateValue;

    private Double pickupLat;
    private Double pickupLong;

    private String pickupAddress;
    private String pickupDistrict;
    private String pickupTown;
    /**
     * These boxed ids start at 0L rather than null, but their setters accept null.
     */
    private Long   merchantId = 0L;
    private Long   shipperId  = 0L;
    private Long   lastUpdate = 0L;
    private Long creatorId = 0L;
    private long shipperShow;
    private long merchantShow;

    public BaseOrder(){
    }

    public String getBidPhone() {
        return bidPhone;
    }

    public void setBidPhone(String bidPhone) {
        this.bidPhone = bidPhone;
    }

    /**
     * Never null through this class, because setLastUpdate takes a primitive long and the field
     * starts at 0L.
     */
    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public String getOrderMessage() {
        return orderMessage;
    }

    public void setOrderMessage(String orderMessage) {
        this.orderMessage = orderMessage;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNbrDispatching() {
        return nbrDispatching;
    }

    public void setNbrDispatching(int nbrDispatching) {
        this.nbrDispatching = nbrDispatching;
    }

    public int getNbrBidding() {
        return nbrBidding;
    }

    public void setNbrBidding(int nbrBidding) {
        this.nbrBidding = nbrBidding;
    }

    public double getGoodAmount() {
        return goodAmount;
    }

    public void setGoodAmount(double goodAmount) {
        this.goodAmount = goodAmount;
    }

    public double getShipAmount() {
        return shipAmount;
    }

    public void setShipAmount(double shipAmount) {
        this.shipAmount = shipAmount;
    }

    public double getMerchantShip() {
        return merchantShip;
    }

    public void setMerchantShip(double merchantShip) {
        this.merchantShip = merchantShip;
    }

    public double getCustomerShip() {
        return customerShip;
    }

    public void setCustomerShip(double customerShip) {
        this.customerShip = customerShip;
    }

    public String getBidMessage() {
        return bidMessage;
    }

    public void setBidMessage(String bidMessage) {
        this.bidMessage = bidMessage;
    }

    public long getBidTime() {
        return bidTime;
    }

    public void setBidTime(long bidTime) {
        this.bidTime = bidTime;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getAcceptMessage() {
        return acceptMessage;
    }

    public void setAcceptMessage(String acceptMessage) {
        this.acceptMessage = acceptMessage;
    }

    public long getCancelUser() {
        return cancelUser;
    }

    public void setCancelUser(long cancelUser) {
        this.cancelUser = cancelUser;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public Double getCancelLat() {
        return cancelLat;
    }

    public void setCancelLat(Double cancelLat) {
        this.cancelLat = cancelLat;
    }

    public Double getCancelLong() {
        return cancelLong;
    }

    public void setCancelLong(Double cancelLong) {
        this.cancelLong = cancelLong;
    }

    public long getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(long returnTime) {
        this.returnTime = returnTime;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public Double getReturnLat() {
        return returnLat;
    }

    public void setReturnLat(Double returnLat) {
        this.returnLat = returnLat;
    }

    public Double getReturnLong() {
        return returnLong;
    }

    public void setReturnLong(Double returnLong) {
        this.returnLong = returnLong;
    }

    public long getDropoffTime() {
        return dropoffTime;
    }

    public void setDropoffTime(long dropoffTime) {
        this.dropoffTime = dropoffTime;
    }

    public String getDropoffMessage() {
        return dropoffMessage;
    }

    public void setDropoffMessage(String dropoffMessage) {
        this.dropoffMessage = dropoffMessage;
    }

    public Double getDropoffLat() {
        return dropoffLat;
    }

    public void setDropoffLat(Double dropoffLat) {
        this.dropoffLat = dropoffLat;
    }

    public Double getDropoffLong() {
        return dropoffLong;
    }

    public void setDropoffLong(Double dropoffLong) {
        this.dropoffLong = dropoffLong;
    }

    public int getmRateValue() {
        return mRateValue;
    }

    public void setmRateValue(int mRateValue) {
        this.mRateValue = mRateValue;
    }

    public int getsRateValue() {
        return sRateValue;
    }

    public void setsRateValue(int sRateValue) {
        this.sRateValue = sRateValue;
    }

    public Double getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(Double pickupLat) {
        this.pickupLat = pickupLat;
    }

    public Double getPickupLong() {
        return pickupLong;
    }

    public void setPickupLong(Double pickupLong) {
        this.pickupLong = pickupLong;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupDistrict() {
        return pickupDistrict;
    }

    public void setPickupDistrict(String pickupDistrict) {
        this.pickupDistrict = pickupDistrict;
    }

    public String getPickupTown() {
        return pickupTown;
    }

    public void setPickupTown(String pickupTown) {
        this.pickupTown = pickupTown;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getShipperId() {
        return shipperId;
    }

    public void setShipperId(Long shipperId) {
        this.shipperId = shipperId;
    }

    public long getShipperShow() {
        return shipperShow;
    }

    public void setShipperShow(long shipperShow) {
        this.shipperShow = shipperShow;
    }

    public long getMerchantShow() {
        return merchantShow;
    }

    public void setMerchantShow(long merchantShow) {
        this.merchantShow = merchantShow;
    }

    /**
     * Values of zero or below show the resource text. A positive amount is cast to long, so
     * 25000.9 becomes 25000 and then "25.000" plus the suffix. Amounts under 1000 come back as
     * bare digits with no suffix.
     */
    public String getOrderGoodAmountString(Context context){
        String retVal = context.getString(R.string.payment_no_goodAmount);
        if(goodAmount > 0){
            retVal = prettyNumberFormat((long)goodAmount);
        }
        return retVal;
    }

    /**
     * Follows the same rules as getOrderGoodAmountString, applied to shipAmount.
     */
    public String getOrderShipAmountString(Context context){
        String retVal = context.getString(R.string.payment_no_shipAmount);
        if(shipAmount > 0){
            retVal = prettyNumberFormat((long)shipAmount);
        }
        return retVal;
    }

    /**
     * Gives "" for a null or empty address; otherwise the trimmed text, so a whitespace-only
     * address also ends up as "".
     */
    public String getPickupAddressString(){
        String retVal = "";
        if(pickupAddress != null && !pickupAddress.isEmpty()) {
            retVal = pickupAddress.trim();
        }
        return retVal;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Negative values get a leading minus around the formatted absolute value. Values under 1000
     * print as plain digits with no suffix. Larger values get dot grouping and the suffix, for
     * example -1234567 gives "-1.234.567" plus the suffix.
     */
    public static String prettyNumberFormat(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so the recursion below would never
        // end; it is first moved up by one.
        if (value == Long.MIN_VALUE) return prettyNumberFormat(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + prettyNumberFormat(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        return getShortMoneyDecimalFormat().format(value)+"\u0111";
    }
    /**
     * Lazily built on first call; only the grouping separator is forced to '.', while other
     * symbols and the base pattern come from the default locale.
     */
    public static DecimalFormat getShortMoneyDecimalFormat(){
        if(orderShortMoneyFmt == null) {
            orderShortMoneyFmt = new DecimalFormat();
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            // Grouping by three with grouping switched on is what turns 1234567 into 1.234.567.
            orderShortMoneyFmt.setGroupingSize(3);
            orderShortMoneyFmt.setGroupingUsed(true);
            orderShortMoneyFmt.setDecimalFormatSymbols(symbols);
        }
        return orderShortMoneyFmt;
    }
}
