/*
 * Carries every stored field of one request as a mutable bean. The twenty-argument constructor
 * fills them all at once, and the no-argument constructor plus setters fill them one by one.
 * Neither id nor internalStatus is a constructor parameter, so both start at 0 until their setters
 * run.
 */
package com.jalvolin.carsystem.entities;

/**
 * One roadside-assistance request received by push; serverCarID holds the request (issue) id on the
 * server and carId the car it was sent for.
 */
public class RequestItem {

	/**
	 * id can be written through setId but has no getter, so it is never read back here.
	 */
	private int id;
	private int serverCarID;
	private String issueTypeName;
	private String issueNumber;
	private String carNumber;
	private String carMaker;
	private String firstName;
	private String lastName;
	private String phone;
	private String description;
	private String vin;
	/**
	 * Both coordinates are doubles, so passing latitude where the constructor expects longitude
	 * still compiles and silently swaps the two.
	 */
	private double longitude;
	private double latitude;
	/**
	 * The update time stays a string; nothing here parses or checks it.
	 */
	private String updatedAtTime;
	private String carModel;
	private String carColor;
	private String address;
	/**
	 * carId is a separate field from serverCarID, and nothing here checks that the two agree.
	 */
	private int carId;
	private String taxiDestination;
	/**
	 * These two fields keep their underscores, so their accessors are named getIssue_type_tag,
	 * setIssue_type_tag, getPayment_type and setPayment_type.
	 */
	private String issue_type_tag;
	private String payment_type;
	/**
	 * Set by PushACRIntentService only: 1 new, 2 updated, -1 parse failure. Not stored.
	 */
	private int internalStatus;

	/**
	 * Leaves every field at its Java default: null strings, 0.0 coordinates, 0 ids and an
	 * internalStatus of 0.
	 */
	public RequestItem() {
		super();
	}

	/**
	 * Takes longitude before latitude.
	 */
	public RequestItem(int serverCarID, String issueTypeName, String issueNumber, String carNumber, String carMaker, String firstName, String lastName, String phone, String description, String vin, double longitude, double latitude, String updatedAtTime, String carModel, String carColor, String address, int carId, String taxiDestination, String issue_type_tag, String payment_type) {
		super();
		// Each field is assigned from the parameter of the same name, in parameter order;
		// internalStatus stays 0, which is none of the values described for it.
		this.serverCarID = serverCarID;
		this.issueTypeName = issueTypeName;
		this.issueNumber = issueNumber;
		this.carNumber = carNumber;
		this.carMaker = carMaker;
		this.firstName = firstName;
		this.lastName = lastName;
		this.phone = phone;
		this.description = description;
		this.vin = vin;
		this.longitude = longitude;
		this.latitude = latitude;
		this.updatedAtTime = updatedAtTime;
		this.carModel = carModel;
		this.carColor = carColor;
		this.address = address;
		this.carId = carId;
		this.taxiDestination = taxiDestination;
		this.issue_type_tag = issue_type_tag;
		this.payment_type = payment_type;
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

	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarMaker() {
		return carMaker;
	}

	public void setCarMaker(String carMaker) {
		this.carMaker = carMaker;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getUpdatedAtTime() {
		return updatedAtTime;
	}

	public void setUpdatedAtTime(String updatedAtTime) {
		this.updatedAtTime = updatedAtTime;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public String getTaxiDestination() {
		return taxiDestination;
	}

	public void setTaxiDestination(String taxiDestination) {
		this.taxiDestination = taxiDestination;
	}

	public String getIssue_type_tag() {
		return issue_type_tag;
	}

	public void setIssue_type_tag(String issue_type_tag) {
		this.issue_type_tag = issue_type_tag;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	/**
	 * Returns 0 until setInternalStatus is called, so 0 means the status was never set.
	 */
	public int getInternalStatus() {
		return internalStatus;
	}

	public void setInternalStatus(int internalStatus) {
		this.internalStatus = internalStatus;
	}

}
