/*
 * Reacts to system and app broadcasts by starting, stopping or flushing the offline notification
 * service. onReceive forwards to the static processReceive, which ignores a null intent or action
 * and branches on the action string. Boot and user toggle load the service when notifications are
 * enabled, and shutdown unloads it. Screen-on processes queued notifications at the current time,
 * and game quit unloads the service only when notifications are disabled.
 */
package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GluOfflineNotify extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        processReceive(context, intent);
    }
    
    /**
     * Static, so the same handling can run with any context and intent, not only from onReceive.
     */
    public static void processReceive(Context context, Intent intent) {
        Debug.logSafe("GluOfflineNotify.onReceive()");
        
        if (intent == null) {
            return;
        }
        
        String action = intent.getAction();
        Debug.logSafe("GluOfflineNotify action=" + action);
        if (action == null) {
            return;
        }

        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Debug.logSafe("GluOfflineNotify.onReceive(BOOT_COMPLETED)");
            if (OfflineNotificationManager.getONMEnabled()) {
                OfflineNotificationManager.loadONMService(context);
            }
        } else if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
            Debug.logSafe("GluOfflineNotify.onReceive(ACTION_SHUTDOWN)");
            OfflineNotificationManager.unloadONMService();
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            Debug.logSafe("GluOfflineNotify.onReceive(SCREEN_ON)");
            if (OfflineNotificationManager.instance != null) {
                OfflineNotificationManager.instance.processNotificationQueue(
                    System.currentTimeMillis());
            }
        } else if (action.equals("com.nordanix.android.ONM_TOGGLED_BY_USER")) { 
            if (OfflineNotificationManager.getONMEnabled()) {
                Debug.logSafe("GluOfflineNotify.onReceive(com.nordanix.android.ONM_TOGGLED_BY_USER)");
            }
            
            if (OfflineNotificationManager.getONMEnabled()) {
                OfflineNotificationManager.loadONMService(context);
            }
            
        } else if(action.equals("com.nordanix.android.GAME_QUIT")) {
            // When notifications remain enabled, game quit leaves the service loaded.
            if(!OfflineNotificationManager.getONMEnabled()) {
                OfflineNotificationManager.unloadONMService();
            }
        }
    }
}
