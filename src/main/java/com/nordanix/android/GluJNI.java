/*
 * Connects Java code to the native game engine: it declares the native entry points, defines the
 * integer codes both sides use for events, and wraps a few natives so callers can pass Java
 * strings or call from any thread. The methods ending in Safe copy their arguments and post a
 * Runnable onto GluView.instance's event queue, so the native call runs later on the GL thread.
 * When no view instance exists, the event is dropped without notice. Other wrappers convert
 * strings to byte arrays through GluUtil and call native code at once on the caller's thread.
 * initResFileJ prepares the resource directory and passes the three storage paths to native code
 * in one call.
 */
package com.nordanix.android;

import java.io.FileDescriptor;

public class GluJNI
{
    // android can support multiple color modes:
    // thus our engine also supports those
    public static final int COLOR_RGB444             = 444;
    /**
     * Each mode value reads as the bit count per channel, so 565 means 5 red, 6 green and 5 blue
     * bits.
     */
    public static final int COLOR_RGB565             = 565;
    public static final int COLOR_RGB888             = 888;
    
    // system events codes
    public static final int SYSTEM_EVENT_SUSPEND     = 1; // enter background
    /**
     * setJavaGeneratedConstants has one parameter for each color and SYSTEM_EVENT code here, so
     * adding a code also means extending that signature.
     */
    public static final int SYSTEM_EVENT_RESUME      = 2; // enter foreground
    public static final int SYSTEM_EVENT_DESTROY     = 3;
    public static final int SYSTEM_EVENT_GL_TEXTURES_LOST = 4;
    public static final int SYSTEM_EVENT_IAP_RESUME  = 5;
    public static final int SYSTEM_EVENT_DIMENSIONS_CHANGED = 6;
    public static final int SYSTEM_EVENT_CHECKSUM    = 7;
    public static final int SYSTEM_EVENT_INGAME_PAUSE = 8;
    public static final int SYSTEM_EVENT_SAVE_IMMEDIATELY = 9;
    public static final int SYSTEM_EVENT_SET_KEYPAD_OPEN = 10;
    public static final int SYSTEM_EVENT_CSTRINGTOKEY = 11;
    public static final int SYSTEM_EVENT_GMAN_NOTICE = 12;
    
    // types of events that native code can trigger
    public static final int NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED    = 1; // destroy is completed
    /**
     * These codes describe events that native code raises, unlike the SYSTEM_EVENT codes above,
     * which Java sends into native code.
     */
    public static final int NATIVE_SYSTEM_EVENT_QUEUE_DESTROY       = 2;
    
    public static final int NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK   = 3;
    public static final int NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK    = 4;
    public static final int NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME   = 5;
    public static final int NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD   = 6;
    public static final int NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD   = 7;
    public static final int NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE    = 8;
    public static final int NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT    = 9;
    public static final int NATIVE_SYSTEM_EVENT_UPGRADE             = 10;
    public static final int NATIVE_SYSTEM_EVENT_MORE_GAMES          = 11;
    public static final int NATIVE_SYSTEM_EVENT_OPEN_URL            = 12;
    public static final int NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS    = 13;
    public static final int NATIVE_SYSTEM_EVENT_SET_IN_GAME_STATUS  = 14;
    public static final int NATIVE_SYSTEM_EVENT_FORCED_UPGRADE      = 15;
    public static final int NATIVE_SYSTEM_EVENT_SET_HOME_BUTTON_LOCATION = 16;
    public static final int NATIVE_SYSTEM_EVENT_SET_BACK_BUTTON_LOCATION = 17;
    public static final int NATIVE_SYSTEM_EVENT_IS_USER_WAKE_LOCK_ON = 18;
    public static final int NATIVE_SYSTEM_EVENT_SET_USER_WAKE_LOCK_SETTING = 19;
    public static final int NATIVE_SYSTEM_EVENT_SET_CURSOR_VISIBILITY = 20;
    public static final int NATIVE_SYSTEM_EVENT_IS_MORE_GAMES_AVAILABLE = 21;
    /**
     * Value 22 is unassigned, so these codes are not contiguous and must not be walked as a range.
     */
    public static final int NATIVE_SYSTEM_EVENT_NETWORK_AVAIL = 23;
    public static final int NATIVE_SYSTEM_EVENT_G_MAN_CLICK = 24;
    public static final int NATIVE_SYSTEM_EVENT_G_MAN_NOTICE_COUNT = 25;

    
    // methods which send system events 
    public static void systemEventSafe(final int event, final int iParam, final byte[] param)
    {
        // When the view does not exist yet or has been cleared, the event is discarded and the
        // caller gets no sign of it.
        if ( GluView.instance != null )
        {            
            // The copy lets the caller reuse or change its array after this returns, because the
            // queued Runnable reads the payload later on another thread.
            final byte[] param_ = (param != null) ? (param.clone()) : null;
            
            // enqueue events bound for native code so they run on the GL thread
            GluView.instance.queueEvent(new Runnable()
            {
                public void run()
                {
                    // This resolves to the native three-argument overload, and its int result is
                    // ignored.
                    systemEvent(event, iParam, param_);
                }
            });
        }
    }
    public static void systemEvent(final int event)
    {
        // This overload goes through the queued path with a zero parameter and no payload, so it
        // does not run at once, unlike the native systemEvent, which runs on the calling thread.
        systemEventSafe(event, 0, null);
    }
    
