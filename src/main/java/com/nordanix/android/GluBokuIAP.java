/*
 * Extends IAP.DummyIAP; onActivityResult always returns false, handling no result.
 */
package com.nordanix.android;

import android.content.Intent;

public class GluBokuIAP extends IAP.DummyIAP
{
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        return false;
    }
}
