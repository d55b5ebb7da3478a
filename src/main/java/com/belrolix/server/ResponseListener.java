/*
 * Callback contract for ConnectingWeb: the caller passes one of these codes as rid, and the same
 * number returns as requestType, so one listener can tell its replies apart.
 */
package com.belrolix.server;

public interface ResponseListener {
	
	/**
	 * The codes are distinct values from 0 to 17; ConnectingWeb never checks them and only passes
	 * them back.
	 */
	public final static int REQUEST_SENDSMS=0;
	public final static int REQUEST_OFFERS=1;
	public final static int REQUEST_OFFER_DETAILS=2;
	public final static int REQUEST_WALLET_AMOUNT=3;
	public final static int REQUEST_REGISTRATION=4;
	public final static int REQUEST_QUERY=5;
	public final static int REQUEST_CREDIT=6;
	public final static int REQUEST_UPDATE_PROFILE=7;
	public final static int REQUEST_DISPLAY_PROFILE=8;
	public final static int REQUEST_CREDIT_HISTORY=9;
	public final static int REQUEST_DEBIT_HISTORY=10;
	public final static int REQUEST_OPERATOR_LIST=11;
	public final static int REQUEST_ALERT_OFFER=12;
	public final static int REQUEST_QUERY_LIST=13;
	public final static int REQUEST_OFFER_AD=14;
	public final static int REQUEST_CREDIT_MY_ACCOUNT=15;
	public final static int REQUEST_RECHARGE_MOBILE=16;
	public final static int REQUEST_REGION_LIST=17;
	public void onResponse(final Response resp,final int requestType);

}
