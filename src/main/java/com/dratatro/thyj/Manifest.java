/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dratatro.thyj;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dratatro.thyj.permission.C2D_MESSAGE";
  }
}
