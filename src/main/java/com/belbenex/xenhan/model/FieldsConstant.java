/*
 * Shared integer codes and values: error codes named by case, length limits for two amount inputs,
 * and the values used for gender, role and account type.
 */
package com.belbenex.xenhan.model;

public class FieldsConstant {
	public static final int ERROR_NOT_SUPPORT_LOCATION = 110;
	public static final int ERROR_DEVICEID_WRONG = 111;
	public static final int ERROR_USER_WRONG = 302;
	public static final int ERROR_SESSION_EXPIRED = 309;
	public static final int ERROR_WRONG_PASSWORD = 312;
	public static final int ERROR_USER_LOCKED = 313;
	public static final int ERROR_SHIPPER_CANCEL_BID = 201;
	public static final int ERROR_MERCHANT_CANCEL_ORDER = 207;
	public static final int ERROR_ACTIVE_CODE_EXPIRED = 320;
	public static final int ERROR_ACTIVE_CODE_WRONG = 321;
	public static final int ERROR_USER_NOT_REGISTER = 322;
	public static final int ERROR_USER_ALREADY_REGISTERED = 323;
	public static final int ERROR_USER_ALREADY_EXISTS = 316;
	public static final int ERROR_USER_NOT_ACTIVE = 325;
	/**
	 * Shares the value 325 with ERROR_USER_NOT_ACTIVE. A switch can use only one of the two as a
	 * case label, and a comparison against either matches both.
	 */
	public static final int EROR_ACTIVE_CODE_LIMIT_NUMBER_RESEND = 325;
	public static final int EROR_ACTIVE_CODE_OVER_LIMIT = 326;
	public static final int EROR_ACTIVE_CODE_INFO_BLOCK = 327;
	public static final int ERROR_EMPTY_PHONE_AND_EMAIL = 328;
	public static final int ERROR_INVALID_PHONE = 329;
	public static final int ERROR_INVALID_EMAIL = 330;
	
	public static String UPDATE_ORDER_BACKGROUND = "UpdateOrderBackground";
	
	/**
	 * Length limits for the ship-amount and goods-amount inputs, as their names state.
	 */
	public static final int LENGTH_SHIP_AMOUNT_INPUT = 7;
	public static final int LENGTH_GOOD_AMOUNT_INPUT = 9;
	
	/**
	 * A BaseUser whose gender was never set keeps the default 0, which equals GENDER_FEMALE.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 0;
	
	/**
	 * Role and account-type values both start at 1, so an unset int field (0) matches none of
	 * them.
	 */
	public static final int ROLE_MERCHANT = 1;
	public static final int ROLE_SHIPPER = 2;
	public static final int ACCOUNT_XENHAN = 1;
	public static final int ACCOUNT_FACEBOOK = 2;
	
	
}
