/*
 * Connects the game's native side to the Facebook Android SDK. Native code calls the static
 * facebookEvent dispatcher with an event code and a char-array argument, and results go back
 * through GluJNI.javaToNativeFacebook or javaToNativeFacebookSafe with NATIVE_FACEBOOK_EVENT_*
 * codes. One instance, stored in the static instance field by the constructor, holds the Facebook
 * object that setAppID creates, the loaded friend list, and the feed and friend-post fields that
 * the queue* calls fill before a submit. Login, logout and the two queued-post handlers set the
 * static m_facebookState first, and onComplete, onFacebookError, onError and onCancel each read it
 * to decide what to report and which state comes next. Wall-post dialogs run on the constructing
 * thread through a Handler, while friend pictures are fetched by a background worker thread that
 * drains a synchronized request queue and reports once when the queue is empty.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nordanix.android.ckcn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the SDK's DialogListener, so this object is the listener passed to authorize and to
 * every dialog call, and all those flows end in the same four callbacks below.
 */
public class GluFBConnect implements Facebook.DialogListener
{
	/*********************************************/
    /*********************************************/
    // Specific Game Settings
    /*********************************************/
    /*********************************************/
	public static final String FB_CHECK_FILE = "fbcheck";
	// Setting for the profile picture host, which the picture URL starts with.
	public static final String KEY_PICTURE_URL = "Glu-FB-Picture-URL";
	// Debug only: builds 5000 fake friends (200 rounds of the 25 test accounts below)
    public static boolean FIVE_THOUSAND_FRIENDS_TEST = false;
    /**
     * Paired by index with FIVE_THOUSAND_NAMES, and both hold 25 entries, the inner loop bound in
     * loadFriends. Each round adds its round number i to the base id, so round 3 of entry 0 yields
     * 1520127101.
     */
    public static final long[] FIVE_THOUSAND_UIDS = new long[]{
	    	1520127098L, 1541113634L, 1564604708L, 1625827744L, 1720142423L,
    		1720742598L, 1723022388L, 1734572441L, 1759472461L, 1779332415L,
    		100000480510456L, 100000496050451L, 100000556844939L, 100000675844419L, 100001476931041L,
    		100001622937929L, 100001733488574L, 100001749721546L, 100001751577431L, 100001766876036L,
    		100001793274756L, 100001817067960L, 100002008093439L, 100002240411329L, 100002245451705L
	    };
	/**
	 * Names for the test ids above; from the second round on, loadFriends appends one extra
	 * character derived from the round number to each name.
	 */
	public static final String[] FIVE_THOUSAND_NAMES = new String[]{
	    	"Test User One", "Test User Two", "Test User Three", "Spark Glu", "Glufour Fbtester",
	    	"Gluten Fbtester", "Glutwo Fbtester", "Gluone Fbtester", "Gluthree Fbtester", "Glufive Fbtester",
	    	"Atom Fbtester", "Atom Tester", "Test User Four", "Thunder Cracker", "Test User Five",
	    	"Tf-tracks Glu", "FB-Cosmos Glu", "Test User Six", "FB-Mirage Glu", "FB-Warpath Glu",
	    	"Tf-grimlock Glu", "FB-Defensor Glu", "Test User Seven", "Test User Eight", "Test User Nine"
	 };

