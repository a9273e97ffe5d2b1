/*
 * Receives callbacks from native code and routes each one to the Java subsystem it concerns: sound
 * and MP3 playback, ads, movies, global navigation widgets, system actions, push, Tapjoy, in-app
 * purchases, notifications and analytics. Each event method takes an integer type code plus
 * optional int, byte-array or char-array arguments, and picks a branch by comparing the code. The
 * branch then calls a singleton such as DeviceSound.instance, GameLet.instance or IAP.instance.
 * Results go back as an int (1 or 0 for yes/no queries, 0 for commands and unknown codes), a byte
 * array or a char array. Several methods check their singleton for null first and return 0 or null
 * instead of calling it.
 */
package com.nordanix.android;

public class GluJNICallback {
    /**
     * Event code for gameSpecificEvent, which answers this code and no other.
     */
    public static final int ANDROID_CHECK_NETWORK_AVAILABLE = 1;
    public static final int COMMUNITY_EVENT_DISPLAY_ACHIEVEMENTS = 2;
    public static final int COMMUNITY_EVENT_DISPLAY_LEADERBOARDS = 3;
    public static final int COMMUNITY_EVENT_GET_ACHIEVEMENT_USERNAME = 5;
    public static final int COMMUNITY_EVENT_GET_LEADERBOARD_USERNAME = 6;
    public static final int COMMUNITY_EVENT_IS_SUPPORTED = 4;
    public static final int COMMUNITY_EVENT_SHOW_DASH = 1;
    /**
     * Movie type codes that movieEvent compares against; not every code is handled on both of its
     * playback paths.
     */
    public static final int MOVIE_EVENT_CHECKACTIVE = 5;
    public static final int MOVIE_EVENT_PAUSE = 2;
    public static final int MOVIE_EVENT_PLAY = 1;
    public static final int MOVIE_EVENT_RESUME = 3;
    public static final int MOVIE_EVENT_SET_TOUCH_SKIPPABLE = 6;
    public static final int MOVIE_EVENT_STOP = 4;
    /**
     * Shared return buffer for tapjoyGetString, one slot larger than the 2000-character truncation
     * limit applied there. Every call returns this same array, so the caller must read it before
     * the next call overwrites it.
     */
    public static char[] sm_tapjoyReturnCA = new char[2001];

    /**
     * Forwards the audio format to the DeviceSound singleton; if that does not exist yet, the call
     * is only logged and the settings are dropped.
     */
    public static void initAudioPlayback(int bitRate, int numChannels, int frequency) {
        Debug.log("java initAudioPlayback()");

        if (DeviceSound.instance == null) {
            Debug.log("initAudioPlayback() called with DeviceSound instance null.");
        } else {
            DeviceSound.instance.initAudioPlayback(bitRate, numChannels, frequency);
        }
    }

    /**
     * Any nonzero play value is passed on as true, so 1 and 5 behave the same.
     */
    public static void vibrationEvent(int play, int times) {
        if (DeviceSound.instance == null) {
            Debug.log("vibrationEvent() called with DeviceSound instance null.");
        } else {
            DeviceSound.instance.vibrationEvent((play != 0), times);
        }
    }

    /**
     * Dispatches sound commands by type. Type 6 passes paramBA and param to writeAudioData, types
     * 1 to 3 pause, resume and stop, 5 sets the volume to param, and 7 asks whether OEM audio is
     * playing (1 or 0). Every path returns 0 when DeviceSound.instance is null, including the type
     * 7 query.
     */
    public static int soundEvent(int type, int param, byte[] paramBA) {
        if (DeviceSound.instance == null) {
            Debug.log("javaSoundEvent() called with DeviceSound instance null.");
        } else {
            if (type == 6) {
                if (DeviceSound.instance == null) {
                    Debug.log("writeAudioData() called with DeviceSound instance null.");
                } else {
                    DeviceSound.instance.writeAudioData(paramBA, param);
                }
            } else if (type == 1) {
                DeviceSound.instance.pause();
            } else if (type == 2) {
                DeviceSound.instance.resume();
            } else if (type == 3) {
                DeviceSound.instance.stop();
            } else if (type == 4) {
                // Type 4 marks the sound as forced by the user only while OEM audio is already
                // playing; otherwise nothing changes.
                if (DeviceSound.isOEMAudioPlaying()) {
                    DeviceSound.instance.m_soundForcedByUser = true;
                }
            } else if ((type == 5)) {
                DeviceSound.instance.setVolume(param);
            } else if (type == 7) {
                return (DeviceSound.isOEMAudioPlaying() ? 1 : 0);
            }
        }
        return 0;
    }

