/*
 * Declares an AdMob ad class with no members of its own, so all its behaviour comes from
 * GluAds.DummyAds.
 */
package com.nordanix.android;

public class GluAdMob extends GluAds.DummyAds {
}
