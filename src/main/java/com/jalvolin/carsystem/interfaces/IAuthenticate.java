/*
 * Single callback reporting whether authentication succeeded.
 */
package com.jalvolin.carsystem.interfaces;

public interface IAuthenticate {
  void onAuthStatus(boolean success);

}
