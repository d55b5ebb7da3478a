/*
 * Holds one credit entry of the wallet history as strings: transaction id, site name, category,
 * amount and date. The transaction id has only a setter, so nothing in this class reads it back.
 */
package com.belrolix.models;

public class Model_History_Credit {

	private String transaction_id;
	private String site_name;
	private String category;
	/**
	 * The amount stays text here; no parsing or range check takes place.
	 */
	private String campain_amount;
	private String credit_date;

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCampain_amount() {
		return campain_amount;
	}

	public void setCampain_amount(String campain_amount) {
		this.campain_amount = campain_amount;
	}

	public String getCredit_date() {
		return credit_date;
	}

	public void setCredit_date(String credit_date) {
		this.credit_date = credit_date;
	}
}
