/*
 * Binding variable ids; the only one, _all, is 0 and maps back to the name "_all".
 */
package com.zaltanex.io.zegoavapplication;

public class BR {
  public static final int _all = 0;
}
