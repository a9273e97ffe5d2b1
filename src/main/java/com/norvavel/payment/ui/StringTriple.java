/*
 * Mutable holder for three public strings: key, value and extra.
 */
package com.norvavel.payment.ui;

public final class StringTriple {
	public String key;
	public String value;
	public String extra;
}
