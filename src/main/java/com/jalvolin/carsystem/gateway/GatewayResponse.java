/*
 * Carries one gateway reply: the raw body text, the HTTP status code and an error flag. Gateway
 * also fills in the status code itself when a handler throws.
 */
package com.jalvolin.carsystem.gateway;

public class GatewayResponse {

	/**
	 * Leaves the content null, the status code 0 and hasError false until the setters run.
	 */
	public GatewayResponse() {
		super();
	}

	/**
	 * hasError stays false here; only setHasError changes it.
	 */
	public GatewayResponse(int httpStatusCode, String content) {
		super();
		this.httpStatusCode = httpStatusCode;
		this.responseContent = content;
	}

	private String responseContent;
	private int httpStatusCode;
	private boolean hasError;
	
	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public boolean hasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

}
