/*
 * Builds one Abstraction per AD_NETWORK_* id in a static Vector indexed by that id. Each slot
 * whose network is switched off gets one shared DummyAds. It then picks one slot to serve the
 * resource download view and one to serve the game view. Most static methods delegate to one of
 * those two choices, while lifecycle, view creation and tick reach every slot. tick can move the
 * game view to another network using the usage spec from copyAdProviderSpec, and
 * switchToAdProvider carries state, timers and anchor across; initializeInstance must run before
 * the delegating methods, which dereference the fields it sets.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Routes the common ad functions to one of several ad network implementations,
 * one for the resource download view and one for the game view.
 */
public class GluAds
{
    /**
     * Each id doubles as an index into instances and as a key of sm_adProviderUsageSpec;
     * AD_NETWORK_COUNT is the number of slots, not a network.
     */
    public static final int          AD_NETWORK_NONE                = 0;
    public static final int          AD_NETWORK_ADSENSE             = 1;
    public static final int          AD_NETWORK_ADMARVEL            = 2;
    public static final int          AD_NETWORK_ADMOB               = 3;
    public static final int          AD_NETWORK_TAPJOY_BANNER       = 4;
    public static final int          AD_NETWORK_COUNT               = 5;
    
    /**
     * Values carried by setAdState and getAdState; adStateToString turns them into names for
     * logging.
     */
    public static final int          AD_STATE_INIT                  = 0;
    public static final int          AD_STATE_HIDE                  = 1;
    public static final int          AD_STATE_FETCH_BANNER          = 2;
    public static final int          AD_STATE_SHOW_BANNER           = 3;
    public static final int          AD_STATE_FETCH_EXPANDABLE      = 4;
    public static final int          AD_STATE_SHOW_EXPANDABLE       = 5;
    public static final int          AD_STATE_FETCH_FULLSCREEN      = 6;
    public static final int          AD_STATE_SHOW_FULLSCREEN       = 7;
    
    public static final int          AD_EVENT_SET_BANNER_XY         = 1;
    public static final int          AD_EVENT_SET_FULLSCREEN_XY     = 2;
    
    public static final int          AD_EVENT_GET_WIDTH             = 3;
    
    public static final int          AD_EVENT_INITIALIZE            = 4;
    public static final int          AD_EVENT_DESTROY               = 5;
    public static final int          AD_EVENT_GET_AD_STATE          = 6;
    public static final int          AD_EVENT_SET_AD_STATE          = 7;
    public static final int          AD_EVENT_TICK                  = 8;
    
    public static final int          AD_EVENT_IS_INTERSTITIAL_FINISHED      = 9;
    public static final int          AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY = 10;
    
    public static final int          AD_EVENT_IS_AD_WEB_BROWSER_OPEN        = 11;
    
    public static final int          AD_EVENT_START_AD_LOADING_TIMER        = 12;
    public static final int          AD_EVENT_IS_LOADING_TIMER_FINISHED     = 13;
    
    public static final int          AD_EVENT_SET_ADS_DISABLED              = 14;
    public static final int          AD_EVENT_ARE_ADS_DISABLED              = 15;
    
    public static final int          AD_EVENT_GET_AD_BANNER_HEIGHT          = 16;
    
    public static final int          AD_EVENT_SET_AD_DELAY_TIMER            = 17;
    public static final int          AD_EVENT_SET_AD_INTERPOLATION_TIMER    = 18;
    public static final int          AD_EVENT_SET_AD_ANCHOR                 = 19;
    
    /**
     * Values for setAdAnchor; Abstraction.m_adAnchor starts at AD_ANCHOR_BOTTOM.
     */
    public static final int          AD_ANCHOR_BOTTOM               = 1;
    public static final int          AD_ANCHOR_TOP                  = 2;
    
    /**
     * One network's entry in the usage spec; as built by copyAdProviderSpec, the percents across
     * all ids sum to at most 100 and at most one entry is preferred.
     */
    public static final class Spec
    {
        public Spec(int pct, boolean pfd)
        {
            percent   = pct;
            preferred = pfd;
        }
        