    public static int adEvent(int type, int param, byte[] paramBA) {
        // With ads disabled, only type 15 answers, and it reports ads as disabled (1). Every other
        // type returns 0.
        if (!Settings.ADS_ENABLED) {
            if (type == GluAds.AD_EVENT_ARE_ADS_DISABLED) {
                return 1;
            }
        } else {
            // With ads enabled, query types return their value (booleans as 1 or 0), while setter
            // types pass param through and fall to the final return 0. An unrecognised type also
            // returns 0.
            if (type == GluAds.AD_EVENT_SET_BANNER_XY) {
                GluAds.setBannerXY(param);
            } else if (type == GluAds.AD_EVENT_SET_FULLSCREEN_XY) {
                GluAds.setFullscreenXY(param);
            } else if (type == GluAds.AD_EVENT_GET_WIDTH) {
                return GluAds.getAdWidth();
            } else if (type == GluAds.AD_EVENT_INITIALIZE) {
                GluAds.nativeInitialize();
            } else if (type == GluAds.AD_EVENT_GET_AD_STATE) {
                return GluAds.getAdState(param);
            } else if (type == GluAds.AD_EVENT_SET_AD_STATE) {
                GluAds.setAdState(param);
            } else if (type == GluAds.AD_EVENT_TICK) {
                return GluAds.tick(param);
            } else if (type == GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED) {
                return (GluAds.isInterstitialFinished() ? 1 : 0);
            } else if (type == GluAds.AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY) {
                return (GluAds.didInterstitialDisplaySuccessfully() ? 1 : 0);
            } else if (type == GluAds.AD_EVENT_IS_AD_WEB_BROWSER_OPEN) {
                return (GluAds.adWebBrowserIsOpen() ? 1 : 0);
            } else if (type == GluAds.AD_EVENT_START_AD_LOADING_TIMER) {
                GluAds.startLoadingTimer(param);
            } else if (type == GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED) {
                return (GluAds.isLoadingTimerFinished() ? 1 : 0);
            } else if (type == GluAds.AD_EVENT_SET_ADS_DISABLED) {
                GluAds.setAdsDisabled(param);
            } else if (type == GluAds.AD_EVENT_ARE_ADS_DISABLED) {
                return (GluAds.areAdsDisabled() ? 1 : 0);
            } else if (type == GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT) {
                return GluAds.getAdBannerHeight();
            } else if (type == GluAds.AD_EVENT_SET_AD_DELAY_TIMER) {
                GluAds.setAdDelayTimer(param);
            } else if (type == GluAds.AD_EVENT_SET_AD_INTERPOLATION_TIMER) {
                GluAds.setAdInterpolationTimer(param);
            } else if (type == GluAds.AD_EVENT_SET_AD_ANCHOR) {
                GluAds.setAdAnchor(param);
            }
        }
        return 0;
    }

