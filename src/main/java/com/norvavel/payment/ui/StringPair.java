/*
 * Mutable key/value string pair, created empty or from both values.
 */
package com.norvavel.payment.ui;

public final class StringPair {
	public String key;
	public String value;

	public StringPair() {

	}

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