        public int     percent   = 0;
        public boolean preferred = false;
    }
    
    /**
     * Holds exactly AD_NETWORK_COUNT entries in id order after initializeInstance, and several
     * entries may be the same DummyAds object; null before initializeInstance and after
     * destroyInstance.
     */
    private static Vector<Abstraction>  instances          = null;
    
    /**
     * Fixed by initializeInstance; tick never reassigns it.
     */
    private static Abstraction          sm_resViewAbstraction = null;
    /**
     * Apart from initializeInstance and destroyInstance, only switchToAdProvider, called from
     * tick, reassigns it.
     */
    private static Abstraction          sm_gameViewAbstraction = null;
    
    /**
     * copyAdProviderSpec stores an entry for every id below AD_NETWORK_COUNT, which tick relies on
     * when it reads spec fields without null checks.
     */
    public static Hashtable<Integer, Spec> sm_adProviderUsageSpec = null;
    /**
     * Cleared by the thread's own run method when it ends, and by destroyInstance.
     */
    public static Thread                   sm_adProviderSpecFromServerThread = null;
    
    /**
     * Returns an empty string when the keyword array is null or empty; otherwise each entry is
     * appended in order after replaceAllNotRegex swaps its commas for spaces.
     */
    public static String adSenseKeywordsToString()
    {
        String keywords = "";
        
        if (ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS != null)
        {
            for (int k = 0; k < ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS.length; ++k)
            {
                // Only entries after the first get a leading space, so entries are separated by
                // one space and the result does not start with one.
                if (k > 0)
                    keywords += " " + GluUtil.replaceAllNotRegex(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[k], ",", " ");
                else
                    keywords += GluUtil.replaceAllNotRegex(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[k], ",", " ");
            }
        }
        
        return keywords;
    }
    
    /**
     * Unlike adSenseKeywordsToString, keeps each comma-separated token of each entry as its own
     * element, in entry then token order, with "+" swapped for a space; a null array yields an
     * empty Vector.
     */
    public static Vector<String> adSenseKeywordsToStringVector()
    {
        Vector<String> vec = new Vector<String>();
        
        if (ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS != null)
        {
            for (int k = 0; k < ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS.length; ++k)
            {
                Vector<String> keywords = GluUtil.simpleTokenizer(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[k], ",");
            
                for (int i = 0; i < keywords.size(); ++i)
                {
                    String keyword = GluUtil.replaceAllNotRegex(keywords.elementAt(i), "+", " ");
                    vec.addElement(keyword);
                }
            }
        }
        
        return vec;
    }
    
    public static String adStateToString(final int state)
    {
        String str = null;
        
        switch (state)
        {
            case AD_STATE_INIT:                     str = "AD_STATE_INIT";
                                                    break;
            case AD_STATE_HIDE:                     str = "AD_STATE_HIDE";
                                                    break;
            case AD_STATE_FETCH_BANNER:             str = "AD_STATE_FETCH_BANNER";
                                                    break;
            case AD_STATE_SHOW_BANNER:              str = "AD_STATE_SHOW_BANNER";
                                                    break;
            case AD_STATE_FETCH_EXPANDABLE:         str = "AD_STATE_FETCH_EXPANDABLE";
                                                    break;
            case AD_STATE_SHOW_EXPANDABLE:          str = "AD_STATE_SHOW_EXPANDABLE";
                                                    break;
            case AD_STATE_FETCH_FULLSCREEN:         str = "AD_STATE_FETCH_FULLSCREEN";
                                                    break;
            case AD_STATE_SHOW_FULLSCREEN:          str = "AD_STATE_SHOW_FULLSCREEN";
                                                    break;
            // Out-of-range values still produce a label carrying the number, so the result is
            // never null.
            default:                                str = "UNKNOWN (" + state + ")";
                                                    break;
        }
        
        return str;
    }
    