    /**
     * Returns 0 without acting when the device cannot play video. shouldUseDeviceMovieActivity
     * then chooses the path: a separate movie activity, or the in-process GluVideoView.
     */
    public static int movieEvent(int type, int param, byte[] paramBA) {
        if (!GluUtil.canPlayVideo()) {
            return 0;
        }

        // filename stays null when no bytes are given; only the PLAY branches read it, handing it
        // to setActiveMovie.
        String filename = null;
        if (paramBA != null) {
            filename = GluUtil.getRelativeFilename(new String(paramBA));
        }

        if (GluUtil.shouldUseDeviceMovieActivity()) {
            // On this path PAUSE, RESUME and SET_TOUCH_SKIPPABLE are not handled and fall through
            // to return 0.
            if (type == MOVIE_EVENT_PLAY) {
                boolean ret = DeviceMovieActivity.setActiveMovie(filename);
                if (ret) {
                    // The pending flag set here is what CHECKACTIVE reports, so after a successful
                    // PLAY, CHECKACTIVE returns 1 for as long as m_dmaVideoPending stays true.
                    GameLet.instance.m_dmaVideoPending = true;
                    GameLet.instance.switchToMovieView();
                }
                return (ret ? 1 : 0);
            } else if (type == MOVIE_EVENT_CHECKACTIVE) {
                return (GameLet.instance.m_dmaVideoPending ? 1 : 0);
            } else if (type == MOVIE_EVENT_STOP) {
                GameLet.instance.endMovieView();
            }
        } else {
            // movie events when we are using emulated media player.

            if (GluVideoView.instance == null) {
                // no video view to control
                return 0;
            } else if (type == MOVIE_EVENT_PLAY) {
                // The view switch happens only when setActiveMovie accepts the file; a rejected
                // file returns 0 and leaves the current view in place.
                boolean ret = GluVideoView.instance.setActiveMovie(filename);
                if (ret) {
                    GameLet.instance.switchToMovieView();
                }
                return (ret ? 1 : 0);
            } else if (type == MOVIE_EVENT_PAUSE) {
                GluVideoView.instance.pauseVideo();
            } else if (type == MOVIE_EVENT_RESUME) {
                GluVideoView.instance.resumeVideo();
            } else if (type == MOVIE_EVENT_STOP) {
                GameLet.instance.endMovieView();
            } else if (type == MOVIE_EVENT_CHECKACTIVE) {
                return (GluVideoView.instance.videoPlaybackActiveOrPending() ? 1 : 0);
            } else if (type == MOVIE_EVENT_SET_TOUCH_SKIPPABLE) {
                // Only param 1 enables touch skipping; 0, 2 or any other value disables it.
                GluVideoView.instance.m_touchSkippable = (param == 1) ? true : false;
            }
        }

        return 0;
    }

    /**
     * Returns null when DeviceSound.instance is null, so callers must handle a null array.
     */
    public static byte[] getAudioDataArray(int size) {
        byte[] dataArray = null;
        if (DeviceSound.instance == null) {
            Debug.log("getAudioDataArray(" + size + ") called with DeviceSound instance null.");
        } else {
            dataArray = DeviceSound.instance.getAudioDataArray(size);
        }

        return dataArray;
    }

    public static int facebookEvent(int type, int param, byte[] paramBA, char[] paramCA) {
        return GluFBConnect.facebookEvent(type, param, paramBA, paramCA);
    }

    /**
     * Handles global navigation events. The widget-creation types 9 to 12 return the value from
     * GNSWidgetCollection, and every other type returns 0. Text arguments come from paramCA, while
     * the valid-tab flags and the app id come from paramBA.
     */
    public static int gnsEvent(int type, int param, byte[] paramBA, char[] paramCA) {
        if (type == 1) {
            // When global navigation is disabled, the open request launches the more-games screen
            // instead of the dialog.
            if (Settings.GLOBALNAV_DISABLED) {
                GameLet.instance.moreGamesLaunch();
            } else {
                GameLet.instance.openGNSDialog();
            }
        } else if (type == 2) {
            GameLet.instance.closeGNSDialog();
        } else if (type == 3) {
            // Clears the fourth flag before conversion, so that tab is always marked invalid;
            // paramBA must therefore hold at least four bytes.
            paramBA[3] = 0;
            GlobalNav.instance.setValidTabs(GluUtil.byteArrayToBooleanArray(paramBA));
        } else if (type == 4) {
            int tab = param;
            // Tab 3 is redirected to tab 0: for example, param 3 selects tab 0, while param 2
            // selects tab 2.
            if (tab == 3) tab = 0;
            GlobalNav.instance.setTab(tab);
        } else if (type == 5) {
            GlobalNav.instance.setAboutText(new String(paramCA));
        } else if (type == 6) {
            GlobalNav.instance.setAppID(new String(paramBA));
        } else if (type == 9) {
            return GNSWidgetCollection.instance
                    .createSelectorWidget(new String(paramCA));
        } else if (type == 10) {
            return GNSWidgetCollection.instance
                    .createSliderWidget(new String(paramCA), param);
        } else if (type == 11) {
            return GNSWidgetCollection.instance
                    .createButtonWidget(new String(paramCA));
        } else if (type == 12) {
            return GNSWidgetCollection.instance
                    .createSwitchWidget(new String(paramCA), param==1?true:false);
        } else if (type == 13) {
            GNSWidgetCollection.instance.addSelectorOption(param, new String(paramCA));
        } else if (type == 14) {
            GNSWidgetCollection.instance.setSelectorDefaultOption(param);
        } else if (type == 15) {
            GNSWidgetCollection.instance.doButtonAddText(param, new String(paramCA));
        }
        return 0;
    }

