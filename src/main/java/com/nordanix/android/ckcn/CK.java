package com.nordanix.android.ckcn;

import com.nordanix.android.GameLet;
import com.nordanix.android.GluApplication;
import com.nordanix.android.GluEmbeddedPush;

/// Concrete Application class
public class CK extends GluApplication {
	// Override the creator's copy of gluactivity with our subclass
	public static class GluActivity extends GameLet {
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate(), which starts push, so a push can launch this GluActivity
		// subclass.
		GluEmbeddedPush.sm_activityClass = GluActivity.class;
		super.onCreate();
	}
}
