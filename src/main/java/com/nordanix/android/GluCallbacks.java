package com.nordanix.android;

/**
 * Static entry points that forward callbacks to the classes that handle them.
 */
public class GluCallbacks
{
    /**
     * Each method forwards its argument unchanged to a single handler and keeps no state here.
     */
    public static void iCallback(final int total)
    {
        Debug.iCallback(total);
    }
    
    public static void sdDialogCallback(final int id)
    {
        GameRenderer.sdDialogCallback(id);
    }
    
    public static void quitGameCallback(final int id)
    {
        GluUtil.quitGameCallback(id);
    }
    
    public static void buttonPromptCallback(final int id)
    {
        GNSWidgetCollection.buttonPromptCallback(id);
    }
    
}