    /**
     * DeviceSound.instance is used directly on every branch, so it must exist before any MP3 event
     * arrives.
     */
    public static int mp3Event(int type, int param, byte[] paramBA) {
        if (type == 1) {
            // paramBA becomes the file name through nativeBAToString, and any nonzero param
            // becomes true.
            DeviceSound.instance.playMP3(
                GluUtil.nativeBAToString(paramBA), (param == 0 ? false : true));
        } else if (type == 2) {
            DeviceSound.instance.pauseMP3();
        } else if (type == 3) {
            DeviceSound.instance.resumeMP3();
        } else if (type == 4) {
            DeviceSound.instance.seekToMP3(param);
        } else if (type == 5) {
            DeviceSound.instance.stopAndDestroyMP3();
        } else if (type == 6) {
            DeviceSound.instance.disableMP3();
        } else if (type == 7) {
            DeviceSound.instance.enableMP3();
        } else if (type == 8) {
            DeviceSound.instance.volumeUpMP3(param);
        } else if (type == 9) {
            DeviceSound.instance.volumeDownMP3(param);
        } else if (type == 10) {
            DeviceSound.instance.volumeMinMP3(param);
        } else if (type == 11) {
            DeviceSound.instance.volumeMaxMP3(param);
        } else if (type == 15) {
            DeviceSound.instance.volumeSetMP3(param);
        } else if (type == 16) {
            // Type 16 is the only query here; all command types and unknown types return 0.
            return (DeviceSound.instance.isMP3Playing() ? 1 : 0);
        }
        return 0;
    }

    /**
     * Maps native system event codes to actions on GameLet, GameRenderer, GluUtil, the canvas
     * overlay, the cursor and TomPayIAP. Query events return their answer, with booleans as 1 or
     * 0; commands and unknown codes return 0.
     */
    public static int systemEvent(int type, int param, byte[] paramBA) {
        if (type == GluJNI.NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED) {
            GameLet.instance.onNativeDestroyed();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_QUEUE_DESTROY) {
            GameLet.instance.queueDestroy();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK) {
            GameLet.instance.gameDisabledWakeLock();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK) {
            GameLet.instance.gameEnabledWakeLock();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME) {
            GameRenderer.instance.updateTime(param);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD) {
            GluUtil.showKeyboard((param == 1) ? true : false);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD) {
            GluUtil.hideKeyboard();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE) {
            return (GluUtil.isResourceFile(new String(paramBA)) ? 1 : 0);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT) {
            GluUtil.promptUserQuit();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_UPGRADE) {
            GameLet.instance.upgradeLaunch();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_FORCED_UPGRADE) {
            // The forced flag is true only for param 1.
            GameLet.instance.forcedUpgradeLaunch(param == 1);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_MORE_GAMES) {
            GameLet.instance.moreGamesLaunch();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL) {
            // The URL decoded from paramBA goes to platformRequest with the fixed flags false and
            // true.
            GameLet.instance.platformRequest(
                new String(paramBA), false, true);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS) {
            // Milliseconds are divided down to whole seconds before narrowing to int; for example,
            // 12,345,678 ms gives 12,345. A seconds value above Integer.MAX_VALUE would wrap on
            // the cast.
            long utc = System.currentTimeMillis() / 1000L;
            return (int) utc;
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SET_IN_GAME_STATUS) {
            GameLet.instance.m_isInGame = (param == 1);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SET_HOME_BUTTON_LOCATION) {
            // The home and back locations go to the same overlay setter, told apart only by the
            // fixed id passed first (10 here, 11 below), with param as the location.
            GluCanvasOverlayGroup.instance.setVirtualButtonLocation(
                10, param);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SET_BACK_BUTTON_LOCATION) {
            GluCanvasOverlayGroup.instance.setVirtualButtonLocation(
                11, param);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_IS_USER_WAKE_LOCK_ON) {
            return (GluUtil.isUserWakeLockOn() ? 1 : 0);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SET_USER_WAKE_LOCK_SETTING) {
            GluUtil.setUserWakeLock(param == 1);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_SET_CURSOR_VISIBILITY) {
            GluCursor.instance.setActive(param == 1);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_IS_MORE_GAMES_AVAILABLE) {
            return (GameLet.instance.isMoreGamesAvailable() ? 1 : 0);
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_NETWORK_AVAIL) {
            // isNetworkAvailable already returns an int, which is passed back unchanged.
            return (GluUtil.isNetworkAvailable());
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_G_MAN_CLICK) {
            TomPayIAP.command_G_Man_Offser();
        } else if (type == GluJNI.NATIVE_SYSTEM_EVENT_G_MAN_NOTICE_COUNT) {
            TomPayIAP.command_G_Man_NoticeCountQuery();
        } 
        return 0;
    }

