package com.nordanix.android;

/**
 * Static entry points that forward callbacks to the classes that handle them.
 */
public class GluCallbacks
{
    /**
     * Each method forwards its argument unchanged to a single handler and keeps no state here.
     */
    public static void iCallback(final int which)
    {
        Debug.iCallback(which);
    }
    
    public static void sdDialogCallback(final int which)
    {
        GameRenderer.sdDialogCallback(which);
    }
    
    public static void quitGameCallback(final int which)
    {
        GluUtil.quitGameCallback(which);
    }
    
    public static void buttonPromptCallback(final int which)
    {
        GNSWidgetCollection.buttonPromptCallback(which);
    }
    
}
