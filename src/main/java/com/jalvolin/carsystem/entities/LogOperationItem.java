/*
 * Carries one logged operation in memory, mirroring the LogOperationDatabase columns. Fields are
 * set through the constructors or the setters, and nothing is checked.
 */
package com.jalvolin.carsystem.entities;

public class LogOperationItem {

	/**
	 * This stays 0 until the full constructor or setId assigns it.
	 */
	private int id;
	private int requestServerID;
	private ActionNameType actionName;
	private OperationNameType operationName;
	private String extra;

	/**
	 * All fields keep their defaults: 0 for the ints and null for the two enums and extra.
	 */
	public LogOperationItem() {
		super();
	}

	/**
	 * Sets every field, including id, so it suits rebuilding an item whose id is already known.
	 */
	public LogOperationItem(int id, int requestServerID, ActionNameType actionName, OperationNameType operationName, String extra) {
		super();
		this.id = id;
		this.requestServerID = requestServerID;
		this.actionName = actionName;
		this.operationName = operationName;
		this.extra = extra;
	}

	/**
	 * Sets only the request id and the action. The id stays 0 and operationName and extra stay
	 * null, so readers of getOperationName must allow for null.
	 */
	public LogOperationItem(int requestServerID, ActionNameType actionName) {
		this.requestServerID = requestServerID;
		this.actionName = actionName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRequestServerID() {
		return requestServerID;
	}

	public void setRequestServerID(int requestServerID) {
		this.requestServerID = requestServerID;
	}

	public ActionNameType getActionName() {
		return actionName;
	}

	public void setActionName(ActionNameType actionName) {
		this.actionName = actionName;
	}

	public OperationNameType getOperationName() {
		return operationName;
	}

	public void setOperationName(OperationNameType operationName) {
		this.operationName = operationName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