    public static String adNetworkToString(final int network)
    {
        String str = null;
        
        switch (network)
        {
            case AD_NETWORK_NONE:               str = "AD_NETWORK_NONE";
                                                break;
            case AD_NETWORK_ADSENSE:            str = "AD_NETWORK_ADSENSE";
                                                break;
            case AD_NETWORK_ADMARVEL:           str = "AD_NETWORK_ADMARVEL";
                                                break;
            case AD_NETWORK_ADMOB:              str = "AD_NETWORK_ADMOB";
                                                break;
            case AD_NETWORK_TAPJOY_BANNER:      str = "AD_NETWORK_TAPJOY_BANNER";
                                                break;
            // AD_NETWORK_COUNT is a legal int but names no slot, so it gets its own label.
            case AD_NETWORK_COUNT:              str = "AD_NETWORK_COUNT (problem!)";
                                                break;
            default:                            str = "UNKNOWN (" + network + ")";
                                                break;
        }
        
        return str;
    }
    
    /**
     * Fills the slot table, chooses the two views, may switch ads off globally, seeds the usage
     * spec from ModuleSettings.DEFAULT_AD_PROVIDER_USAGE_SPEC and starts the spec thread. Calling
     * it again replaces the table and both choices with new objects.
     */
    public static void initializeInstance()
    {
        instances = new Vector<Abstraction>();
        
        // Every unused slot gets this one object, so the reference comparisons against the
        // AD_NETWORK_NONE slot below match any dummy slot.
        final DummyAds dummy = new DummyAds();
        int dummyCount = 0;
        
        // Slot AD_NETWORK_NONE never matches a branch and so is always the dummy; a network takes
        // its own slot only when its Settings flag is on.
        for (int i = 0; i < AD_NETWORK_COUNT; ++i)
        {
            if (Settings.ADSENSE && i == AD_NETWORK_ADSENSE)
            {
                instances.addElement(new GluAdSense());
            }
            else if (Settings.ADMARVEL && i == AD_NETWORK_ADMARVEL)
            {
                instances.addElement(new GluAdMarvel());
            }
            else if (Settings.ADMOB && i == AD_NETWORK_ADMOB)
            {
                instances.addElement(new GluAdMob());
            }
            else if (Settings.TAPJOY_ENABLED && i == AD_NETWORK_TAPJOY_BANNER)
            {
                instances.addElement(new FeaturedAppAd());
            }
            else
            {
                instances.addElement(dummy);
                dummyCount += 1;
            }
        }
        
        // The resource view tries AD_NETWORK_ADMOB, then AD_NETWORK_ADSENSE; the other two
        // networks are never picked for it.
        if (Settings.ADMOB)
            sm_resViewAbstraction = instances.elementAt(AD_NETWORK_ADMOB);
        else if (Settings.ADSENSE)
            sm_resViewAbstraction = instances.elementAt(AD_NETWORK_ADSENSE);
        else
            sm_resViewAbstraction = instances.elementAt(AD_NETWORK_NONE);
        
        // AD_NETWORK_ADSENSE wins the game view only when AD_NETWORK_ADMARVEL is off. For example,
        // with the ADSENSE and ADMARVEL flags on and ADMOB off, the first two tests fail and
        // ADMARVEL is chosen. With nothing enabled, the dummy is used.
        if (Settings.ADSENSE && !Settings.ADMARVEL)
            sm_gameViewAbstraction = instances.elementAt(AD_NETWORK_ADSENSE);
        else if (Settings.ADMOB)
            sm_gameViewAbstraction = instances.elementAt(AD_NETWORK_ADMOB);
        else if (Settings.ADMARVEL)
            sm_gameViewAbstraction = instances.elementAt(AD_NETWORK_ADMARVEL);
        else if (Settings.TAPJOY_ENABLED)
            sm_gameViewAbstraction = instances.elementAt(AD_NETWORK_TAPJOY_BANNER);
        else
            sm_gameViewAbstraction = instances.elementAt(AD_NETWORK_NONE);
        
        // Both views equal the dummy only when none of their candidate networks is enabled.
        if (sm_gameViewAbstraction == instances.elementAt(AD_NETWORK_NONE) &&
            sm_resViewAbstraction  == instances.elementAt(AD_NETWORK_NONE))
        {
            Settings.ADS_ENABLED = false; // automatically disable ads if there are no networks to use
        }
        
        Debug.log("Setting up the default ad provider spec.");
        // Must precede the first tick, which reads the spec for every id.
        copyAdProviderSpec(ModuleSettings.DEFAULT_AD_PROVIDER_USAGE_SPEC);
        
        sm_adProviderSpecFromServerThread = new Thread()
        {
            @Override
            public void run()
            {
                // TODO - Grab the spec from the server
                Debug.log("TODO: Ad provider spec from server?");
                
                sm_adProviderSpecFromServerThread = null;
            }
        };
        sm_adProviderSpecFromServerThread.start();
    }
    
