/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.dorvofen.lbs.venue;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorvofen.lbs.venue.permission.C2D_MESSAGE";
  }
}
