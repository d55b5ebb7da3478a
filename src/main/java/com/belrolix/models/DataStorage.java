/*
 * Holds app-wide state in static fields that every caller shares: the offer list, debit and credit
 * history, operator and region lists, user details, wallet balance and minimum recharge limit. The
 * parser methods in this document fill these after reading server responses, and screens read back
 * the same list objects rather than copies. The offer list grows across calls, while the other
 * lists are replaced wholesale. clearDataStorage resets only the wallet, operator list and region
 * list.
 */
package com.belrolix.models;

import java.util.List;

public class DataStorage {

	/**
	 * Starts null; the first setOfferList stores the caller's list itself, so later appends also
	 * show up in that caller's reference.
	 */
	private static List<Model_Offers> listOffers;
	private static List<Model_History_Debit> list_Debit_History;
	private static List<Model_History_Credit> list_Credit_History;
	private static List<Model_Operator> list_Operator;
	private static List<Model_Operator> list_Region;
	private static Model_User user_details;

	private static float wallet_amount = 0;
	/**
	 * Default of 10 until a wallet response sets the server's value.
	 */
	private static int min_recharge_limit = 10;

	/**
	 * The argument is ignored and no instance state exists, since every field and accessor is
	 * static.
	 */
	public DataStorage(int i) {

	}

	public static List<Model_Offers> getOfferList() {
		return listOffers;
	}

	/**
	 * Accumulates rather than replaces: setting 3 offers and then 2 more leaves 5 in the stored
	 * list.
	 */
	public static void setOfferList(List<Model_Offers> list) {
		if (listOffers == null) {
			listOffers = list;
		} else {
			listOffers.addAll(list);
		}
	}

	public static void removeOfferFromList(int index) {
		// Throws if the list was never set or the index is outside 0 to size minus one.
		listOffers.remove(index);
	}
	
	public static void setUserDetails(Model_User user) {
		user_details = user;
	}
	
	public static Model_User getUserDetails() {
		return user_details;
	}

	/**
	 * The int is widened to float before it is added, so 10 added to 2.5 gives 12.5.
	 */
	public static void addWalletAmount(int amount) {
		wallet_amount += amount;
	}

	/**
	 * Parses decimal text, so "5.5" adds 5.5; non-numeric text is caught and leaves the balance
	 * unchanged.
	 */
	public static void addWalletAmount(String amount) {
		try {
			float price = Float.parseFloat(amount);
			wallet_amount += price;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static float getWalletAmount() {
		return wallet_amount;
	}

	public static void clearWallet() {
		wallet_amount = 0;
	}

	public static void setMinRechargeLimit(int limit) {
		min_recharge_limit = limit;
	}

	public static int getMinRechargeLimit() {
		return min_recharge_limit;
	}

	// /debit History
	public static void setDebitList(List<Model_History_Debit> list) {
		list_Debit_History = list;
	}

	public static List<Model_History_Debit> getDebitList() {
		return list_Debit_History;
	}

	// /Credit History
	public static void setCreditList(List<Model_History_Credit> list) {
		list_Credit_History = list;
	}

	public static List<Model_History_Credit> getCreditList() {
		return list_Credit_History;
	}

	// /Recharge Operator
	public static void setOperatorList(List<Model_Operator> list) {
		list_Operator = list;
	}

	public static List<Model_Operator> getOperatorList() {
		return list_Operator;
	}

	public static void clearOperatorList() {
		list_Operator = null;
	}

	// /Recharge Region
	public static void setRegionList(List<Model_Operator> list) {
		list_Region = list;
	}

	public static List<Model_Operator> getRegionList() {
		return list_Region;
	}

	public static void clearRegionList() {
		list_Region = null;
	}

	/**
	 * Offers, debit and credit history and user details are kept.
	 */
	public static void clearDataStorage() {
		clearWallet();
		clearOperatorList();
		clearRegionList();
	}

}