    /**
     * Drops the slot table, both view choices, the usage spec and FeaturedAppAd.instance;
     * delegating calls and tick after this need a new initializeInstance.
     */
    public static void destroyInstance()
    {
        if (instances != null)
            instances.removeAllElements();
        instances = null;
        FeaturedAppAd.instance = null;
        
        sm_resViewAbstraction = null;
        sm_gameViewAbstraction = null;
        
        sm_adProviderUsageSpec = null;
        sm_adProviderSpecFromServerThread = null;
    }
    
    /**
     * Builds a fresh table from newSpec, which must not be null, reading ids 0 to AD_NETWORK_COUNT
     * - 1 and ignoring any other keys. The first preferred id in id order keeps that flag and
     * later ones lose it. Each percent is cut so the running total never exceeds 100.
     */
    public static void copyAdProviderSpec(final Hashtable<Integer, Spec> newSpec)
    {
        sm_adProviderUsageSpec = new Hashtable<Integer, Spec>();
        
        int totalPct         = 0;
        boolean hasPreferred = false;
        
        for (int pp = 0; pp < AD_NETWORK_COUNT; ++pp)
        {
            final Spec itemSpec = newSpec.get(new Integer(pp));
            Spec newItemSpec;
            
            // A missing id becomes 0 percent and not preferred; present entries are copied, so
            // later changes to the caller's Spec objects leave the stored table alone.
            if (itemSpec == null)
                newItemSpec = new Spec(0, false);
            else
                newItemSpec = new Spec(itemSpec.percent, itemSpec.preferred);
            
            /* if we already have a preferred ad network, turn off this preferred status. */
            if (newItemSpec.preferred && hasPreferred)
            {
                newItemSpec.preferred = false;
                Debug.log(adNetworkToString(pp) + " cannot be a preferred network. Something else already is.");
            }
            
            if (hasPreferred == true || newItemSpec.preferred == true)
                hasPreferred = true;
            
            /* if the percentages add up to more than 100, then limit this to the
               remainder of the 100 percent slots left. */
            if (newItemSpec.percent + totalPct > 100)
            {
                // For example, with percents 60, 30, 30 for ids 1 to 3, the third sees 30 + 90 >
                // 100 and is cut to 10, and any later nonzero id is cut to 0.
                final int fixedPct = 100 - totalPct;
                Debug.log("Percentages add up to more than 100. " +
                          adNetworkToString(pp) + " (" + newItemSpec.percent + ") will be cut to " + fixedPct);
                
                newItemSpec.percent = fixedPct;
            }
            totalPct += newItemSpec.percent;
            sm_adProviderUsageSpec.put(new Integer(pp), newItemSpec);
        }
    }
    
    /**
     * Every network is started and stopped with the app, as any of them may take the game view.
     */
    public static void onAppStart()
    {
        for (int i = 0; i < AD_NETWORK_COUNT; ++i)
            instances.elementAt(i).onAppStart();
    }
    
    /**
     * Reaches every slot like onAppStart; the shared dummy is called once per slot it fills, and
     * its handlers do nothing.
     */
    public static void onAppStop()
    {
        for (int i = 0; i < AD_NETWORK_COUNT; ++i)
            instances.elementAt(i).onAppStop();
    }
    
