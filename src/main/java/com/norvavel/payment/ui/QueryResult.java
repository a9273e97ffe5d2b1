package com.norvavel.payment.ui;

import java.util.List;

/**
 * Plain holder for a count and an untyped list of items, both filled by the caller.
 */
public final class QueryResult
{
  public int count;
  public List items;
}
