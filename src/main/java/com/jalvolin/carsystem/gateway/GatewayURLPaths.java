/*
 * Holds the relative paths that gateway handlers append to Config.GATEWAY_URL with String.concat
 * to form each request URL. concat joins the two strings unchanged, so the leading slash here and
 * the ending of the base URL together decide the final address.
 */
package com.jalvolin.carsystem.gateway;

/**
 * Contains the gateway paths available for the service.
 */
class GatewayURLPaths {

  public static final String AUTH_PATH = "/auth";
  public static final String CARS_PATH = "/cars";
  public static final String ACCEPT_ISSUE_PATH = "/issue/accept";
  public static final String DEVICE_STATUS_PATH = "/device/status";
  public static final String DEVICE_PUSH_TOKEN_PATH = "/device/token";
  public static final String DEVICE_LOCATION_PATH = "/device/location";
  public static final String ISSUE_LOG_ACTION_PATH = "/issue/logAction";
  public static final String PROBLEMS_AREAS_PATH = "/problem_areas";
  public static final String STATUS_TYPES_PATH = "/status_types";
  public static final String ISSUE_FEEDBACK_OPERATION_PATH = "/issue/feedback/operation";
  public static final String ISSUE_FEEDBACK_AFTER_OPERATION_PATH = "/issue/feedback/afterOperation";

}
