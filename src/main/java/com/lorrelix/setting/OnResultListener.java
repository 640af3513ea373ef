/*
 * Single-method callback that hands one string result back to its caller.
 */
package com.lorrelix.setting;

public interface OnResultListener {
  public void onResult(String result);
}
