/*
 * Holds one car's fields as a mutable bean: the no-argument constructor plus setters fill it field
 * by field, while the six-argument constructor fills every field except id.
 */
package com.jalvolin.carsystem.entities;

/**
 * One car of the logged-in user, as stored in the cars table.
 */
public class CarItem {

	/**
	 * id has a setter but no getter, so other code can assign it but never read it back; it stays
	 * 0 until setId is called.
	 */
	private int id;
	private int serverCarID;
	private String url;
	private String number;
	private String description;
	/**
	 * typeId is a long while the two other ids are ints.
	 */
	private long typeId;
	private String typeName;

	public CarItem() {
		super();
	}

	/**
	 * id is not a parameter, so it stays 0 here until setId is called.
	 */
	public CarItem(int serverCarID, String url, String number, String description, long typeId, String typeName) {
		super();
		this.serverCarID = serverCarID;
		this.url = url;
		this.number = number;
		this.description = description;
		this.typeId = typeId;
		this.typeName = typeName;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
