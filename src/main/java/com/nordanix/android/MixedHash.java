package com.nordanix.android;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One JSON object as GluUtil's JSON code reads and writes it: each key holds an integer, a
 * string, a nested MixedHash or a vector of MixedHash. Keys keep the order they were put in.
 * A getter for a key that is missing or holds another kind gives null (0 for getInt).
 */
public class MixedHash
{
	private final LinkedHashMap<String, Object> m_values = new LinkedHashMap<String, Object>();

	public void putInt(String key, int value)
	{
		m_values.put(key, Integer.valueOf(value));
	}

	public void putString(String key, String value)
	{
		m_values.put(key, value);
	}

	public void putMixedHash(String key, MixedHash value)
	{
		m_values.put(key, value);
	}

	public void putMixedHashVector(String key, Vector<MixedHash> value)
	{
		m_values.put(key, value);
	}

	public boolean isInteger(String key)
	{
		return m_values.get(key) instanceof Integer;
	}

	public boolean isString(String key)
	{
		return m_values.get(key) instanceof String;
	}

	public boolean isMixedHash(String key)
	{
		return m_values.get(key) instanceof MixedHash;
	}

	public boolean isVector(String key)
	{
		return m_values.get(key) instanceof Vector;
	}

	public int getInt(String key)
	{
		return isInteger(key) ? ((Integer)m_values.get(key)).intValue() : 0;
	}

	public String getString(String key)
	{
		return isString(key) ? (String)m_values.get(key) : null;
	}

	public MixedHash getMixedHash(String key)
	{
		return isMixedHash(key) ? (MixedHash)m_values.get(key) : null;
	}

	@SuppressWarnings("unchecked")
	public Vector<MixedHash> getMixedHashVector(String key)
	{
		return isVector(key) ? (Vector<MixedHash>)m_values.get(key) : null;
	}

	public Vector<String> getKeysAsStringVector()
	{
		return new Vector<String>(m_values.keySet());
	}
}
