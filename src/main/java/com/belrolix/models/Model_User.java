/*
 * Holds a user's profile: strings for uid, name, points, location, age and gender, plus an int
 * limit. The uid, points and limit have only setters, so nothing here reads them back.
 */
package com.belrolix.models;

public class Model_User {

	private String uid;
	private String name;
	private String user_points;
	/**
	 * The only numeric field; it stays 0 until setLimit is called.
	 */
	private int limit;
	private String location;
	private String age;
	private String gender;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUser_points(String user_points) {
		this.user_points = user_points;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
