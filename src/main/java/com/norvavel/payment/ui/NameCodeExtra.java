/*
 * Mutable holder for three public strings: name, code and extra.
 */
package com.norvavel.payment.ui;

public final class NameCodeExtra {
	public String name;
	public String code;
	public String extra;
}
