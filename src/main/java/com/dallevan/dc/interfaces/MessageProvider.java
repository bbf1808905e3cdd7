/*
 * Turns numeric result codes and station status values into display text.
 */
package com.dallevan.dc.interfaces;

public interface MessageProvider {

    String getErrorMessage(int errorCode);

    String getStationStatus(int pakStatus);
}
