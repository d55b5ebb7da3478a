/*
 * Holds one debit entry of the wallet history, all as strings: transaction id, amount, order id,
 * phone, status and date. The transaction id has only a setter; each other field has a getter and
 * a setter.
 */
package com.belrolix.models;

public class Model_History_Debit {

	private String transactionId;
	private String amount;
	private String order_id;
	private String phone;
	/**
	 * Status is free text; no set of allowed values is checked here.
	 */
	private String status;
	private String date;

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