    /**
     * Only the resource-view network builds its ads here.
     */
    public static void createResViewAds()
    {
        sm_resViewAbstraction.createResViewAds();
    }
    
    /**
     * Every network gets its in-game views, so the one that tick switches to has them too. The
     * shared DummyAds makes none.
     */
    public static void createGameViewAds()
    {
        for (int i = 0; i < AD_NETWORK_COUNT; ++i)
            instances.elementAt(i).createGameViewAds();
    }
    
    /**
     * Game-view calls follow sm_gameViewAbstraction, so once tick switches networks they reach the
     * new one.
     */
    public static View getSmallInGameAdView()
    {
        return sm_gameViewAbstraction.getSmallInGameAdView();
    }
    
    public static View getLargeInGameAdView()
    {
        return sm_gameViewAbstraction.getLargeInGameAdView();
    }
    
    /**
     * Resource download calls stay on the network chosen in initializeInstance.
     */
    public static View getResDLAdView()
    {
        return sm_resViewAbstraction.getResDLAdView();
    }
    
    public static int getResDLAdViewWidth()
    {
        return sm_resViewAbstraction.getResDLAdViewWidth();
    }
    
    public static int getResDLAdViewHeight()
    {
        return sm_resViewAbstraction.getResDLAdViewHeight();
    }
    
    public static void handledShowSmallAd()
    {
        sm_gameViewAbstraction.handledShowSmallAd();
    }
    
    public static void handledShowLargeAd()
    {
        sm_gameViewAbstraction.handledShowLargeAd();
    }
    
    public static boolean isResAdViewSupported()
    {
        return sm_resViewAbstraction.isResAdViewSupported();
    }
    
    /**
     * xy packs x in its high 16 bits and y in its low 16, as unpacked in Abstraction.setBannerXY.
     */
    public static void setBannerXY(final int xy)
    {
        sm_gameViewAbstraction.setBannerXY(xy);
    }
    
    public static void setFullscreenXY(final int xy)
    {
        sm_gameViewAbstraction.setFullscreenXY(xy);
    }
    
    public static int getAdWidth()
    {
        return sm_gameViewAbstraction.getAdWidth();
    }

    public static void nativeInitialize()
    {
        sm_gameViewAbstraction.nativeInitialize();
    }
    
    public static int getAdState(final int getRealValue)
    {
        return sm_gameViewAbstraction.getAdState(getRealValue);
    }

    public static boolean isInterstitialFinished()
    {
        return sm_gameViewAbstraction.isInterstitialFinished();
    }
    
    public static boolean didInterstitialDisplaySuccessfully()
    {
        return sm_gameViewAbstraction.didInterstitialDisplaySuccessfully();
    }
    
    public static boolean adWebBrowserIsOpen()
    {
        return sm_gameViewAbstraction.adWebBrowserIsOpen();
    }
    
    /**
     * Reaches only the current game-view network, but the flag it sets in Settings.ADS_ENABLED is
     * global.
     */
    public static void setAdsDisabled(final int disabledFlag)
    {
        sm_gameViewAbstraction.setAdsDisabled(disabledFlag);
    }

    /**
     * Abstraction makes this final, so the answer is the global flag whichever network is current.
     */
    public static boolean areAdsDisabled()
    {
        return sm_gameViewAbstraction.areAdsDisabled();
    }
    
    public static int getAdBannerHeight()
    {
        return sm_gameViewAbstraction.getAdBannerHeight();
    }
    
    public static void setAdDelayTimer(final int delayMS)
    {
        sm_gameViewAbstraction.setAdDelayTimer(delayMS);
    }
    
    public static void setAdInterpolationTimer(final int interpMS)
    {
        sm_gameViewAbstraction.setAdInterpolationTimer(interpMS);
    }
    
    public static void setAdAnchor(final int anchor)
    {
        sm_gameViewAbstraction.setAdAnchor(anchor);
    }

    /**
     * Counts down in tick. At or below 0 it reads as finished, which includes the starting 0
     * before startLoadingTimer is first called.
     */
    private static int sm_loadingTimer = 0;
    /**
     * Milliseconds used when startLoadingTimer receives 0 or less.
     */
    private static final int LOADING_TIMER = 7000;
    
