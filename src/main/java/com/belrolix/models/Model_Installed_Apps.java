/*
 * Plain record for an installed package, holding every value, even dates and counts, as a public
 * string.
 */
package com.belrolix.models;

public class Model_Installed_Apps {

	public String id;
	public String package_id;
	public String start_date;
	public String end_date;
	public String isReported;
	public String update_count;
	
	public String last_running_date;
	public String last_running_time;
}
