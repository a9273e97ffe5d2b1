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
		super.onCreate();
		// This runs after super.onCreate(), so it replaces any value the base setup left with this
		// GluActivity subclass.
		GluEmbeddedPush.sm_activityClass = GluActivity.class;
	}
}
