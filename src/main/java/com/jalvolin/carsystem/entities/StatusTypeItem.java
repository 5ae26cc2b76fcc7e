/*
 * Holds one status type's server id, tag and name as a mutable bean; the three-argument
 * constructor fills every field except id.
 */
package com.jalvolin.carsystem.entities;

/**
 * One status type (free, busy, unavailable); serverCarID holds the status id on the server.
 */
public class StatusTypeItem {

	/**
	 * id is written only by setId and is never read back here.
	 */
	private int id;
	private int serverCarID;
	/**
	 * Nothing here links tag to name; each is set on its own.
	 */
	private String tag;
	private String name;

	public StatusTypeItem() {
		super();
	}

	public StatusTypeItem(int serverCarID, String tag, String name) {
		super();
		this.serverCarID = serverCarID;
		this.tag = tag;
		this.name = name;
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