    /**
     * Returns push data as a byte array. The alert, payload and APID getters return their arrays
     * directly. Integer answers are wrapped in a one-byte array, while a zero answer or a command
     * type gives null rather than a zero byte.
     */
    public static byte[] pushEvent(int type, int param, byte[] paramBA) {
        int ret = 0;

        if (type == GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_PENDING) {
            ret = (GluEmbeddedPush.isPushPending());
        } else if (type == GluEmbeddedPush.PUSH_EVENT_GET_EVENT_STRING) {
            return GluEmbeddedPush.getCurrentAlert();
        } else if (type == GluEmbeddedPush.PUSH_EVENT_GET_EXTRA_STRING) {
            return GluEmbeddedPush.getCurrentPayload();
        } else if (type == GluEmbeddedPush.PUSH_EVENT_CONSUME_CURRENT_EVENT) {
            GluEmbeddedPush.consumeEvent();
        } else if (type == GluEmbeddedPush.PUSH_EVENT_QUERY_PUSH_REFUSED) {
            ret = (GluEmbeddedPush.isPushDisabled() ? 1 : 0);
        } else if (type == GluEmbeddedPush.PUSH_EVENT_USER_REQUESTED_PUSH) {
            GluEmbeddedPush.togglePushSetting(param);
        } else if (type == GluEmbeddedPush.PUSH_EVENT_DOES_BUILD_HAVE_PUSH) {
            ret = (GluEmbeddedPush.doesBuildHavePush() ? 1 : 0);
        } else if (type == GluEmbeddedPush.PUSH_EVENT_GET_USER_APID) {
            return GluEmbeddedPush.getUserAPID();
        } else if (type == GluEmbeddedPush.PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME) {
            ret = (GluEmbeddedPush.didNotificationLaunchGame() ? 1 : 0);
        }

        byte[] retBA = null;
        // For example, isPushPending returning 1 yields {1}, and returning 0 yields null, so the
        // caller must read null as 0. Only the low eight bits of ret survive the byte cast.
        if (ret != 0) {
            retBA = new byte[1];
            retBA[0] = (byte) ret;
        }

        return retBA;
    }

    /**
     * Returns a featured-app string attribute for Tapjoy codes 200 to 299; integer attributes use
     * 100 to 199 in tapjoyEvent. Code 9999 returns a fresh one-char array without touching Tapjoy,
     * and any other out-of-range code is logged yet still looked up.
     */
    public static char[] tapjoyGetString(int type) {
        if ((type < 200) || (type > 299)) {
            if (type == 9999) {
                return new char[1];
            }
            Debug.log("Warning: Invalid event " + type);
        }

        // Recreates and zeroes the shared buffer if it has been set to null, so the copy below
        // always has a target.
        if (sm_tapjoyReturnCA == null) {
            sm_tapjoyReturnCA = new char[2001];
            GluUtil.zero(sm_tapjoyReturnCA);
        }

        // The attribute is truncated to at most 2000 characters so that the copy fits in the
        // 2001-slot buffer.
        char[] ret = GluUtil.stringToTruncatedNativeCharArray(
            GluTapjoy.instance.getFeaturedAppStringAttribute(type), 
            2000);
        System.arraycopy(ret, 0, sm_tapjoyReturnCA, 0, ret.length);

        return sm_tapjoyReturnCA;
    }

