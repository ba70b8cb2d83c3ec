/*
 * Shared constants for the payment feature: integer result codes, string keys for inputs and
 * outputs, a request code, a gateway identifier, payment method names, and a table mapping each of
 * the nine method names to a drawable icon resource. There are no instances or methods, so callers
 * read these values directly. The icon table is filled once, when the class is first loaded.
 */
package com.belsaro.mdc.android.advancedfeatures.payment;

import com.belsaro.mdc.android.gui.R;

import java.util.HashMap;
import java.util.Map;

public class Payment {
	
	/**
	 * Result codes run in order from 0 for success up to 6, so each outcome has its own value.
	 */
	public static final int RES_CODE_SUCCEDED = 0;
	public static final int RES_CODE_UNKNOWN = 1;
	public static final int RES_CODE_CONFIGURATION = 2;
	public static final int RES_CODE_CREATE_CUSTOMER_FAILED = 3;
	public static final int RES_CODE_CREATE_TRANSACTION_FAILED = 4;
	public static final int RES_CODE_PAYMENT_FAILED = 5;
	public static final int RES_CODE_EXIT = 6;
	
	/**
	 * Each key's string value is the same as its constant name, so no two keys here can collide.
	 */
	public static final String FRM_IN_KEY_AMOUNT_CENT = "FRM_IN_KEY_AMOUNT_CENT";
	public static final String FRM_IN_KEY_CURRENCY = "FRM_IN_KEY_CURRENCY";
	public static final String FRM_IN_KEY_CUSTOMER_NAME = "FRM_IN_KEY_CUSTOMER_NAME";
	public static final String FRM_IN_KEY_CUSTOMER_SURNAME = "FRM_IN_KEY_CUSTOMER_SURNAME";
	public static final String FRM_IN_KEY_CUSTOMER_EMAIL = "FRM_IN_KEY_CUSTOMER_EMAIL";
	public static final String FRM_IN_TRANSACTION_ID= "FRM_IN_TRANSACTION_ID";
	
	public static final String FRM_OUT_PAYMENT_RESULT_CODE = "FRM_OUT_PAYMENT_RESULT_CODE";
	public static final String FRM_OUT_PAYMENT_TRANSACTION_ID = "FRM_OUT_PAYMENT_TRANSACTION_ID";
	public static final String FRM_OUT_PAYMENT_RESULT_DATA = "FRM_OUT_PAYMENT_RESULT_DATA";
	public static final String FRM_OUT_PAYMENT_GATEWAY = "FRM_OUT_PAYMENT_GATEWAY";
	
	
	public static final int FRM_REQUEST_CODE_PAYMENT = 12950;
	
	//Stripe
	public static final String GATEWAY_STRIPE = "stripe";
	
	/**
	 * Method names are lowercase and are matched exactly as map keys, so "american express" needs
	 * its space and "Visa" would not match.
	 */
	public static final String METHOD_VISA = "visa";
	public static final String METHOD_MASTERCARD = "mastercard";
	public static final String METHOD_AMEX = "american express";
	public static final String METHOD_DINERS = "diners";
	public static final String METHOD_MAESTRO = "maestro";
	public static final String METHOD_DISCOVER = "discover";
	public static final String METHOD_JCB = "jcb";
	public static final String METHOD_UNIONPAY = "unionpay";
	public static final String METHOD_PAYPAL = "paypal";
	
	/**
	 * Public and mutable. Looking up any string other than the nine method constants returns null,
	 * which throws if it is unboxed straight into an int.
	 */
	public static final Map<String, Integer> METHODS_RESOURCES = new HashMap<String, Integer>();
	static {
		METHODS_RESOURCES.put(METHOD_AMEX, R.drawable.pay_icon_amex);
		METHODS_RESOURCES.put(METHOD_DINERS, R.drawable.pay_icon_diners);
		METHODS_RESOURCES.put(METHOD_DISCOVER, R.drawable.pay_icon_discover);
		METHODS_RESOURCES.put(METHOD_JCB, R.drawable.pay_icon_jcb);
		METHODS_RESOURCES.put(METHOD_MAESTRO, R.drawable.pay_icon_maestro);
		METHODS_RESOURCES.put(METHOD_MASTERCARD, R.drawable.pay_icon_mastercard);
		METHODS_RESOURCES.put(METHOD_PAYPAL, R.drawable.pay_icon_paypal);
		METHODS_RESOURCES.put(METHOD_UNIONPAY, R.drawable.pay_icon_unionpay);
		METHODS_RESOURCES.put(METHOD_VISA, R.drawable.pay_icon_visa);
	}

}
