/*
 * Holds one problem area category with its name, level and parent id as a mutable bean; the
 * four-argument constructor fills every field except id.
 */
package com.jalvolin.carsystem.entities;

/**
 * One problem area category; serverCarID holds its id on the server.
 */
public class ProblemAreaItem {

	/**
	 * id can be written through setId but has no getter, so it is never read back here.
	 */
	private int id;
	private int serverCarID;
	private String name;
	private int level;
	/**
	 * parentId is a plain int; nothing here checks that it matches another item.
	 */
	private int parentId;

	public ProblemAreaItem() {
		super();
	}

	public ProblemAreaItem(int serverCarID, String name, int level, int parentId) {
		super();
		this.serverCarID = serverCarID;
		this.name = name;
		this.level = level;
		this.parentId = parentId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerCarID() {
		return serverCarID;
	}

	public void setServerCarID(int serverCarID) {
		this.serverCarID = serverCarID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * Spinner adapters show this text for the item.
	 */
	@Override
	public String toString() {
		// A null name makes toString return null.
		return name;
	}

}