    /**
     * Tapjoy events are split into two chains. The first covers points, interface and tick
     * commands; the second handles resume, readiness, featured-app calls and integer attributes.
     * Queries return their value or 1 or 0, and commands return 0.
     */
    public static int tapjoyEvent(int type, int param, byte[] paramBA, char[] paramCA) {
        // ticking is allowed before Tapjoy is initialized
        if (!GluTapjoy.instance.isInit() 
            && (type != GluTapjoy.TAPJOY_EVENT_TICK)) {
            return 0;
        }

        if (type == GluTapjoy.TAPJOY_EVENT_DEBUG_GIVE_POINTS) {
            GluTapjoy.instance.debugGivePoints(param);
        } else if (type == GluTapjoy.TAPJOY_EVENT_OPEN_INTERFACE) {
            GameLet.instance.handlerDisplayTapjoyInterface();
        } else if (type == GluTapjoy.TAPJOY_EVENT_CLOSE_INTERFACE) {
            GluTapjoy.instance.closeInterface();
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS) {
            return GluTapjoy.instance.getTapjoyPoints();
        } else if (type == GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS) {
            return (GluTapjoy.instance.consumeTapjoyPoints(param) ? 1 : 0);
        } else if (type == GluTapjoy.TAPJOY_EVENT_TICK) {
            GluTapjoy.instance.tick(param);
        } else if (type == GluTapjoy.TAPJOY_EVENT_CAN_DISPLAY_INTERFACE) {
            return (GluTapjoy.instance.canDisplayInterface() ? 1 : 0);
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_INTERFACE_OPEN) {
            return (GluTapjoy.instance.isInterfaceOpen() ? 1 : 0);
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_LAST_CONSUMED) {
            return GluTapjoy.instance.getLastConsumed();
        }

        if (type == GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME) {
            GluTapjoy.instance.handleResume((param == 0) ? false : true);
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY) {
            // This branch is reached only when isInit was already true at the gate above, so it
            // can only report 1 here.
            return (GluTapjoy.instance.isInit() ? 1 : 0);
        } else if (type == GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL) {
            return GluTapjoy.instance.getLastPointTotal();
        } else if (type == GluTapjoy.TAPJOY_EVENT_SHOW_FEATURED_APP) {
            GluTapjoy.instance.showFeaturedApp();
        } else if (type == GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY) {
            return (GluTapjoy.instance.isFeaturedAppReady() ? 1 : 0);
        } else if ((type >= 100) && (type <= 199)) {
            return GluTapjoy.instance.getFeaturedAppIntAttribute(type);
        }

        return 0;
    }

