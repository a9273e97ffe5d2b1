/*
 * Mutable holder for four public strings, all null until assigned.
 */
package com.norvavel.payment.ui;

public final class StringQuad {
	public String name;
	public String code;
	public String url;
	public String extra;
}
