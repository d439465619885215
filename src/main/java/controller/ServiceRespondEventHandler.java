/*
 * Callback taking a service request code and the response code for it.
 */
package controller;

public interface ServiceRespondEventHandler {
  public void handle(int request, int respond);
}