    /**
     * Dispatches in-app purchase events. The support query is answered before the instance check,
     * so it works even without an IAP instance; every other type returns 0 when IAP.instance is
     * null.
     */
    public static int iapEvent(int type, int param, byte[] paramBA) {
        // frequent tick and award events are not logged
        if (((type != IAP.IAP_EVENT_TICK)
            && (type != IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD))) {
            Debug.log("Entering callback GluJNI.iapEvent("
                + IAP.eventToString(type) + ", " + param + ", "
                + ((paramBA == null) ? "null" : "not null") + ")");
        }
        String productId = null;
        if (paramBA != null) {
            // The bytes are decoded with the platform charset and trimmed, which strips leading
            // and trailing spaces and control characters, including NUL padding.
            productId = (new String(paramBA)).trim();
        }

        if (type == IAP.IAP_EVENT_IS_IAP_SUPPORTED) {
            return (IAP.isIAPSupported() ? 1 : 0);
        }

        if (IAP.instance == null) {
            return 0;
        }

        if (type == IAP.IAP_EVENT_BUY_PRODUCT) {
            IAP.instance.buyProduct(productId);
        } else if (type == IAP.IAP_EVENT_RESTORE_UNCLAIMED_ITEMS) {
            IAP.instance.restoreUnclaimedItems();
        } else if (type == IAP.IAP_EVENT_INIT) {
            IAP.instance.init();
        } else if (type == IAP.IAP_EVENT_GET_TRANSACTION_STATE) {
            return IAP.getTransactionState();
        } else if (type == IAP.IAP_EVENT_TICK) {
            IAP.instance.tick(param);
        } else if (type == IAP.IAP_EVENT_GET_PRODUCT_TYPE) {
            return IAP.instance.getProductType(productId);
        } else if (type == IAP.IAP_EVENT_IS_PRODUCT_VALID) {
            return (IAP.instance.isProductValid(productId) ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_DOES_IAP_HAVE_BUTTON) {
            return (IAP.doesIAPHaveButton() ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_SET_BUTTON_CENTER_XY) {
            IAP.instance.setButtonCenterXY(param);
        } else if (type == IAP.IAP_EVENT_SET_BUTTON_VISIBLE) {
            IAP.instance.setButtonVisible(param);
        } else if (type == IAP.IAP_EVENT_IS_IAP_CONNECTED) {
            return (IAP.instance.isIAPConnected() ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_QUERY_SINGLE_PRODUCT) {
            IAP.instance.querySingleProduct(productId);
        } else if (type == IAP.IAP_EVENT_IS_ITEM_SUPPORTED) {
            return (IAP.nativeIsItemSupported(productId) ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED) {
            return (IAP.hasInventoryLoaded() ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE) {
            return (IAP.isGoogleServiceConnected() ? 1 : 0);
        } else if (type == IAP.IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD) {
            IAP.instance.forceAsynchronousPurchaseAward();
        }

        return 0;
    }

    /**
     * Returns an IAP string attribute as chars; without an IAP instance it logs a warning and
     * returns "@". The currency symbol needs no product. Every other type resolves paramBA through
     * getRealProductId first, so paramBA must be non-null for those types.
     */
    public static char[] iapGetter(int type, byte[] paramBA) {
        if (IAP.instance == null) {
            Debug.log("Warning: Called iapGetter() when IAP null");
            return "@".toCharArray();
        }

        String ret;

        if (type == IAP.IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL) {
            ret = IAP.instance.getCurrencySymbol();
        } else {
            String productId = IAP.instance.getRealProductId(new String(paramBA));
            ret = IAP.instance.getAttribute(type, productId);
        }
        return ret.toCharArray();
    }

    /**
     * Only type 7 acts: it runs the OpenFeint initialization handler once, guarded by the static
     * GameLet.m_openFeintInitialized flag, which is set right after the call. Every call returns
     * 1, whatever the type.
     */
    public static int gameCenterEvent(int type, int param1, int param2) {
        if (type == 7) {
            if (!GameLet.m_openFeintInitialized) {
                Debug.log("OpenFeint initializing...");
                GameLet.instance.handlerInitializeOpenFeint();
                GameLet.m_openFeintInitialized = true;
            }
        }
        return 1;
    }

    /**
     * Types 10 and 11 enable or disable offline notifications, persist the flag, and load or
     * unload the service. They are handled before the instance check, so they work while no
     * manager instance exists. Other types go to the manager's handleEvent, or return 0 when the
     * manager is null.
     */
    public static int notificationEvent(int type, long time, long range, char[] messageText, char[] actionText) {
        if (type == 11) {
            OfflineNotificationManager.m_onmEnabled = 0;
            OfflineNotificationManager.saveONMEnabled();
            OfflineNotificationManager.unloadONMService();
            return 0;
        } else if (type == 10) {
            OfflineNotificationManager.m_onmEnabled = 1;
            OfflineNotificationManager.saveONMEnabled();
            OfflineNotificationManager.loadONMService(GameLet.instance);
            return 0;
        }

        if (OfflineNotificationManager.instance == null) {
            Debug.log("Notification mgr null.");
            return 0;
        }

        return OfflineNotificationManager.instance.handleEvent(type, time, range, messageText, actionText);
    }

    public static int gameSpecificEvent(int type, int unused, byte[] paramBA) {
        // Only the network check is answered; the int argument is ignored.
        if (type == ANDROID_CHECK_NETWORK_AVAILABLE) {
            return (GluUtil.isNetworkAvailable());
        }

        return 0;
    }

    /**
     * Logs an analytics event through GluFlurry. The string value comes from byteBA if present,
     * otherwise from charCA, otherwise null. A null event name is logged and ignored with a return
     * of 0.
     */
    public static int analyticsEvent(byte[] eventCharBA, long longParam,
                                     byte[] byteBA, char[] charCA) {
        String sValue = null;

        if (byteBA != null) {
            sValue = new String(byteBA);
        } else if (charCA != null) {
            sValue = new String(charCA);
        }

        if (eventCharBA == null) {
            Debug.log("analyticsEvent() with null event! Ignoring...");
            return 0;
        }

        return GluFlurry.logEvent(new String(eventCharBA), longParam, sValue);
    }

    /**
     * Returns a new one-element char array whatever the arguments; the COMMUNITY_EVENT codes above
     * are not consulted.
     */
    public static char[] communityEvent(int type, int param, byte[] byteBA) {
        return new char[1];
    }

    /**
     * Returns 1 without acting on the score; achievementEvent below behaves the same way for its
     * arguments.
     */
    public static int leaderboardEvent(int leaderboardID, long score1, float score2) {
        return 1;
    }

    public static int achievementEvent(int achievementId, int unlocked, int currentValue, int goalValue) {
        return 1;
    }

}