    /**
     * Counts down the loading timer and ticks every slot. Then, only while GluView.instance is
     * set, it checks whether the game view should move to another network. The result is 1 on
     * every path.
     */
    public static int tick(final int ms)
    {
        // Subtraction stops once the timer reaches 0 or below, so it overshoots by at most one
        // tick: 100 remaining with ms 150 ends at -50 and stays there.
        if (sm_loadingTimer > 0)
        {
            sm_loadingTimer -= ms;
        }
        
        for (int i = 0; i < AD_NETWORK_COUNT; ++i)
            instances.elementAt(i).tick(ms);
        
        // Without GluView.instance no switching happens and sm_gameViewAbstraction stays as it is.
        if (GluView.instance != null) // hack (in-game)
        {
            /* 1. look for preferred ad network, switching to it immediately if
                  there is fill. */
            int preferredNetwork = -1;
            int currentNetwork   = -1;
            
            // This is an identity test, so if the game view is the shared dummy, every dummy slot
            // matches and the last one is kept. copyAdProviderSpec leaves at most one preferred
            // id.
            for (int i = 0; i < AD_NETWORK_COUNT; ++i)
            {
                final Spec spec = sm_adProviderUsageSpec.get(new Integer(i));
                if (spec.preferred)
                    preferredNetwork = i;
                
                if (instances.elementAt(i) == sm_gameViewAbstraction)
                    currentNetwork = i;
            }
            
            /* if there is a preferred network, and we aren't using it but it has fill,
               we are using it now. */
            if (preferredNetwork != currentNetwork &&
                preferredNetwork != -1)
            {
                if (instances.elementAt(preferredNetwork).canAdsBeFilled())
                {
                    currentNetwork = preferredNetwork;
                    switchToAdProvider(currentNetwork);
                }
            }
            
            /* if current ad network is -1, return. At any given time there
               should be at least one network that is filled. */
            if (currentNetwork == -1)
            {
                Debug.log("Sanity issue: Current ad provider ID is -1");
                return 1;
            }
            
            /* if the current ad network is not filled, find one that is */
            if (!instances.elementAt(currentNetwork).canAdsBeFilled())
            {
                for (int i = 0; i < AD_NETWORK_COUNT; ++i)
                {
                    final Spec spec = sm_adProviderUsageSpec.get(new Integer(i));
                    if (spec.percent > 0 && instances.elementAt(i).canAdsBeFilled())
                    {
                        // if we got here, then we are moving to a different ad provider
                        currentNetwork = i;
                        switchToAdProvider(currentNetwork);
                        break;
                    }
                }
            }
        }
        
        return 1;
    }
    
    /**
     * Routed to the resource-view network while GluView.instance is null, otherwise to the
     * game-view network.
     */
    public static void setAdState(final int newState)
    {
        if (GluView.instance == null) // hack (res dl)
            sm_resViewAbstraction.setAdState(newState);
        else
            sm_gameViewAbstraction.setAdState(newState);
    }
    
    /**
     * Same routing as setAdState, but the chosen network applies the state later on its Handler's
     * thread.
     */
    public static void handledSetAdState(final int newState)
    {
        if (GluView.instance == null) // hack (res dl)
            sm_resViewAbstraction.handledSetAdState(newState);
        else
            sm_gameViewAbstraction.handledSetAdState(newState);
    }
    
