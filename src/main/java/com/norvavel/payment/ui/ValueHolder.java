/*
 * Mutable holder for a single string that callers set and read directly.
 */
package com.norvavel.payment.ui;

/**
 * 一个值对象容器
 */
public final class ValueHolder {
    public String value;
}
