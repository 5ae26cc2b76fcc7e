/*
 * Integer result codes that gateway call results are compared against, as in ACRPushTokenHelper.
 * Success codes are below 1000, the no-connection and server-crash failures are negative, and the
 * other errors are grouped by thousands.
 */
package com.jalvolin.carsystem.utils;

public class ErrCodes {

	public static final int LOGIN_OK = 1;
	public static final int AVAILABLE_CARS = 2;
	public static final int SUCCESS_OP = 100;

	public static final int GENERIC_ERROR = 1000;
	public static final int NO_INTERNET_CONNECTION = -1000;
	public static final int UNEXPECTED_SERVER_CRASH = -1001;

	public static final int INVALID_TOKEN = 1001;
	public static final int INVALID_INPUT = 1002;
	public static final int INVALID_LOGIN = 1003;
	public static final int INVALID_DEVICE = 1004;
	
	public static final int NO_CARS_FOUND = 2000;
	
	public static final int ISSUE_ALREADY_ACCEPTED_BY_ANOTHER_USER = 2300;
	public static final int ISSUE_ALREADY_ACCEPTED_BY_YOU = 2301;
	
	
}
