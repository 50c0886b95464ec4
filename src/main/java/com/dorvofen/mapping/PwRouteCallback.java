/*
 * Two-outcome callback: onSuccess takes the route list, onFail an error code and message.
 */
package com.dorvofen.mapping;

import com.dorvofen.mapping.model.PwRoute;

import java.util.ArrayList;

public interface PwRouteCallback {
  public void onSuccess(ArrayList<PwRoute> route);
  public void onFail(int errorCode, String errorMessage);
}
