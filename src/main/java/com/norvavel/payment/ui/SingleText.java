/*
 * Mutable holder wrapping one public string, null until set.
 */
package com.norvavel.payment.ui;

public final class SingleText {
	public String text;
}
