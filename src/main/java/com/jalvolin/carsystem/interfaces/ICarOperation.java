/*
 * Callbacks for a car operation: a success flag with the car list, no cars found, or logout.
 */
package com.jalvolin.carsystem.interfaces;

import com.jalvolin.carsystem.entities.CarItem;

import java.util.ArrayList;

public interface ICarOperation {
  void onOperationStatus(boolean success, ArrayList<CarItem> carsList);

  void onNoCarsFound();

  void onLogoutApplication();
}
