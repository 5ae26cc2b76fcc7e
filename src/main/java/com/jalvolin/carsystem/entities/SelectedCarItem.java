/*
 * Holds one car's selection state, with the flag kept as an int so isSelected can map it to a
 * boolean.
 */
package com.jalvolin.carsystem.entities;

public class SelectedCarItem {

	private int id;
	private int serverCarID;
	private int selected;

	public SelectedCarItem() {
		super();
	}

	public SelectedCarItem(int serverCarID, int selectedItem) {
		this.serverCarID = serverCarID;
		this.selected = selectedItem;
	}

	/**
	 * Delegates to the two-argument constructor first, then sets id, which otherwise stays 0.
	 */
	public SelectedCarItem(int id, int serverCarID, int selectedItem) {
		this(serverCarID, selectedItem);
		this.id = id;
	}

	public int getId() {
		return id;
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

	/**
	 * True only when the flag is exactly 1. Values such as 0, 2 or -1 all read as not selected.
	 */
	public boolean isSelected() {
		return selected == 1;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

}