    /**
     * Stride of m_friendInfo: each friend takes two slots, the uid at FACEBOOK_FL_UID_INDEX (0)
     * and the name at FACEBOOK_FL_NAME_INDEX (1), so friend k sits at 2k and 2k+1.
     */
    public static final int FACEBOOK_NUM_FL_INDEXES = 2;
    /**
     * Codes passed as the first argument of the GluJNI.javaToNativeFacebook* calls to tell native
     * what kind of result follows; this class sends only LOGIN_STATUS, DIALOG_STATUS, REPORT_UID,
     * REPORT_USERNAME, LOAD_FRIENDS, REPORT_FRIEND_NAME, LOADPIC_DONE and LOGOUT_STATUS.
     */
    public static final int NATIVE_FACEBOOK_EVENT_ERROR_CODE = 1;
    public static final int NATIVE_FACEBOOK_EVENT_ERROR_DESCRIPTION = 2;
    public static final int NATIVE_FACEBOOK_EVENT_ERROR_REASON = 3;
    public static final int NATIVE_FACEBOOK_EVENT_LOGIN_STATUS = 4;
    public static final int NATIVE_FACEBOOK_EVENT_DIALOG_STATUS = 5;
    public static final int NATIVE_FACEBOOK_EVENT_REPORT_UID = 6;
    public static final int NATIVE_FACEBOOK_EVENT_REPORT_SID = 7;
    public static final int NATIVE_FACEBOOK_EVENT_REPORT_USERNAME = 8;
    public static final int NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS = 9;
    public static final int NATIVE_FACEBOOK_EVENT_REPORT_FRIEND_NAME = 10;
    public static final int NATIVE_FACEBOOK_EVENT_LOADPIC_DONE = 11;
    public static final int NATIVE_FACEBOOK_EVENT_LOGOUT_STATUS = 12;
    public static final int FACEBOOK_FL_UID_INDEX = 0;
    public static final int FACEBOOK_FL_NAME_INDEX = 1;
    /**
     * Values for m_connectionState: CONNECTING is set by login and logout, COMPLETE by onComplete,
     * FAIL by onFacebookError and onError, the cancel value by onCancel, and IDLE only by the
     * constructor.
     */
    public static final int CNGS_CONNECTION_IDLE = 0;
    public static final int CNGS_CONNECTION_CONNECTING = 1;
    public static final int CNGS_CONNECTION_COMPLETE = 2;
    public static final int CNGS_CONNECTION_FAIL = 3;
    public static final int CNSG_CONNECTION_CANCEL = 4;
    /**
     * Static and shared, so it holds the outcome of the most recent SDK callback; nothing in this
     * class reads it back.
     */
    public static int m_connectionState;
    /**
     * Values for m_facebookState, the state the dialog callbacks switch on. LOGGED_IN gates
     * loadFriends, getUserInfo and both submit methods.
     */
    public static final int FACEBOOK_LOGIN_LOGGED_IN = 1;
    public static final int FACEBOOK_LOGIN_LOGGING_IN = 2;
    public static final int FACEBOOK_LOGIN_LOGGING_OUT = 3;
    public static final int FACEBOOK_LOGIN_LOGGED_OUT = 4;
    public static final int FACEBOOK_LOGIN_LOGIN_FAILED = 5;
    public static final int FACEBOOK_LOGIN_LOGOUT_FAILED = 6;
    public static final int FACEBOOK_LOGIN_POSTING_TO_WALL = 7;
    /**
     * A callback that finds a state it has no branch for, such as LOGGED_IN after a plain sendFeed
     * dialog, only updates m_connectionState and reports nothing to native.
     */
    public static int m_facebookState;
    public static final String[] NGS_TEMP_FILES = new String[]{"Credentials.dat", "ActiveCred.dat", "Session.dat"};
    /**
     * Sent with NATIVE_FACEBOOK_EVENT_DIALOG_STATUS after a wall post: SUCCESS only when the
     * completion bundle holds a post_id key, CANCELLED from onCancel, FAILURE in every other case.
     */
    public static final int FACEBOOK_DIALOG_SUCCESS = 1;
    public static final int FACEBOOK_DIALOG_CANCELLED = 2;
    public static final int FACEBOOK_DIALOG_FAILURE = 3;
    /**
     * Event codes that native passes to facebookEvent, one branch each. The numbers are not in
     * order (QUEUE_FEED_CAPTION is 24), so match them by name rather than by position.
     */
    public static final int FACEBOOK_EVENT_LOGIN = 1;
    public static final int FACEBOOK_EVENT_LOGOUT = 2;
    public static final int FACEBOOK_EVENT_REQUEST_USER_INFO = 3;
    public static final int FACEBOOK_EVENT_SEND_FEED = 4;
    public static final int FACEBOOK_EVENT_SEND_INVITE = 5;
    public static final int FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS = 6;
    public static final int FACEBOOK_EVENT_SET_APP_ID = 7;
    public static final int FACEBOOK_EVENT_REQUEST_FRIEND_PICS = 8;
    public static final int FACEBOOK_EVENT_FREE_ALL_FRIEND_PICS = 9;
    public static final int FACEBOOK_EVENT_QUEUE_FEED_PROMPT = 10;
    public static final int FACEBOOK_EVENT_QUEUE_FEED_HEADER = 11;
    public static final int FACEBOOK_EVENT_QUEUE_FEED_BODY = 12;
    public static final int FACEBOOK_EVENT_QUEUE_FEED_CAPTION = 24;
    public static final int FACEBOOK_EVENT_SUBMIT_QUEUED_FEED = 13;
    public static final int FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE = 14;
    public static final int FACEBOOK_EVENT_QUEUE_FRIEND_UID = 15;
    public static final int FACEBOOK_EVENT_QUEUE_FRIEND_LINK = 16;
    public static final int FACEBOOK_EVENT_QUEUE_FRIEND_TEXT_FOR_LINK = 17;
    public static final int FACEBOOK_EVENT_QUEUE_FRIEND_IMAGE_URL = 18;
    public static final int FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED = 19;
    public static final int FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID = 20;
    public static final int FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE = 21;
    public static final int FACEBOOK_EVENT_SET_SECRET_ID = 22;
    public static final int FACEBOOK_EVENT_SESSION_VALID = 23;
    /**
     * Set by the constructor; facebookEvent and the SDK callbacks reach the object only through
     * this field, so building a second GluFBConnect redirects all of them to the newer one.
     */
    public static GluFBConnect instance;
    /**
     * Created only by setAppID, so every path that calls into it (login, logout, isSessionValid,
     * the dialogs and the request runners) needs setAppID to have run first.
     */
    public Facebook m_facebook;
    private String m_appID;
    private String m_secretID;
    /**
     * Flat uid/name array that each friend load rebuilds; requestFriendPicsStartingWith refuses to
     * run while it is still null.
     */
    public String[] m_friendInfo;
    /**
     * Map from uid to name, filled alongside m_friendInfo on the normal load path and read by
     * requestFriendNameFromUID. Each normal load clears it first, so friends missing from the new
     * response are dropped.
     */
    public Hashtable<String, String> m_quickAccessFriendInfo;
    /**
     * Non-null only while a request is in flight. The listener's wrapUp resets it, and that reset
     * is what lets the next loadFriends or getUserInfo call go ahead.
     */
    private AsyncFacebookRunner m_loadFriendsRunner;
    private AsyncFacebookRunner m_getUserInfoRunner;
    /**
     * Feed fields set by the queueFeed* setters and read by the MESSAGE_SUBMIT_QUEUED_FEED
     * handler, which clears them after building the dialog parameters.
     */
    public String m_prompt;
    public String m_header;
    public String m_body;
    public String m_feedCaption;
    /**
     * Friend-post fields set by the queueFriend* setters. The friend-message handler reads and
     * clears all five, and the feed post also reads m_friendLink and m_friendLinkImageURL.
     */
    public String m_friendMessage;
    public String m_friendUID;
    public String m_friendLink;
    public String m_friendLinkText;
    public String m_friendLinkImageURL;
    /**
     * Built in the constructor without a Looper argument, so it delivers on the constructing
     * thread's looper. The submit methods send it message codes so the dialogs open on that thread
     * and not on the caller's.
     */
    private Handler m_viewManipulationHandler;
    /**
     * Native entry point. For FACEBOOK_EVENT_SESSION_VALID it returns isSessionValid as 1 or 0;
     * every other event returns 0, and unknown codes do nothing. iParam and paramBA are never
     * read.
     */
    public static int facebookEvent(int event, int iParam, byte[] paramBA, char[] paramCA) {  
        if (event == FACEBOOK_EVENT_LOGIN) {
            // Login is not started here; it is handed to GameLet's view handler as an empty
            // message instead of calling login directly.
            GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_LOGIN);
        } else if (event == FACEBOOK_EVENT_LOGOUT) {
            GluFBConnect.instance.logout();
        } else if (event == FACEBOOK_EVENT_SESSION_VALID) {
            return GluFBConnect.instance.isSessionValid() ? 1 : 0;
        } else if (event == FACEBOOK_EVENT_REQUEST_USER_INFO) {
            // The decoded string is stored in GameLet.instance.m_facebookParam before the message
            // is sent, the same order used for feed and invite below.
            GameLet.instance.m_facebookParam = new String(paramCA);
            GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO);
        } else if (event == FACEBOOK_EVENT_REQUEST_LOAD_FRIENDS) {
            GluFBConnect.instance.loadFriends();
        } else if (event == FACEBOOK_EVENT_SEND_FEED) {
        	GameLet.instance.m_facebookParam = new String(paramCA);
            GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_FEED);
        } else if (event == FACEBOOK_EVENT_SEND_INVITE) {
        	GameLet.instance.m_facebookParam = new String(paramCA);
            GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SEND_INVITE);
        } else if (event == FACEBOOK_EVENT_SET_APP_ID) {
            GluFBConnect.instance.setAppID(new String(paramCA));
        } else if (event == FACEBOOK_EVENT_REQUEST_FRIEND_PICS) {
            GluFBConnect.instance.requestFriendPicsStartingWith(new String(paramCA));
        } else if (event == FACEBOOK_EVENT_FREE_ALL_FRIEND_PICS) {
            GluFBConnect.instance.freeAllFriendPics();
        } else if (event == FACEBOOK_EVENT_QUEUE_FEED_PROMPT) {
            // The queue and lookup events turn a null paramCA into a null String instead of
            // converting it, so native can clear a queued field by passing null.
            // submitQueuedFriendFeed then treats a null message or uid as nothing to send.
            GluFBConnect.instance.queueFeedPrompt((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FEED_HEADER) {
            GluFBConnect.instance.queueFeedHeader((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FEED_BODY) {
            GluFBConnect.instance.queueFeedBody((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FEED_CAPTION) {
            GluFBConnect.instance.queueFeedCaption((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_SUBMIT_QUEUED_FEED) {
            GluFBConnect.instance.submitQueuedFeed();
        } else if (event == FACEBOOK_EVENT_QUEUE_FRIEND_MESSAGE) {
            GluFBConnect.instance.queueFriendMessage((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FRIEND_UID) {
            GluFBConnect.instance.queueFriendUID((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FRIEND_LINK) {
            GluFBConnect.instance.queueFriendLink((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FRIEND_TEXT_FOR_LINK) {
            GluFBConnect.instance.queueFriendLinkText((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_QUEUE_FRIEND_IMAGE_URL) {
            GluFBConnect.instance.queueFriendImageURL((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_SUBMIT_QUEUED_FRIEND_FEED) {
            GluFBConnect.instance.submitQueuedFriendFeed();
        } else if (event == FACEBOOK_EVENT_REQUEST_FRIEND_NAME_FROM_UID) {
            GluFBConnect.instance.requestFriendNameFromUID((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_SET_NEXT_FRIEND_REQUEST_SIZE) {
            GluFBConnect.instance.setNextFriendRequestSize((paramCA != null) ? new String(paramCA) : null);
        } else if (event == FACEBOOK_EVENT_SET_SECRET_ID) {
            GluFBConnect.instance.setSecretID((paramCA != null) ? new String(paramCA) : null);
        }
        return 0;
    }
    
    /**
     * Builds the single instance: all fields start null, the picture queue starts empty with size
     * "small", and both states are reset. Both Handlers bind to the current thread's looper, so
     * the constructor must run on a thread that has one.
     */
    public GluFBConnect() {
        this.m_facebook = null;
        this.m_appID = null;
        this.m_secretID = null;
        this.m_friendInfo = null;
        this.m_quickAccessFriendInfo = new Hashtable<String, String>();
        this.m_loadFriendsRunner = null;
        this.m_getUserInfoRunner = null;
        this.m_prompt = null;
        this.m_header = null;
        this.m_body = null;
        this.m_feedCaption = null;
        this.m_friendMessage = null;
        this.m_friendUID = null;
        this.m_friendLink = null;
        this.m_friendLinkText = null;
        this.m_friendLinkImageURL = null;
        this.m_viewManipulationHandler = new Handler() {
            public void handleMessage(final Message message) {
                // Posts the queued feed. It sets POSTING_TO_WALL so the callbacks report
                // DIALOG_STATUS, uses the app name when no header was queued, and opens a
                // stream.publish dialog with this object as listener.
                if (message.what == MESSAGE_SUBMIT_QUEUED_FEED) {
                    GluFBConnect.m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
                    GluFBConnect.this.m_header = ((GluFBConnect.this.m_header == null) ? GluUtil.getString(R.string.app_name) : GluFBConnect.this.m_header);
                    final Bundle parameters = new Bundle();
                    parameters.putString("name", GluFBConnect.this.m_header);
                    parameters.putString("user_message_prompt", GluFBConnect.this.m_prompt);
                    parameters.putString("link", GluFBConnect.this.m_friendLink);
                    parameters.putString("picture", GluFBConnect.this.m_friendLinkImageURL);
                    parameters.putString("caption", GluFBConnect.this.m_feedCaption);
                    parameters.putString("description", GluFBConnect.this.m_body);
                   
                    Debug.log("m_header=" + GluUtil.safeString(GluFBConnect.this.m_header) + "\nm_prompt=" + GluUtil.safeString(GluFBConnect.this.m_prompt) + "\nm_body=" + GluUtil.safeString(GluFBConnect.this.m_body) + "\nm_feedCaption=" + GluUtil.safeString(GluFBConnect.this.m_feedCaption));
                    
                    // Only the feed fields are cleared. The friend link and picture read above stay
                    // set for later posts.
                    GluFBConnect.this.m_prompt = null;
                    GluFBConnect.this.m_header = null;
                    GluFBConnect.this.m_body = null;
                    GluFBConnect.this.m_feedCaption = null;
                    GluFBConnect.this.m_facebook.dialog(GameLet.instance, "stream.publish", parameters, GluFBConnect.instance);
                }
                else if (message.what == MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE) {
                	// Friend post: builds an attachment with one image media entry and an action
                	// link, both turned into JSON by GluUtil.parseMixedHashAsJSON, and aims
                	// m_friendMessage at m_friendUID.
                	GluFBConnect.m_facebookState = FACEBOOK_LOGIN_POSTING_TO_WALL;
                	MixedHash attachment = new MixedHash();
                    // Fallback link target built from the app's package id. It is used for both
                    // hrefs whenever no friend link was queued, and that includes an empty link,
                    // because submitQueuedFriendFeed turns empty strings into null.
                    final String MARKET_URL = "https://market.android.com/details?id=" + GameLet.instance.m_packageID;
                    Debug.log("MARKET_URL=" + MARKET_URL);
                    MixedHash imageShare = new MixedHash();
                    imageShare.putString("type", "image");
                    // A null image URL falls back to a fixed default picture address.
                    imageShare.putString("src", ((GluFBConnect.this.m_friendLinkImageURL == null) ? "http://images.example/lolcat.png" : GluFBConnect.this.m_friendLinkImageURL));                    
                    imageShare.putString("href", ((GluFBConnect.this.m_friendLink == null) ? MARKET_URL : GluFBConnect.this.m_friendLink));                    
                    Vector<MixedHash> v = new Vector<MixedHash>();
                    v.addElement(imageShare);
                    attachment.putMixedHashVector("media", v);                    
                    MixedHash actionLinks = new MixedHash();
                    actionLinks.putString("text", ((GluFBConnect.this.m_friendLinkText == null) ? GluUtil.getString(R.string.app_name) : GluFBConnect.this.m_friendLinkText));                    
                    actionLinks.putString("href", ((GluFBConnect.this.m_friendLink == null) ? MARKET_URL : GluFBConnect.this.m_friendLink));                    
                    
                    final Bundle parameters = new Bundle();
                    parameters.putString("message", GluFBConnect.this.m_friendMessage);                    
                    parameters.putString("target_id", GluFBConnect.this.m_friendUID);                    
                    parameters.putString("action_links", GluUtil.parseMixedHashAsJSON(actionLinks));                    
                    parameters.putString("attachment", GluUtil.parseMixedHashAsJSON(attachment));    
                                        
                    // All five friend fields are cleared, so each friend post needs its message
                    // and uid queued again before submitQueuedFriendFeed accepts it.
                    GluFBConnect.this.m_friendMessage = null;
                    GluFBConnect.this.m_friendUID = null;
                    GluFBConnect.this.m_friendLink = null;
                    GluFBConnect.this.m_friendLinkText = null;
                    GluFBConnect.this.m_friendLinkImageURL = null;
                    GluFBConnect.this.m_facebook.dialog(GameLet.instance, "stream.publish", parameters, GluFBConnect.instance);                
                }
            }
        };
        // No worker thread exists yet; requestFriendPicsStartingWith starts one when it finds
        // RUNNING false.
        this.RUNNING = false;
        this.m_friendRequestQueue = new Vector<FBItem>();
        this.m_nextImageSize = "small";
        // Debug.relDie is called at construction when the test flag is on, with a message asking
        // for it to be turned off.
        if (GluFBConnect.FIVE_THOUSAND_FRIENDS_TEST) {
            Debug.relDie("Set FIVE_THOUSAND_FRIENDS_TEST to false.");
        }
        GluFBConnect.instance = this;
        GluFBConnect.m_connectionState = CNGS_CONNECTION_IDLE;
        GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
        this.msgQueue = new Handler(Looper.myLooper());
    }
    
    /**
     * Only clears the app id. m_facebook keeps its old object, but login then reports status 3
     * until setAppID runs again.
     */
    public void init() {
        this.m_appID = null;
    }
    
    /**
     * Each call builds a new Facebook object for the given id; the previous object is dropped
     * along with whatever it held.
     */
    public void setAppID(final String appID) {
        this.m_appID = appID;
        this.m_facebook = new Facebook(this.m_appID);
    }
    
    public void setSecretID(final String secretID) {
        this.m_secretID = secretID;
    }
    
    public boolean isSessionValid() {
        return this.m_facebook.isSessionValid();
    }
    
    /**
     * Deletes both possible extensions for one base name. The picture worker calls it with the
     * bare uid, which removes the copy native reads before a new sized file is written.
     */
    private void deleteSingleUserFile(final String path, final String friendId) {
        new File(String.valueOf(path) + friendId + ".png").delete();
        new File(String.valueOf(path) + friendId + ".jpg").delete();
    }
    
    /**
     * Returns true when neither <id>.png nor <id>.jpg exists, or when an existing one was last
     * modified at or before fileTooOldDate. Example: with a cutoff of 1000, a PNG modified at 1000
     * counts as too old, and one modified at 1001 does not.
     */
    private boolean shouldFileBeReplaced(final String path, final String friendId, final long fileTooOldDate) {
        final File testPNG = new File(String.valueOf(path) + friendId + ".png");
        final File testJPG = new File(String.valueOf(path) + friendId + ".jpg");
        return (!testPNG.exists() && !testJPG.exists()) ? true : ((testPNG.exists() && testPNG.lastModified() <= fileTooOldDate) ? true : (testJPG.exists() && testJPG.lastModified() <= fileTooOldDate));
    }
    
    /**
     * Deletes the whole picture save directory through GluUtil.rmrf, so every cached sized file
     * and every renamed native copy is gone and later requests download again.
     */
    public void freeAllFriendPics() {
        GluUtil.rmrf(new File(GluUtil.getFacebookSaveDirectory()));
    }
    
    /**
     * Starts login through the SDK's authorize flow; the result arrives in one of the four dialog
     * callbacks, which read the LOGGING_IN state set here. When online play is disabled it reports
     * LOGIN_STATUS 5 and leaves both states untouched.
     */
    public void login() {
        if(Settings.ONLINE_PLAY_DISABLED) {
        	Debug.log("FB connect login attempt when online play disabled. (not necessarily a bug)");
        	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 5);
        	return;
        }
        Debug.log("FACEBOOK Login start");
        GluFBConnect.m_connectionState = CNGS_CONNECTION_CONNECTING;
        GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGING_IN;
        // A missing app id reports LOGIN_STATUS 3, the same value onFacebookError sends for a
        // failed login, without calling the SDK.
        if (this.m_appID == null) {
        	Debug.log("FB cannot login: APP ID not set. Aborting.");
        	GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
        	GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 3);
        }
        else {
            this.m_facebook.authorize(GameLet.instance, this);
            Debug.log("FACEBOOK Login called");
        }
    }
    
    /**
     * Logout is synchronous: LOGOUT_STATUS 1 is sent whether the SDK call returns or throws.
     * m_facebookState is left at LOGGING_OUT, and only the dialog callbacks move it to LOGGED_OUT.
     */
    public void logout() {
        GluFBConnect.m_connectionState = CNGS_CONNECTION_CONNECTING;
        GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGING_OUT;
        try {
            final String response = this.m_facebook.logout(GameLet.instance);
            Debug.log("Logged out with response: " + response);
        }
        catch (Exception ex) {
            Debug.log("FB logout exception (probably harmless): " + ex);
        }
        GluJNI.javaToNativeFacebookSafe(NATIVE_FACEBOOK_EVENT_LOGOUT_STATUS, 1);
    }
    
    /**
     * Fetches me/friends asynchronously, and only when logged in; otherwise it returns with no
     * event to native. The listener fills m_friendInfo, the native char arrays and the lookup
     * table, then queues one LOAD_FRIENDS event with the friend count on GluView's event queue.
     * Any failure sends LOAD_FRIENDS with 0 instead.
     */
    public void loadFriends() {
        Debug.log("Getting friends");
        if (GluFBConnect.m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
            return;
        }
        // A second call while a load is in flight is ignored, not queued, so native gets a
        // LOAD_FRIENDS result for the first load only.
        if (this.m_loadFriendsRunner != null) {
            Debug.log("Tried to run more than one load friends at a time.");
        }
        else {
            (this.m_loadFriendsRunner = new AsyncFacebookRunner(this.m_facebook)).request("me/friends", new AsyncRequestListener() {
                // Clears the runner on both outcomes; on failure it also reports LOAD_FRIENDS with
                // count 0.
                @Override
                public void wrapUp(final boolean success) {
                    if (!success) {
                        GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS, 0);
                    }
                    GluFBConnect.this.m_loadFriendsRunner = null;
                }
                
                @Override
                public void onComplete(final JSONObject jsonObject) {
                    try {
                        final JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        // Starts empty, so a response with no friends sends a zero-length array
                        // and count 0 rather than null.
                        char[][] nativeFriendInfo = new char[0][];
                        // The test path ignores the response: 200 rounds of the 25 fixed accounts
                        // give 5000 friends and 10000 slots, and entry i*25+j lands at slot
                        // 2(i*25+j). Example: round 1, account 2 is friend 27, in slots 54 and 55.
                        // The lookup table is not filled on this path.
                        if (GluFBConnect.FIVE_THOUSAND_FRIENDS_TEST) {
                            length = 5000;
                            nativeFriendInfo = new char[10000][];
                            GluFBConnect.this.m_friendInfo = new String[nativeFriendInfo.length];
                            for (int i = 0; i < 200; ++i) {
                                for (int j = 0; j < 25; ++j) {
                                    final String uid = String.valueOf(GluFBConnect.FIVE_THOUSAND_UIDS[j] + i);
                                    final String name = String.valueOf(GluFBConnect.FIVE_THOUSAND_NAMES[j]) + ((i == 0) ? "" : Character.valueOf((char)(i + 289)));
                                    Debug.log("uid[" + (i * 25 + j) + "] = " + uid + ", name[" + (i * 25 + j) + "] = " + name);
                                    GluFBConnect.this.m_friendInfo[(i * 25 + j) * 2 + 0] = uid;
                                    GluFBConnect.this.m_friendInfo[(i * 25 + j) * 2 + 1] = name;
                                    nativeFriendInfo[(i * 25 + j) * 2 + 0] = GluUtil.stringToNativeCharArray(uid);
                                    nativeFriendInfo[(i * 25 + j) * 2 + 1] = GluUtil.stringToNativeCharArray(name);
                                }
                            }
                        }
                        else {
                            // Normal path: both arrays get 2*length slots. For example, 3 friends
                            // give 6 slots, with the third friend's name at index 5.
                            if (length > 0) {
                                nativeFriendInfo = new char[length * 2][];
                            }
                            GluFBConnect.this.m_friendInfo = new String[length * 2];
                            GluFBConnect.this.m_quickAccessFriendInfo.clear();
                            for (int k = 0; k < length; ++k) {
                                final JSONObject element = jsonArray.getJSONObject(k);
                                // getString throws JSONException when an entry lacks id or name.
                                // One such entry fails the whole load through the catch below,
                                // after m_friendInfo has already been replaced and partly filled.
                                final String uid = element.getString("id");
                                final String name = element.getString("name");
                                Debug.log("uid[" + k + "] = " + uid + ", name[" + k + "] = " + name);
                                GluFBConnect.this.m_friendInfo[k * 2 + 0] = uid;
                                GluFBConnect.this.m_friendInfo[k * 2 + 1] = name;
                                nativeFriendInfo[k * 2 + 0] = GluUtil.stringToNativeCharArray(uid);
                                nativeFriendInfo[k * 2 + 1] = GluUtil.stringToNativeCharArray(name);
                                GluFBConnect.this.m_quickAccessFriendInfo.put(uid, name);
                            }
                        }
                        // wrapUp(true) runs before the native event is queued, so a new
                        // loadFriends may start while the previous result is still waiting on
                        // GluView's queue.
                        this.wrapUp(true);
                        // With no GluView instance the list is kept on the Java side, but native
                        // is never told and no failure is reported.
                        if (GluView.instance != null) {
                            // The count and a shallow clone of the array are captured as final
                            // locals for the queued Runnable; the inner char arrays are shared,
                            // not copied.
                            final char[][] nativeFriendInfoCopy = nativeFriendInfo.clone();
                            final int friendCount = length;
                            GluView.instance.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    GluJNI.javaToNativeFacebook(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOAD_FRIENDS, friendCount, null, nativeFriendInfoCopy);
                                }
                            });
                        }
                    }
                    catch (Exception ex) {
                        Debug.log("(JSON?)Exception while parsing friends's names", ex);
                        this.wrapUp(false);
                    }
                }
            });
        }
    }
    
    /**
     * Answers synchronously from the lookup table: the name as UTF-8 bytes, or null when the uid
     * is not in the table, as happens for every uid before the first normal load.
     */
    public void requestFriendNameFromUID(final String uid) {
        final String name = this.m_quickAccessFriendInfo.get(uid);
        GluJNI.javaToNativeFacebook(GluFBConnect.NATIVE_FACEBOOK_EVENT_REPORT_FRIEND_NAME, 0, (name == null) ? null : GluUtil.utf16ToUtf8(name, true));
    }
    
    /**
     * Requests /me after login; onComplete calls it once LOGGING_IN resolves. On success,
     * GluView's queue carries the uid, then the user name, then LOGIN_STATUS 1, so native learns
     * it is logged in only after it has both. Any failure reports LOGIN_STATUS 3 and sets
     * LOGIN_FAILED, even though the SDK login itself succeeded.
     */
    public void getUserInfo() {
        Debug.log("Getting user info");
        if (GluFBConnect.m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
            Debug.log("Cannot get FB user info if not logged in.");
            return;
        }
        // A second call while one is running only logs, so the first request's result is the only
        // one reported.
        if (this.m_getUserInfoRunner != null) {
            Debug.log("Tried to run two FB get info runners at once.");
        }
        else {
            (this.m_getUserInfoRunner = new AsyncFacebookRunner(this.m_facebook)).request("/me", new AsyncRequestListener() {
                @Override
                public void wrapUp(final boolean success) {
                    if (!success) {
                        GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 3);
                        GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
                    }
                    GluFBConnect.this.m_getUserInfoRunner = null;
                }
                
                @Override
                public void onComplete(final JSONObject jsonObject) {
                    // optString returns an empty string rather than throwing for a missing id or
                    // name, so the native reports still go out with empty values.
                    if (GluView.instance != null) {
                        final String uid = jsonObject.optString("id");
                        final String name = jsonObject.optString("name");
                        GluView.instance.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final char[][] nativeName = { GluUtil.stringToNativeCharArray(name) };
                                    Debug.log("uid = " + uid + ", name = " + name);
                                    GluJNI.javaToNativeFacebook(GluFBConnect.NATIVE_FACEBOOK_EVENT_REPORT_UID, 0, GluUtil.stringToNativeByteArray(uid));
                                    GluJNI.javaToNativeFacebook(GluFBConnect.NATIVE_FACEBOOK_EVENT_REPORT_USERNAME, 0, null, nativeName);
                                    GluJNI.javaToNativeFacebook(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 1, null);
                                    // wrapUp runs inside the queued Runnable, so the runner stays
                                    // set, and another getUserInfo stays blocked, until GluView
                                    // has processed this event.
                                    wrapUp(true);
                                }
                                catch (Exception ex) {
                                    Debug.log("Exception while getting info", ex);
                                    wrapUp(false);
                                }
                            }
                        });
                    }
                    else {
                        // Without a GluView there is nowhere to deliver the result, so it counts
                        // as a login failure.
                        wrapUp(false);
                    }
                }
            });
        }
    }
    
    /**
     * Opens a plain stream.publish dialog with only a message. It does not set POSTING_TO_WALL, so
     * when the state is LOGGED_IN the callbacks send no DIALOG_STATUS for it.
     */
    public void sendFeed(final String message) {
        Debug.log("GluFBConnect.sendFeed: " + message);
        final Bundle parameters = new Bundle();
        parameters.putString("message", message);
        this.m_facebook.dialog(GameLet.instance, "stream.publish", parameters, this);
    }
    
    /**
     * Splits param at the first character with code 126 into message and uid. If that character
     * sits at index 5, characters 0 to 4 become the message and everything from index 6 on becomes
     * the uid. If it is absent, only a log line results. Like sendFeed, this leaves
     * m_facebookState unchanged.
     */
    public void sendInvite(final String param) {
        Debug.log("GluFBConnect.sendInvite: " + param);
        final int index = param.indexOf(126);
        if (index == -1) {
            Debug.log("Facebook error: Cannot parse invite feed.");
        }
        else {
            final Bundle parameters = new Bundle();
            parameters.putString("message", param.substring(0, index));
            parameters.putString("uid", param.substring(index + 1));
            this.m_facebook.dialog(GameLet.instance, "stream.publish", parameters, this);
        }
    }
    
    /**
     * Success callback for authorize and for every dialog. LOGGING_IN moves to LOGGED_IN and
     * chains into getUserInfo, which makes the native login report. LOGGING_OUT quietly becomes
     * LOGGED_OUT. POSTING_TO_WALL returns to LOGGED_IN and reports success only if the bundle
     * holds post_id; a completed dialog without it counts as a failure.
     */
    public void onComplete(final Bundle bundle) {
        Debug.log("facebook ~~onComplete");
        GluFBConnect.m_connectionState = CNGS_CONNECTION_COMPLETE;
        Debug.log("facebook " + bundle.toString() + " empty? " + bundle.isEmpty() + " post? " + bundle.containsKey("post_id"));
        if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_IN) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
            Debug.log("facebook ~~onComplete getting user info now");
            this.getUserInfo();
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, (bundle.isEmpty() || !bundle.containsKey("post_id")) ? FACEBOOK_DIALOG_FAILURE : FACEBOOK_DIALOG_SUCCESS);
        }
    }
    
    /**
     * SDK error callback: a failed login sends LOGIN_STATUS 3, a failed post shows the failure
     * modal and reports DIALOG_STATUS FAILURE before going back to LOGGED_IN, and a logout still
     * ends as LOGGED_OUT.
     */
    public void onFacebookError(final FacebookError facebookError) {
        GluFBConnect.m_connectionState = CNGS_CONNECTION_FAIL;
        Debug.log("facebook ~~onFacebookError");
        if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_IN) {
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 3);
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL) {
            this.displayPostingToWallFailureModal();
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_FAILURE);
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
        }
    }
    
    /**
     * Dialog error callback with the same transitions as onFacebookError, except that a failed
     * login reports LOGIN_STATUS 5 instead of 3, the same value login sends when online play is
     * disabled.
     */
    public void onError(final DialogError dialogError) {
        GluFBConnect.m_connectionState = CNGS_CONNECTION_FAIL;
        Debug.log("facebook ~~onError");
        if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_IN) {
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 5);
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL) {
            this.displayPostingToWallFailureModal();
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_FAILURE);
        }
    }
    
    /**
     * Cancel callback: a cancelled login reports LOGIN_STATUS 2, sets LOGIN_FAILED and deletes the
     * app's webview databases; a cancelled post returns to LOGGED_IN with DIALOG_STATUS CANCELLED.
     */
    public void onCancel() {
        GluFBConnect.m_connectionState = CNSG_CONNECTION_CANCEL;
        Debug.log("FACEBOOK ~~onCancel");
        if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_IN) {
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOGIN_STATUS, 2);
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGIN_FAILED;
            final File cacheDir = GameLet.instance.getCacheDir();
            // The database paths come from the cache directory path by replacing "/cache" with the
            // database file path, so a/cache becomes a/databases/webview.db; String.replace
            // changes every occurrence, not only the last one.
            final File webviewDB = new File(GluUtil.filePathNoEnder(cacheDir.getAbsolutePath()).replace("/cache", "/databases/webview.db"));
            final File webviewCacheDB = new File(GluUtil.filePathNoEnder(cacheDir.getAbsolutePath()).replace("/cache", "/databases/webviewCache.db"));
            if (webviewDB.exists()) {
                webviewDB.delete();
            }
            else {
                Debug.log("No webview DB to delete.");
            }
            if (webviewCacheDB.exists()) {
                webviewCacheDB.delete();
            }
            else {
                Debug.log("No webview cache DB to delete.");
            }
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_LOGGING_OUT) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_OUT;
        }
        else if (GluFBConnect.m_facebookState == FACEBOOK_LOGIN_POSTING_TO_WALL) {
            GluFBConnect.m_facebookState = FACEBOOK_LOGIN_LOGGED_IN;
            GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_DIALOG_STATUS, FACEBOOK_DIALOG_CANCELLED);
        }
    }
    
    /**
     * The queue setters only store their argument, and a null clears the field. Nothing is sent
     * until submitQueuedFeed or submitQueuedFriendFeed runs.
     */
    public void queueFeedPrompt(final String m_prompt) {
        this.m_prompt = m_prompt;
    }
    
    public void queueFeedHeader(final String m_header) {
        this.m_header = m_header;
    }
    
    public void queueFeedBody(final String m_body) {
        this.m_body = m_body;
    }
    
    public void queueFeedCaption(final String m_feedCaption) {
        this.m_feedCaption = m_feedCaption;
    }
    
    /**
     * Only checks the login state and hands off to the view handler, so the post opens later on
     * the constructing thread and uses whatever fields are queued by then.
     */
    public void submitQueuedFeed() {
        if (GluFBConnect.m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
            Debug.log("submitQueuedFeed() called while not logged in.");
            return;
        }
        this.m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SUBMIT_QUEUED_FEED);
    }
    
    public void queueFriendMessage(final String m_friendMessage) {
        this.m_friendMessage = m_friendMessage;
    }
    
    public void queueFriendUID(final String m_friendUID) {
        this.m_friendUID = m_friendUID;
    }
    
    public void queueFriendLink(final String m_friendLink) {
        this.m_friendLink = m_friendLink;
    }
    
    public void queueFriendLinkText(final String m_friendLinkText) {
        this.m_friendLinkText = m_friendLinkText;
    }
    
    public void queueFriendImageURL(final String m_friendLinkImageURL) {
        this.m_friendLinkImageURL = m_friendLinkImageURL;
    }
    
    /**
     * Needs a queued message, a queued uid and a logged-in state. A failed check only logs and
     * keeps every queued field for a later retry.
     */
    public void submitQueuedFriendFeed() {
        if (this.m_friendMessage == null || this.m_friendUID == null) {
            Debug.log("submitQueuedFriendFeed() with null message or uid...");
            return;
        }
        if (GluFBConnect.m_facebookState != FACEBOOK_LOGIN_LOGGED_IN) {
            Debug.log("submitQueuedFriendFeed() called while not logged in.");
            return;
        }
        Debug.log("GluFBConnect.submitQueuedFriendFeed: " + this.m_friendMessage);
        
        // Empty link, link text and image URL become null so that the handler's fallbacks apply to
        // them too.
        if(this.m_friendLink != null && this.m_friendLink.equals("")) this.m_friendLink = null;
        if(this.m_friendLinkText != null && this.m_friendLinkText.equals("")) this.m_friendLinkText = null;
        if(this.m_friendLinkImageURL != null && this.m_friendLinkImageURL.equals("")) this.m_friendLinkImageURL = null;
        
        this.m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE);
    }
    
    /**
     * Shown by onFacebookError and onError for a failed wall post, before DIALOG_STATUS FAILURE is
     * reported.
     */
    private void displayPostingToWallFailureModal() {
        GluUtil.openModalDialog(GluUtil.getString(R.string.IDS_FACEBOOK_TITLE), GluUtil.getString(R.string.IDS_FACEBOOK_POST_TO_WALL_FAILED), GluUtil.getString(R.string.IDS_OK));
    }
    
    /**
     * Writes a single zero byte to a file named like FB_CHECK_FILE in the secure save directory,
     * truncating any old one; testFBCanLoginFile checks only that the file exists. A write error
     * is only logged.
     */
    public static void createFBCanLoginFile() {
        final File file = new File(GluUtil.getSecureSaveDirectory() + "fbcheck");
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(0);
            fileOutputStream.close();
        }
        catch (Exception ex) {
            Debug.log("fbcheck creation failed for some reason.");
        }
    }
    
    public static boolean testFBCanLoginFile() {
        return new File(GluUtil.getSecureSaveDirectory() + "fbcheck").exists();
    }
    
    /**
     * Cache check for one sized picture. It returns null to mean download: either no file exists,
     * or a PNG or JPG is at or before the cutoff. Otherwise it returns the extension of the fresh
     * file, with PNG chosen when both are fresh. Example: only <uid>_small.jpg, modified after the
     * cutoff, gives ".jpg".
     */
    private String shouldFileBeReplacedIfNotGetExtension(final String path, final String friendIdPlusSize, final long fileTooOldDate) {
        final File testPNG = new File(String.valueOf(path) + friendIdPlusSize + ".png");
        final File testJPG = new File(String.valueOf(path) + friendIdPlusSize + ".jpg");
        return (!testPNG.exists() && !testJPG.exists()) ? null : ((testPNG.exists() && testPNG.lastModified() <= fileTooOldDate) ? null : ((testJPG.exists() && testJPG.lastModified() <= fileTooOldDate) ? null : (testPNG.exists() ? ".png" : (testJPG.exists() ? ".jpg" : ".wtf"))));
    }
    
    /**
     * Applies to every later requestFriendPicsStartingWith call until changed; the size becomes
     * part of both the request URL and the cache file name.
     */
    public void setNextFriendRequestSize(final String m_nextImageSize) {
        this.m_nextImageSize = m_nextImageSize;
    }
    
    /**
     * Queues one picture request for the current size and the given uid, and starts the worker
     * thread only when none is running. For each item the worker reuses a fresh cached
     * <uid>_<size> file or downloads one, renames it to <uid><ext> for native, and then removes
     * the item. When the queue is empty it posts LOADPIC_DONE through msgQueue and ends.
     */
    public void requestFriendPicsStartingWith(final String imageUser) {
        // A friend list must have loaded first; before that the request is dropped with no native
        // event.
        if (this.m_friendInfo == null) {
            Debug.log("Error: Attempted to request friend pics with null info array.");
            return;
        }
        // Returning while RUNNING is true leaves the new item for the worker that is already
        // running.
        synchronized(this) {
            this.m_friendRequestQueue.addElement(new FBItem(this.m_nextImageSize, imageUser));
            Debug.log("LOADING FRIEND: " + this.m_friendRequestQueue.size() + " (running)" + this.RUNNING);
            
            if (this.RUNNING) {
                return;
            }
            this.RUNNING = true;
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (GameLet.instance != null) {
                    // "Too old" value below is 3 days
                    final String filePathWithEnder = GluUtil.filePathWithEnder(GluUtil.getFacebookSaveDirectory());
                    int i = GluFBConnect.this.m_friendInfo.length / 2;
                    final long fileTooOldDate = System.currentTimeMillis() - 259200000L;
                    
                    synchronized(GluFBConnect.this) {
                        GluFBConnect.this.RUNNING = GluFBConnect.this.m_friendRequestQueue.size()	> 0;
                        Debug.log("LOADING FRIEND THREAD: " + GluFBConnect.this.m_friendRequestQueue.size() + " (running)" + GluFBConnect.this.RUNNING);
                    }
                    
                    // Loops until the queue empties (the return below) or GameLet.instance becomes
                    // null; items are always taken from the head, in request order.
                    while (GameLet.instance != null) {
                        final FBItem fbItem = GluFBConnect.this.m_friendRequestQueue.elementAt(0);
                        final String imageUser = fbItem.imageUser;
                        final String imageSize = fbItem.imageSize;
                        
                        // The cache name includes the size, so each size of a uid's picture is
                        // checked separately. Example: uid 42 at size small gives 42_small.
                        final String friendIdPlusSize = imageUser + "_" + imageSize;
                        String extension = GluFBConnect.this.shouldFileBeReplacedIfNotGetExtension(filePathWithEnder, friendIdPlusSize, fileTooOldDate);
                        if (extension == null) {
	                        // Up to 5 attempts, with a 5000 ms sleep after each failure, so one
	                        // unreachable picture can hold the worker for about 25 seconds before
	                        // it moves on with extension still null.
	                        int retry = 5;
	                        while(retry > 0) {
		                        // The host is read from the native properties on every attempt,
		                        // and the Graph API host is used when it is missing. Example: uid
		                        // 42 at size small asks for <host>42/picture?type=small.
		                        final String pictureHost = GameLet.instance.m_nativeProperties.get(KEY_PICTURE_URL);
		                        final String url = (pictureHost == null ? "http://graph.facebook.com/" : pictureHost) + imageUser + "/picture?type=" + imageSize;
		                        Debug.log("Checking URL: " + url);
		                        final byte[] byteArrayContentsFromURL = GluUtil.getByteArrayContentsFromURL(url, false);
		                        // No data, or fewer than 4 bytes, counts as a failed attempt; any
		                        // longer response ends the retries, even when its type is not
		                        // supported.
		                        if(byteArrayContentsFromURL != null && byteArrayContentsFromURL.length >= 4) {
		                            File file = null;
		                            final int mimeType = GluUtil.getMIMEType(byteArrayContentsFromURL);
		                            // Only PNG and JPG are kept under the sized name. Any other
		                            // type copies the bundled default picture to <uid>.png instead
		                            // and leaves extension null.
		                            if (mimeType == GluUtil.MIME_TYPE_PNG || mimeType == GluUtil.MIME_TYPE_JPG) {
		                                extension = GluUtil.mimeTypeToExtension(mimeType);
		                                file = new File(filePathWithEnder + friendIdPlusSize + extension);
		                            }
		                            else {
		                                if (mimeType == GluUtil.MIME_TYPE_GIF) {
		                                    Debug.log("gif file found, but not supported. using filler pic.");
		                                }
		                                else if (mimeType == GluUtil.MIME_TYPE_BMP) {
		                                    Debug.log("bitmap file found, but not supported. using filler pic.");
		                                }
		                                else {
		                                    Debug.log("Unknown file type..." + GluUtil.getFourByteHexNice(byteArrayContentsFromURL, 0) + " ...using filler pic.");
		                                }
		                                GluUtil.copyRawResourceToNative(R.raw.fbdefault, filePathWithEnder + imageUser + ".png", true);
		                            }
		                            if (file != null) {
		                                try {
		                                    // The bare-uid files are deleted first so that only
		                                    // the new download's extension remains for native
		                                    // after the rename. A write error is logged, and the
		                                    // item still completes.
		                                    GluFBConnect.this.deleteSingleUserFile(filePathWithEnder, imageUser);
		                                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
		                                    try {
		                                        GluUtil.writeByteArray(fileOutputStream, byteArrayContentsFromURL);
		                                    }
		                                    finally {
		                                        fileOutputStream.close();
		                                    }
		                                    Debug.log("Successfully changed: " + file.getAbsolutePath());
		                                }
		                                catch (Exception ex) {
		                                    Debug.log("Failed to save file for some reason.");
		                                }
		                            }
		                            retry = 0;
		                        }
		                        else {
		                            Debug.log("Failed, will retry in 5sec: " + url);
		                            GluUtil.sleep(5000L);
		                            retry--;
		                        }
	                        }
                        }
                        // Native reads "<uid><extension>". Each sized file is renamed to that name
                        // as its picture is done.
                        final File fileForNative = new File(filePathWithEnder + imageUser + extension);
                        final File specificFile = new File(filePathWithEnder + friendIdPlusSize + extension);
                        if(extension != null) {
                        	specificFile.renameTo(fileForNative);
                        	Debug.log("Renamed successfully for native. OLD=" + specificFile.getAbsolutePath() + "  NEW=" + fileForNative.getAbsolutePath());
                        }
                        synchronized(GluFBConnect.this) {
	                        GluFBConnect.this.m_friendRequestQueue.removeElementAt(0);
	                        // RUNNING is recomputed under the same lock that enqueuers use, so an
	                        // item added now either keeps this worker going or starts a new one.
	                        // LOADPIC_DONE happens once, when the queue empties, not once per
	                        // picture.
	                        GluFBConnect.this.RUNNING = GluFBConnect.this.m_friendRequestQueue.size() > 0;
	                        if (!GluFBConnect.this.RUNNING) {
	                        	// The native report is posted to msgQueue, and so runs on the
	                        	// constructing thread's looper rather than on this worker thread.
	                        	GluFBConnect.this.msgQueue.post(new Runnable() {
	                        		@Override
	                        		public void run() {
		                                Debug.log("facebook: Load Friends pic done");
		                                GluJNI.javaToNativeFacebookSafe(GluFBConnect.NATIVE_FACEBOOK_EVENT_LOADPIC_DONE, 0);
	                        		}
	                        	});
	                            // Returning here ends the worker. RUNNING is already false, so the
	                            // next request starts a new thread.
	                            return;
	                        }
	                    }
                    }
                }
            }
        }
        ).start();
    }
    
    /**
     * Bound to the constructing thread's looper; the picture worker uses it to deliver
     * LOADPIC_DONE on that thread.
     */
    private Handler msgQueue;
    /**
     * Private message codes for m_viewManipulationHandler, separate from the GameLet handler codes
     * that facebookEvent uses.
     */
    private static final int MESSAGE_SUBMIT_QUEUED_FEED = 1;
    private static final int MESSAGE_SUBMIT_QUEUED_FRIEND_MESSAGE = 2;
    /**
     * True while a picture worker thread is active; after construction it is read and written only
     * inside synchronized blocks on this object.
     */
    public boolean RUNNING;
    /**
     * Pending picture requests in arrival order. The head item is the one the worker is handling,
     * and it is removed only after it is done.
     */
    public Vector<FBItem> m_friendRequestQueue;
    /**
     * Size string copied into each new FBItem; it is "small" until setNextFriendRequestSize
     * changes it.
     */
    public String m_nextImageSize;
    
    /**
     * One queued picture request: the size string and the uid it is for, both fixed when it is
     * queued, so a later size change doesn't affect it.
     */
    public static class FBItem
    {
        public String imageSize;
        public String imageUser;
        
        public FBItem(final String imageSize, final String imageUser) {
            this.imageSize = null;
            this.imageUser = null;
            this.imageSize = imageSize;
            this.imageUser = imageUser;
        }
    }
}
