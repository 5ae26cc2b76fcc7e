/*
 * Gathers the shared string constants: broadcast intent actions, status tags and issue operation
 * names.
 */
package com.jalvolin.carsystem.entities;

public class Constants {

	/**
	 * All broadcast actions share the "com.jalvolin.carsystem.requests." prefix; a receiver must match
	 * the full string.
	 */
	public static final String BROADCAST_RQ_RECEIVED_ACTION = "com.jalvolin.carsystem.requests.request_received";
	public static final String BROADCAST_RQ_DELETED_ACTION = "com.jalvolin.carsystem.requests.request_deleted";
	public static final String BROADCAST_RQ_UPDATED_ACTION = "com.jalvolin.carsystem.requests.request_updated";
	public static final String BROADCAST_RQ_ACCEPTED_ACTION = "com.jalvolin.carsystem.requests.request_accepted";
	public static final String BROADCAST_RQ_REVOKE_ACTION = "com.jalvolin.carsystem.requests.request_revoke";
	/**
	 * This action breaks the "request_" pattern of the ones above; it ends in
	 * "towlocation_received".
	 */
	public static final String BROADCAST_RECEIVED_TOW_LOCATION = "com.jalvolin.carsystem.requests.towlocation_received";
	/**
	 * Free and unavailable have broadcast actions, but no busy action is declared here, although
	 * STATUS_BUSY_TAG exists below.
	 */
	public static final String BROADCAST_FREE_ACTION = "com.jalvolin.carsystem.requests.free";
	public static final String BROADCAST_UNAVAILABLE_ACTION = "com.jalvolin.carsystem.requests.unavailable";

	/**
	 * These are plain lower-case tags, separate from the full broadcast action strings above, so
	 * they must not be used as intent actions.
	 */
	public static final String STATUS_FREE_TAG = "free";
	public static final String STATUS_BUSY_TAG = "busy";
	public static final String STATUS_UNAVAILABLE_TAG = "unavailable";

	/**
	 * These are short operation names for issue changes. "tow_location" is the only one with an
	 * underscore.
	 */
	public static final String ISSUE_ACCEPT = "accept";
	public static final String ISSUE_REVOKE = "revoke";
	public static final String ISSUE_ADD = "add";
	public static final String ISSUE_DELETE = "delete";
	public static final String ISSUE_TOW_LOCATION = "tow_location";

}