    public static void javaToNativeFacebookSafe(final int eventID, final int paramInt)
    {
        if ( GluView.instance != null )
        {
            // see above for explanation of queueEvent
            GluView.instance.queueEvent(new Runnable()
            {
                public void run()
                {
                    // Only the two captured ints reach native code here, and both arrays are
                    // always null, so there is nothing to copy.
                    javaToNativeFacebook(eventID, paramInt, null, null);
                }
            });
        }
    }
    public static void javaToNativeFacebook(final int eventID, final int paramInt, final byte[] paramBA)
    {
        // This runs synchronously on the caller's thread and always passes null for the cstring
        // argument.
        javaToNativeFacebook(eventID, paramInt, paramBA, null);
    }

    
    /////////////////// ///////////////////////////////////////// /////////////////////////
    public static int iapCallbackEventS(final int event, final int iParam, final String originalProductId)
    {        
   
        // The string is converted with the two-argument form of charArrayToByteArray, while
        // nativeChecksumJ uses the one-argument form. A null product id throws before any native
        // call.
        final byte[] param = GluUtil.charArrayToByteArray(originalProductId.toCharArray(), true);
        
        // Unlike the Safe methods, this call is not queued, and the caller receives the native
        // return value directly.
        return iapCallbackEvent(event, iParam, param);
    }
    
    public static long nativeChecksumJ(String filename, int filesize, int blockBit, int nextBlockBit)
    {
        byte[] filenameBA = GluUtil.charArrayToByteArray(filename.toCharArray());
        // The length comes from the converted array rather than from the string, so it counts
        // bytes after conversion.
        return nativeChecksum(filenameBA, filenameBA.length, filesize, blockBit, nextBlockBit);
    }
    
    /////////////////// ///////////////////////////////////////// /////////////////////////
    public static int initResFileJ()
    {
        // The resource path has its trailing separator removed before it is used for both the
        // .nomedia file and native code.
        String sdPath = GluUtil.filePathNoEnder(GluUtil.getResourceSDDirFilename());
        
        // create .nomedia file in the resource directory
        GluUtil.createNoMedia(sdPath);
        
        // The order is resource path, local save path, then Facebook save path. The first two have
        // no trailing separator, and the third keeps one.
        initResPaths(GluUtil.stringToNativeByteArray(sdPath),
                GluUtil.stringToNativeByteArray(GluUtil.filePathNoEnder(GluUtil.getLocalSaveDirectory())),
                GluUtil.stringToNativeByteArray(GluUtil.filePathWithEnder(GluUtil.getFacebookSaveDirectory())));
        
        // The result is always 0, whatever happens in the calls above.
        return 0;
        
    }
    
    
    //////////////////////////////////////////////////////////////////////
    
