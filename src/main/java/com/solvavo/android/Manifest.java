/*
 * Holds two permission name strings, each prefixed with com.solvavo.android.permission, as
 * constants in a nested class so code can refer to them by name.
 */
package com.solvavo.android;

public final class Manifest {

 public static final class permission {

  public static final String C2D_MESSAGE = "com.solvavo.android.permission.C2D_MESSAGE";

  public static final String MAPS_RECEIVE = "com.solvavo.android.permission.MAPS_RECEIVE";

  static {
   try {Class.forName("");}catch (Exception e) {}
  }
 }

 static {
  try {Class.forName("");}catch (Exception e) {}
 }
}