    /**
     * Swaps overlay view 1, the banner view that setBannerXY positions, to the new network's small
     * view and resizes it. It then makes that network current and copies the old one's state,
     * delay, pending state, interpolation timer and anchor, so the switch keeps timing and
     * placement.
     */
    private static void switchToAdProvider(final int idx)
    {
        Debug.log("switchToAdProvider " + adNetworkToString(idx));
        
        /* Tapjoy banners need their ad timer started when switched to. */
        if (idx == AD_NETWORK_TAPJOY_BANNER)
        {
            FeaturedAppAd.instance.startAdTimer();
        }
        
        final Abstraction oldAd = sm_gameViewAbstraction;
        final Abstraction newAd = instances.elementAt(idx);
        
        GluCanvasOverlayGroup.instance.changeTrueView(1, newAd.getSmallInGameAdView());
        GluCanvasOverlayGroup.instance.setViewWH(1, newAd.getAdWidth(), newAd.getAdBannerHeight());
        
        // Made current before the copies; the old network's state is read with getAdState(0) and
        // applied through the new network's setAdState.
        sm_gameViewAbstraction = newAd;
        
        newAd.setAdState(oldAd.getAdState(0));
        newAd.m_delayTimer = oldAd.m_delayTimer;
        newAd.m_pendingAdState = oldAd.m_pendingAdState;
        newAd.m_interpolationTimer = oldAd.m_interpolationTimer;
        
        newAd.m_adAnchor = oldAd.m_adAnchor;
    }
    
    /**
     * For example, startLoadingTimer(0) sets 7000, and seven tick(1000) calls bring it to 0, at
     * which point isLoadingTimerFinished turns true.
     */
    public static void startLoadingTimer(final int timerMS)
    {
        sm_loadingTimer = timerMS > 0 ? timerMS : LOADING_TIMER;
    }
    
    public static boolean isLoadingTimerFinished()
    {
        return (sm_loadingTimer <= 0);
    }
    
    /**
     * Base class for each network. Subclasses supply views, sizes, state and fill, while the
     * fields here hold the delay, pending state, interpolation timer and anchor that
     * switchToAdProvider copies between networks. Every helper here except setBannerXY is final,
     * so each network disables, times and anchors its ads the same way.
     */
    public abstract static class Abstraction
    {
        public static final int           UNIVERSAL_RETRY_TIMER = 5000;
        public static final int           DO_NOT_RETRY          = 0xFACADE;
        
        /**
         * Each subclass sets its AD_NETWORK_* id; DummyAds uses AD_NETWORK_NONE.
         */
        protected int id                   =  0;
        protected int m_tickCount          =  0;
        protected int m_totalTickMS        =  0;
        /**
         * Delay, pending state and interpolation timer are carried over by switchToAdProvider when
         * the game view changes network; setAdsDisabled clears the delay.
         */
        protected int m_delayTimer         =  0;
        protected int m_pendingAdState     =  0;
        protected int m_interpolationTimer =  0;
        protected int m_adAnchor           =  1; // top = 2, bottom = 1
        
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the network, so
         * construction needs a thread with a Looper, and states sent through handledSetAdState are
         * applied on that thread.
         */
        private final Handler m_setAdStateHandler = new Handler()
        {
            @Override
            public void handleMessage(final Message msg)
            {
                // msg.what carries the ad state sent by handledSetAdState.
                setAdState(msg.what);
            }
        };
        
        public abstract View getSmallInGameAdView();
        public abstract View getLargeInGameAdView();
        public abstract View getResDLAdView();
        public abstract int getResDLAdViewWidth();
        public abstract int getResDLAdViewHeight();
        public abstract void handledShowSmallAd();
        public abstract void handledShowLargeAd();
        public abstract void setAdState(final int newState);
        public abstract boolean isResAdViewSupported();
        public abstract int getAdState(final int getRealValue);
        public abstract int getAdWidth();
        public abstract boolean isInterstitialFinished();
        public abstract boolean didInterstitialDisplaySuccessfully();
        public abstract int getAdBannerHeight();
        public abstract void onAppStart();
        public abstract void onAppStop();
        public abstract void createResViewAds();
        public abstract void createGameViewAds();
        public abstract int tick(final int ms);
        public abstract boolean canAdsBeFilled();
        
        /**
         * Unpacks x with an arithmetic shift of the high 16 bits and y from the low 16, then moves
         * overlay view 1; for example, 0x00640032 gives x 100, y 50. Unlike the helpers below, it
         * is not final, so a network may override it.
         */
        public void setBannerXY(final int xy)
        {
            final int x = xy >> 16;
            final int y = xy & 0xFFFF;
            
            GluCanvasOverlayGroup.instance.setViewXY(1, x, y);
        }
        
