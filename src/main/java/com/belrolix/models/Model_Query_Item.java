/*
 * An id and a query string fixed at construction; only the query can be read.
 */
package com.belrolix.models;

public class Model_Query_Item {

	private String id;
	private String query;

	public Model_Query_Item(String id, String query) {
		this.id = id;
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
}
