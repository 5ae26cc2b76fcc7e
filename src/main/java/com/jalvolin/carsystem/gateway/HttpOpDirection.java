/*
 * Tells doRequest whether a handler supplies header parameters, body parameters or both.
 */
package com.jalvolin.carsystem.gateway;

public enum HttpOpDirection {
  HEADER,BODY, BOTH
}
