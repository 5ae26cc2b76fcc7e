/*
 * Callbacks reporting whether the operation succeeded, or that the application should log out.
 */
package com.jalvolin.carsystem.interfaces;

public interface ISetStatusType {
  void onOperationStatus(boolean success);

  void onLogoutApplication();
}
