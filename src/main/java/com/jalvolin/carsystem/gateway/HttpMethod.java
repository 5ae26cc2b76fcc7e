/*
 * Names the HTTP verb a handler passes to doRequest for its request.
 */
package com.jalvolin.carsystem.gateway;

public enum HttpMethod {
  POST, GET, PUT, PATCH, DELETE
}
