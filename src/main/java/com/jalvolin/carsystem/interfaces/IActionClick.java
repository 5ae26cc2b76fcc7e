/*
 * Callbacks for a positive or a negative click.
 */
package com.jalvolin.carsystem.interfaces;

public interface IActionClick {
  void onPositiveClick();

  void onNegativeClick();
}
