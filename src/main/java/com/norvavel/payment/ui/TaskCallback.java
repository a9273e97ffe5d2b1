/*
 * DialogTask calls onWork in the background, and calls onSuccess only if onWork did not throw.
 */
package com.norvavel.payment.ui;

public abstract interface TaskCallback
{
  public abstract void onWork();

  public abstract void onSuccess();
}
