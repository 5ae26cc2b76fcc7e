/*
 * Callbacks reporting operation success, a logout, or an issue's deletion by server id.
 */
package com.jalvolin.carsystem.interfaces;

public interface IAcceptIssue {
  void onOperationStatus(boolean success);

  void onLogoutApplication();

  void onIssueDeletion(int issueServerId);
}