        /**
         * Same packing as setBannerXY, applied to overlay view 3.
         */
        public final void setFullscreenXY(final int xy)
        {
            final int x = xy >> 16;
            final int y = xy & 0xFFFF;

            GluCanvasOverlayGroup.instance.setViewXY(3, x, y);
        }
        
        public final void nativeInitialize()
        {
        }
        
        public final void setAdsDisabled(final int disabledFlag)
        {
            // The ads are hidden while still enabled, since a disabled network ignores states.
            m_delayTimer = 0;
            setAdState(AD_STATE_HIDE);
            // Any flag other than 1 enables ads, so both 0 and 2 turn them back on.
            Settings.ADS_ENABLED = (disabledFlag != 1);
        }
        
        public final boolean areAdsDisabled()
        {
            return !Settings.ADS_ENABLED;
        }
        
        public final boolean adWebBrowserIsOpen()
        {
            return false;
        }
        
        public final void handledSetAdState(final int newState)
        {
            // Returns before the state changes; the Handler applies it when its thread processes
            // the message.
            m_setAdStateHandler.sendEmptyMessage(newState);
        }
        
        public final void setAdDelayTimer(final int delayMS)
        {
            m_delayTimer = delayMS;
        }
        
        public final void setAdInterpolationTimer(final int interpMS)
        {
            m_interpolationTimer = interpMS;
        }
        
        public final void setAdAnchor(final int anchor)
        {
            m_adAnchor = anchor;
        }
    }
    
    /**
     * Fills every slot whose network is off. Its three plain Views keep the view getters from
     * returning null, getAdState gives 1 (AD_STATE_HIDE), widths are 1 and banner height is 0.
     */
    public static class DummyAds extends Abstraction
    {
        private View m_smallDummyView = null;
        private View m_largeDummyView = null;
        private View m_resDummyView   = null;
        
        public DummyAds()
        {
            id = AD_NETWORK_NONE;
            // Each View takes GameLet.instance as its Context.
            m_smallDummyView = new View(GameLet.instance);
            m_largeDummyView = new View(GameLet.instance);
            m_resDummyView   = new View(GameLet.instance);
        }
        
        @Override
        public void onAppStart()
        {
        }
        
        @Override
        public void onAppStop()
        {
        }
        
        @Override
        public void createResViewAds()
        {
        }
        
        @Override
        public void createGameViewAds()
        {
        }
        
        @Override
        public View getSmallInGameAdView()
        {
            return m_smallDummyView;
        }
        
        @Override
        public View getLargeInGameAdView()
        {
            return m_largeDummyView;
        }
        
        @Override
        public View getResDLAdView()
        {
            return m_resDummyView;
        }
        
        @Override
        public int getResDLAdViewWidth()
        {
            return 1;
        }
        
        @Override
        public int getResDLAdViewHeight()
        {
            return 1;
        }
        
        @Override
        public boolean isResAdViewSupported()
        {
            return false;
        }
        
        @Override
        public void handledShowSmallAd()
        {
        }
        
        @Override
        public void handledShowLargeAd()
        {
        }
        
        @Override
        public int getAdWidth()
        {
            return 1;
        }
        

        /**
         * getRealValue is ignored; the state always reads as AD_STATE_HIDE.
         */
        @Override
        public int getAdState(int getRealValue)
        {
            return 1;
        }

        /**
         * Interstitials always read as finished and successfully shown.
         */
        @Override
        public boolean isInterstitialFinished()
        {
            return true;
        }
        
        @Override
        public boolean didInterstitialDisplaySuccessfully()
        {
            return true;
        }
        

        @Override
        public int getAdBannerHeight()
        {
            return 0;
        }

        @Override
        public int tick(int ms)
        {
            return 0;
        }

        @Override
        public void setAdState(int newState)
        {
        }
        
        @Override
        public boolean canAdsBeFilled()
        {
            // Never reporting fill keeps tick from switching the game view to a dummy slot.
            return false;
        }
    }
}
