package com.belrolix.utility;

public class Consts {

	/** The choices of MyProfile's gender picker. */
	public static final String[] genderList = { "Male", "Female" };
}
