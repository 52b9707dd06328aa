/*
 * Integer ids for data-binding variable names; DataBinderMapperImpl's InnerBrLookup maps each id
 * back to the same name as a string.
 */
package com.quaradex.l9asia.stove.google;

public class BR {
  public static final int _all = 0;

  public static final int config = 1;

  public static final int data = 2;

  public static final int equalNewPassword = 3;

  public static final int incorrectCurrentPassword = 4;

  public static final int isLayoutDirectionRTL = 5;

  public static final int orientation = 6;

  public static final int viewModel = 7;
}
