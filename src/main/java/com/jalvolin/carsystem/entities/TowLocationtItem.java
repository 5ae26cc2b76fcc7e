package com.jalvolin.carsystem.entities;

/**
 * Where a towed car goes: the towing service and its coordinates, for the request with server id
 * serverCarID.
 */
public class TowLocationtItem {

	private int id;
	private int serverCarID;
	private String serviceName;
	private String contactPhone;
	private double longitude;
	private double latitude;

	/**
	 * Takes longitude before latitude.
	 */
	public TowLocationtItem(int serverCarID, String serviceName, String contactPhone, double longitude, double latitude) {
		super();
		this.serverCarID = serverCarID;
		this.serviceName = serviceName;
		this.contactPhone = contactPhone;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerCarID() {
		return serverCarID;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

}
