package com.nordanix.android;

import java.util.Hashtable;

/**
 * A Hashtable whose String keys match without regard to case: "Glu-IAP-Type" and "glu-iap-type"
 * are the same key.
 */
public class CaseInsensitiveHash<K, V> extends Hashtable<K, V>
{
	@Override
	public synchronized V put(K key, V value)
	{
		return super.put(fold(key), value);
	}

	@Override
	public synchronized V get(Object key)
	{
		return super.get(fold(key));
	}

	@SuppressWarnings("unchecked")
	private static <T> T fold(T key)
	{
		return (key instanceof String) ? (T)((String)key).toLowerCase() : key;
	}
}
