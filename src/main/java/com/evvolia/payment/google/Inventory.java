/*
 * Holds the item details that a query found, keyed by product id; IabHelper fills the public map
 * directly.
 */
package com.evvolia.payment.google;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the details of each listed item, keyed by item id.
 */
public class Inventory
{
    public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
}
