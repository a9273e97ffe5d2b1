/*
 * Application subclass that, on creation, publishes itself in the static instance and copies the
 * properties file to native. It then keeps the native properties in m_nativeProperties, derives
 * Settings from the properties file and starts push setup, in that order; onTerminate clears
 * instance.
 */
package com.nordanix.android;

import android.app.Application;

public class GluApplication extends Application
{
    public GluApplication()
    {
        super();
    }
    
    /**
     * Non-null from onCreate until onTerminate.
     */
    public static GluApplication instance = null;
    public CaseInsensitiveHash<String, String> m_nativeProperties = null;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        instance = this;
        Debug.logSafe("GluApplication.onCreate()");
        
        GluUtil.copyPropertiesFileToNative();
        m_nativeProperties = GluUtil.getNativeProperties();
        
        Settings.determineSettingsFromPropertiesFile();
        
        GluEmbeddedPush.onApplicationCreate();
    }
    
    @Override
    public void onLowMemory()
    {
        Debug.log("GluApplication.onLowMemory() called");
    }
    
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        Debug.log("GluApplication.onTerminate() called");
        
        instance = null;
    }
}