    // initializes game engine
    public static native int     initNativeLibrary(int width, int height, int colorDepth, 
            byte[] androidVersion, 
            byte[]  packageName,
            byte[]  model,
            byte[]  manufacturer,
            byte[]  brand,
            byte[]  board,
            byte[]  id, 
            byte[]  device, 
            byte[]  display, 
            byte[]  product, 
            byte[]  fingerPrint, 
            byte[]  buildType);
    
    // start rendering current frame
    public static native void    tickAndDraw(int width, int height);
    
    // prestart init to set native state info
    public static native void    setJavaGeneratedConstants(int COLOR_RGB444, int COLOR_RGB565, int COLOR_RGB888,
            int SYSTEM_EVENT_SUSPEND, int SYSTEM_EVENT_RESUME, int SYSTEM_EVENT_DESTROY,
            int SYSTEM_EVENT_GL_TEXTURES_LOST, int SYSTEM_EVENT_IAP_RESUME, 
            int SYSTEM_EVENT_DIMENSIONS_CHANGED,
            int SYSTEM_EVENT_CHECKSUM, 
            int SYSTEM_EVENT_INGAME_PAUSE,
            int SYSTEM_EVENT_SAVE_IMMEDIATELY,
            int SYSTEM_EVENT_SET_KEYPAD_OPEN,
            int SYSTEM_EVENT_CSTRINGTOKEY,
            int SYSTEM_EVENT_GMAN_NOTICE);
    
    // system events
    public static native int systemEvent(int event, int param, byte[] str);
    public static native int initJNILink(byte[] pathForAnnoyingAndroidMembers, int bufferSize);
    
    // input events
    public static native void updateTime(int currentTimeSeconds);
    public static native void setAdDimensions(int x, int y, int screenWidth, int screenHeight, int width, int height);
    public static native void keyPressed(int keyCode);
    public static native void keyReleased(int keyCode);
    /**
     * Like keyPressed and the other input natives, the pointer calls have no queuing wrapper here,
     * so the caller chooses the thread they run on.
     */
    public static native void pointerPressed(int x, int y, int type);
    public static native void pointerDragged(int x, int y, int type);
    public static native void pointerReleased(int x, int y, int type);
    public static native void reportAccelerometerPosition(int x, int y, int z);
    
    // resource caches
    public static native int initInternalResFile(FileDescriptor fdA, byte[] pathForAnnoyingAndroidMembers, int start, int length);
    
    
    
    ///////////////////////////////// ///////////////////////////////// //////////////////////////////////////////////
    public static native void initResPaths(byte[] resPath, byte[] pathForSaveData, byte[] pathForSaveDataFacebook);
    
    /**
     * This takes no arguments and returns nothing, so any audio data must move through state kept
     * outside this method.
     */
    public static native void requestAudioData();
    
    
    
    // inapp purchase
    public static native int iapCallbackEvent(int msg, int param, byte[] str);

    
    /////////////////// ///////////////////////////////////////// /////////////////////////
    
    // notifications registration
    public static native void testNotification(long secondsTimeFromNow);
    /**
     * The global notification id arrives as raw bytes, while the local id is a plain int.
     */
    public static native void gnsCallbackEvent(int gnsType, int notificationID, byte[] globalNotificationID);

    // facebook!
    public static native void javaToNativeFacebook(int eventID, int returnIntToC, byte[] returnByteArray, char[][] cstring);
    
    /**
     * nativeChecksumJ is the String-taking wrapper that builds both filename arguments for this
     * method.
     */
    public static native long nativeChecksum(byte[] filename, int filenameLength, int filesize, int blockBit, int nextBlockBit);
    
    /**
     * The five sizes follow the red, green, blue, alpha, depth order of the EGL config attributes.
     */
    public static native void initGLAttributes(int androidEGL_RED_SIZE, int androidEGL_GREEN_SIZE, int androidEGL_BLUE_SIZE, int androidEGL_ALPHA_SIZE, int androidEGL_DEPTH_SIZE);
    
    public static native void doReferenceHandlingTest(char[][] cstring);
}
