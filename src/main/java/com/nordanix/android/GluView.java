/*
 * Receives key, touch and PSP touchpad input for the GL game surface, filters it and forwards it
 * to native code as GluJNI calls queued through queueEvent. Key events first pass the console,
 * cursor and overlay handlers, then menu-key blocking, an ignore rule and a pressed-state table
 * that suppresses repeats. Touches from the screen, mouse or PSP touchpad all go through
 * touchEventToNative. That method clamps the coordinates, maps each pointer id onto one of two
 * slots and sends the slot index to native. Focus and visibility changes clear this state and
 * release held slots, and init must be called right after construction.
 */
package com.nordanix.android;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * GluView--internal view that GLU uses to process input.
 */
public class GluView extends ModifiedGLSurfaceView {
    /**
     * Value extracted from android.view.MotionEvent.
     */
    public static final int ACTION_MT_POINTER_DOWN = 5;

    /**
     * Value extracted from android.view.MotionEvent.
     */
    public static final int ACTION_MT_POINTER_UP = 6;

    /**
     * Mask the PointerID information out of a MotionEvent
     * action.  This value is extracted from
     * android.view.MotionEvent private members.
     */
    public static final int MT_ACTION_MASK = 0xff;

    /**
     * Bitshift to apply to a MotionEvent action value to shift out
     * the PointerID information. This value is extracted from
     * android.view.MotionEvent private members.
     */
    public static final int MT_ACTION_SHIFT = 8;

    public static final int MAX_TOUCHES = 4;
    /**
     * Number of touch slots in m_realPointerIds and the upper bound for m_touchCount; a DOWN that
     * arrives while every slot is taken is dropped.
     */
    private static final int TOUCHES_LIMIT = 2;
    
    /**
     * The most recently initialized view.
     */
    public static GluView instance = null;

    /**
     * Renderer; created in init().
     */
    public GameRenderer m_renderer = null;

    /**
     * OpenGL version.
     */
    public static int m_glVersionMajor = 1;
    public static int m_glVersionMinor = 1;
    
    /**
     * Game key state data.
     */
    public boolean m_keyStates[] = new boolean[255];
    /**
     * Records which key codes had their press blocked, so the matching release is blocked as well
     * even if menu-key blocking has ended by then.
     */
    private boolean m_keyBlocklist[] = new boolean[256];

    /**
     * True while a touch slot is held on a device flagged by Device.badlyPositionedMenuKeys;
     * recomputed at the end of touchEventToNative.
     */
    private boolean m_blockMenuKeys = false;
    /**
     * Count of held slots kept by touchEventToNative, clamped to 0..TOUCHES_LIMIT.
     */
    private int m_touchCount = 0;

    /**
     * Minimum pixel offset for a pointer-0 MOVE to be forwarded; -1 until touchEventToNative first
     * computes it.
     */
    private static int TOUCH_MOVE_THRESHOLD = -1;

    private final int NO_TOUCH = -1;
    /**
     * Slot table: entry i holds the pointer id occupying slot i, or NO_TOUCH. Native receives the
     * slot index, not the Android pointer id.
     */
    private int m_realPointerIds[] = new int[TOUCHES_LIMIT];
    /**
     * Position of the last pointer-0 DOWN, used to drop small initial moves; -1 when no filtering
     * is pending.
     */
    private int m_lastX = -1, m_lastY = -1;
    
    /**
     * Constructor.
     * 
     * @param context
     */
    public GluView(Context context) {
        super(context);
        // Every slot starts free.
        for (int i = 0; i < m_realPointerIds.length; ++i) {
        	m_realPointerIds[i] = NO_TOUCH;
        }

    }

    /**
     * Must be run on constructor right afterwards.
     */
    public void init() {
        instance = this;
        GluUtil.zero(m_keyBlocklist);
    
        m_renderer = new GameRenderer();
        // The EGL config request and GluJNI.initGLAttributes get matching values (565 color,
        // 16-bit depth), so native code is told the format that was requested.
        setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        GluJNI.initGLAttributes(565, 1, 1, 16, 0);
        setRenderer(m_renderer);
        // Focus in touch mode lets this view keep receiving key events after the screen has been
        // touched.
        setFocusable(true);
        setFocusableInTouchMode(true);
        GluUtil.loadUserWakeLockSettings();
        PSP.enablePSPControls();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The incoming measure specs are ignored; the size comes from the screen dimensions
        // reported by GluUtil.
        int nW = GluUtil.getScreenWidth();
        int nH = GluUtil.getScreenHeight();
        // From platform version 8 up the full-screen size is always kept.
        if (GameLet.instance.m_platformVersionI < 8) {
	    	if (GluVideoView.instance != null && GluVideoView.instance.m_visible) {
	    		// On older platforms, shrink the gl view while a video is visible.
	    		nW = 1;
	    		nH = 1;
	    	}
        }
        Debug.log("Calling (in game view) setMeasuredDimension(" + nW + ", " + nH + ")");
        setMeasuredDimension(nW, nH);
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Debug.log("~~ onLayout(" + changed + ", " + left + ", " + top + ", " + right + ",  " + bottom + ")");
    }
    
    /**
     * Marks every key released without notifying native, so the next press is forwarded instead of
     * being treated as a repeat.
     */
    public void resetKeyStates() {
        GluUtil.zero(m_keyStates);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Debug.log("~~ onWindowFocusChanged(" + hasWindowFocus + ")");
        // Any focus change, gained or lost, drops blocked keys and releases held touch slots so
        // nothing stays stuck; native is resumed only when focus returns.
        resetInputManagement();
        if (hasWindowFocus) {
            GameLet.instance.resumeNative();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void resetInputManagement() {
        // m_touchCount is zeroed here, and touchEventToNative keeps it clamped at 0 while
        // resetTouchManagement releases slots; m_keyStates is not cleared by this reset.
        m_blockMenuKeys = false;
        m_touchCount = 0;
        GluUtil.zero(m_keyBlocklist);
        resetTouchManagement();
    }
    
    public void resetTouchManagement() {
		// Does nothing before native is ready, leaving the slots held; otherwise it sends an UP at
		// (0,0) for each occupied slot so the game sees every press end, and frees the slot.
		if (GameLet.instance == null || GameLet.instance.nativeNotReady()) {
			return;
		}

		for (int i = 0; i < m_realPointerIds.length; ++i) {
			if (m_realPointerIds[i] != NO_TOUCH) {
				touchEventToNative(MotionEvent.ACTION_UP, 0, 0, m_realPointerIds[i]);     		  
				m_realPointerIds[i] = NO_TOUCH;
			}
		}

    }

	@Override
	public void onStartTemporaryDetach() {
		Debug.log("~~ onStartTemporaryDetach()");
		super.onStartTemporaryDetach();
	}
	
	@Override
	public void onFinishTemporaryDetach() {
		Debug.log("~~ onFinishTemporaryDetach()");
		super.onFinishTemporaryDetach();
	}
	    
	@Override
	protected void onDetachedFromWindow() {
		Debug.log("~~ onDetachedFromWindow()");
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		Debug.log("~~ onAttachedToWindow()");
		super.onAttachedToWindow();
	}

	@Override
    public void onWindowVisibilityChanged(int visibility) {
    	Debug.log("~~ onWindowVisibilityChanged(" + visibility + ")");
        resetInputManagement();
        // Visibility changes reset input the same way focus changes do, and PSP controls stay
        // enabled only while the window is visible.
        if (visibility == View.VISIBLE) {
            PSP.enablePSPControls();
        }
        else {
            PSP.disablePSPControls();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Is this key relevant to what we might want to do with a DPAD or keyboard?
     * 
     * @param keyCode
     * @return
     */
    private boolean isDPADOrNumber(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
            keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
            keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
            ( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
            ( keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z));
    }
    
    /**
     * @param keyCode
     * @param pressed Was this triggered by a key press or key release?
     * @return true if this key event should be blocked (not handled)
     */
    private boolean shouldBlockKey(int keyCode, boolean pressed) {
        // A key is blocked when menu blocking is active and the key is MENU, HOME, BACK or SEARCH.
        // A blocked press is remembered, and that key's release is then blocked too, so native
        // never gets a release without its press. Example: MENU pressed during a touch is blocked
        // and stored; the touch ends; the MENU release finds the entry, is blocked and clears it.
        boolean ret = false;

        if (m_blockMenuKeys) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_SEARCH:
                    ret = true;
                break;
            }
        }
        
        // Codes outside 0..255 are never remembered, so only the current blocking state decides
        // for them.
        if (keyCode >= 0 && keyCode < m_keyBlocklist.length) {
            if (pressed && ret) {
                m_keyBlocklist[keyCode] = true;
            }
            else if (!pressed && m_keyBlocklist[keyCode]) {
                ret = true;
                m_keyBlocklist[keyCode] = false;
            }
        }
        return ret;
    }

    /**
     * @param keyCode
     * @param pressed Was this triggered by a key press or key release?
     * @return true if this key event should be ignored (not used by native)
     */
    private boolean shouldIgnoreKey(int keyCode, boolean pressed) {
    	// Volume keys are always ignored. With PSP controls every other key is passed on; without
    	// them only MENU and BACK pass and all else is ignored. Example: KEYCODE_A gives false
    	// with PSP controls and true without.
    	boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
    	      ret = true;
    	    break;
    	  }
    	if ((ret == false) && Device.usesPSPControls()) {
    	  // We're using a hard PSP button; pass it along to native.
    	  ret = false;
        } else {
    	  // Not using hard PSP buttons, except maybe menu / back
            switch (keyCode) {
              case KeyEvent.KEYCODE_MENU:
              case KeyEvent.KEYCODE_BACK:
                ret = false;
                break;
              default:
                ret = true;
            }
        }
    	return ret;
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
    	Debug.log("gluview up keyCode=" + keyCode);
        // Until native is ready every release is consumed and dropped.
        if (GameLet.instance.nativeNotReady()) {
            return true;
        }

        // With no console, the event is also consumed without being forwarded.
        if (Debug.CONSOLE == null) {
            return true;
        }
        if (Debug.CONSOLE.handleKeyEvent(event)) {
            return true;
        }

        if (GluCursor.instance.handleGluViewKeyEvent(event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            return false;// let base class tweak
        }

        // The later checks and the native call all use this translated code; only the volume check
        // above used the raw keyCode.
        final int pspKeyCode = PSP.translatePSPKey(event);     

        if (GluCanvasOverlayGroup.instance != null) {
            if (GluCanvasOverlayGroup.instance.handleKeyUp(pspKeyCode, event)) {
                return true;
            }
        }

        if (shouldBlockKey(pspKeyCode, false)) {
            return true;
        }

        // Returning false leaves ignored keys to the default handling instead of consuming them.
        if (shouldIgnoreKey(pspKeyCode, false)) {
        	return false;
        }

        // m_keyStates has 255 entries; codes outside that range are forwarded without state
        // tracking.
        if (pspKeyCode >= 0 && pspKeyCode < m_keyStates.length) {
            m_keyStates[pspKeyCode] = false;
        }

        // The MENU release queues the in-game pause event ahead of keyReleased.
        if (pspKeyCode == KeyEvent.KEYCODE_MENU) {
            GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_INGAME_PAUSE);
        }

        // GluJNI is called from the queued runnable rather than from this input callback; the
        // final pspKeyCode is what it captures.
        queueEvent(new Runnable() {
            @Override public void run() {
                GluJNI.keyReleased(pspKeyCode);
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	Debug.log("gluview down keyCode=" + keyCode);
        if (GameLet.instance.nativeNotReady()) {
            return true;
        }

        if (Debug.CONSOLE == null) {
            return true;
        }
        if (Debug.CONSOLE.handleKeyEvent(event)) {
            return true;
        }

        // Same filter chain as onKeyUp, except that here the volume check runs before the cursor
        // handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            return false;// let base class tweak
        }

        if (GluCursor.instance.handleGluViewKeyEvent(event)) {
            return true;
        }

        final int pspKeyCode = PSP.translatePSPKey(event);

        
        if (GluCanvasOverlayGroup.instance != null) {
            if (GluCanvasOverlayGroup.instance.handleKeyDown(pspKeyCode, event)) {
                return true;
            }
        }

        if (shouldBlockKey(pspKeyCode, true)) {
            return true;
        }

        if (shouldIgnoreKey(pspKeyCode, true)) {
        	return false;
        }

        // A press for a key already marked pressed is consumed without reaching native, so
        // auto-repeat downs are forwarded once until the release clears the entry.
        if (pspKeyCode >= 0 && pspKeyCode < m_keyStates.length) {
            if (m_keyStates[pspKeyCode])
                return true;
            m_keyStates[pspKeyCode] = true;
        }

        // ENTER also hides the soft keyboard before being forwarded.
        if (pspKeyCode == KeyEvent.KEYCODE_ENTER) {
            GluUtil.hideKeyboard();
        }

        queueEvent(new Runnable() {
            @Override public void run() {
                GluJNI.keyPressed(pspKeyCode);
            }
        });

        return true;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// don't do anything until the native thread is initialized
		if (GameLet.instance == null || GameLet.instance.nativeNotReady()) {
			return true;
		}
		
		if (GluCursor.instance.handleGluViewTouchEvent(event)) {
			// the cursor consumed this event
			return true;
		}

        // The source is read through GluUtil reflection. Touchpad input goes to onPSPEvent only
        // when the device uses PSP controls; otherwise it falls through to the invalid-source
        // branch.
        int source = (GluUtil.reflectedMotionEventGetSource(event));
        if (source == InputDevice.SOURCE_TOUCHPAD && Device.usesPSPControls()) {
            onPSPEvent(event);
        }
        else
        if (source == InputDevice.SOURCE_TOUCHSCREEN || source == InputDevice.SOURCE_MOUSE) {
        	// While the web view is showing, touches are not forwarded, and a DOWN closes the web
        	// view.
        	if (GluWebView.instance != null && GluWebView.instance.isShowing()) {
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			GameLet.instance.closeWebView();
        		}
        	} else {
        		// The action packs the pointer index above bit 8 and the action in the low byte;
        		// for example 0x105 decodes to pointer index 1 and ACTION_MT_POINTER_DOWN (5).
        		int pointerIndex = (event.getAction() >> MT_ACTION_SHIFT);
    			int true_action  = (event.getAction() & MT_ACTION_MASK); 
        		
        		// Without multi-touch every event is sent as pointer 0 with the primary
        		// coordinates, and other actions are dropped.
        		if (!GameLet.instance.m_multiTouchSupported) {
    				switch (true_action) {
    					case MotionEvent.ACTION_DOWN:
    						touchEventToNative( MotionEvent.ACTION_DOWN,
    											(int)event.getX(),
    											(int)event.getY(),
    											0 );
    						break;
    					case MotionEvent.ACTION_UP:
    						touchEventToNative( MotionEvent.ACTION_UP,
    											(int)event.getX(),
    											(int)event.getY(),
    											0 );
    						break;
    					case MotionEvent.ACTION_MOVE:
    						touchEventToNative( MotionEvent.ACTION_MOVE,
    											(int)event.getX(),
    											(int)event.getY(),
    											0 );
    						break;
    				}
            }
    		else {
	    			switch(true_action) {
	    				case MotionEvent.ACTION_UP:
	    				case MotionEvent.ACTION_DOWN:
	    					// DOWN and UP report the pointer at index 0 with the primary
	    					// coordinates.
	    					final int pointerId = GluUtil.reflectedMotionEventGetPointerId(event, 0);
	    					touchEventToNative(true_action, 
	    							(int)event.getX(), 
	    							(int)event.getY(),
	    							pointerId);
	    					break;
	    				case MotionEvent.ACTION_MOVE:
	    					// Move has each pointer stored in a different
	    					// location. We need to grab that information.
	            			final int pointerCount = GluUtil.reflectedMotionEventGetPointerCount(event);
	            			for (int i = 0; i < pointerCount; i++) {
	            				final int pointerID = GluUtil.reflectedMotionEventGetPointerId(event, i);
	            				final int pointerX = GluUtil.reflectedMotionEventGetX(event, i);
	            				final int pointerY = GluUtil.reflectedMotionEventGetY(event, i);
	            				touchEventToNative(MotionEvent.ACTION_MOVE, 
	            						pointerX, 
	            						pointerY,
	            						pointerID);
	            			}
	            			break;
	    				case ACTION_MT_POINTER_DOWN:
	    				case ACTION_MT_POINTER_UP:
	    					// Secondary pointers are found by the index decoded from the action,
	    					// and their actions become plain DOWN or UP for touchEventToNative.
	    					final int anotherID =
	    						GluUtil.reflectedMotionEventGetPointerId(event, pointerIndex);
	    					if (true_action == ACTION_MT_POINTER_UP) {
	    						touchEventToNative(MotionEvent.ACTION_UP,
	            						GluUtil.reflectedMotionEventGetX(event, pointerIndex), 
	            						GluUtil.reflectedMotionEventGetY(event, pointerIndex),
	            						anotherID);
	    					} else
	    					if (true_action == ACTION_MT_POINTER_DOWN) {
	    						touchEventToNative(MotionEvent.ACTION_DOWN,
	            						GluUtil.reflectedMotionEventGetX(event, pointerIndex), 
	            						GluUtil.reflectedMotionEventGetY(event, pointerIndex),
	            						anotherID);
	    					}
	    					break;
	    			}
    		}
        	}
        } else {
            Debug.printTouch("Input event from invalid source", event);
        }
		// Every event is reported as handled, dropped ones included.
		return true;
	}
	
	/**
	 * Clamps a touch to the screen, maps its pointer id to a slot and queues the matching GluJNI
	 * pressed, dragged or released call with the slot index. Pointer id 513 is first rewritten to
	 * 1048584, and that id is sent to native as is instead of a slot index; from onPSPEvent,
	 * touchpad pointer id 1 becomes 512 + 1 = 513.
	 */
	public void touchEventToNative(int action, int x, int y, int pointerID) {
		if (pointerID == 513) {
			pointerID = 1048584;
		}

		Debug.log(pointerID + ": " + Debug.getTouchEventAsString(action) + " (" + x + ", " + y + ")");

		
		
		// Lazily compute the minimum distance for a MOVE to be passed on.
		if (TOUCH_MOVE_THRESHOLD == -1) {
			// Computed once from the scaled value of 10 and then shared by every view through the
			// static field.
			TOUCH_MOVE_THRESHOLD = GluUtil.scaleRelativeToG1(10);
		}

		// Make sure that the bounds of the MotionEvent make sense!
		if (x < 0) {
			x = 0;
		} else if (x >= GluUtil.getScreenWidth()) {
			x = GluUtil.getScreenWidth() - 1;
		}
		if (y < 0) {
			y = 0;
		} else if (y >= GluUtil.getScreenHeight()) {
			y = GluUtil.getScreenHeight() - 1;
		}

        // Final copies are captured by the queued runnables, which run after this method returns.
        final int touchX = x;
        final int touchY = y;
        final int touchPointerId = pointerID;
        
	      if (action == MotionEvent.ACTION_MOVE) {
	    	    // Only pointer 0 is filtered. After its DOWN, moves are dropped while both offsets
	    	    // stay below the threshold; the first larger move clears m_lastX/m_lastY, and
	    	    // after that every move passes. Example with a threshold of 10 and DOWN at
	    	    // (100,100): a move to (105,108) is dropped and one to (112,100) passes.
	    	    if (m_lastX != -1 && m_lastY != -1 && pointerID == 0) {
	    		      int dX = Math.abs(x - m_lastX);
	    		      int dY = Math.abs(y - m_lastY);
	    		      if (dX < TOUCH_MOVE_THRESHOLD && dY < TOUCH_MOVE_THRESHOLD) {
	               // Throw out this MOVE! It's not interesting...
	    		        return;
	    		      } else {
	    		        m_lastX = m_lastY = -1;
	    		      }
	    		}

	        /* Send a DRAGGED event to the game. */
	        for (int i = 0; i < m_realPointerIds.length; ++i) {
	          if (m_realPointerIds[i] == pointerID) {
	            final int slot = i;
	            queueEvent(new Runnable() {
	                @Override public void run() {
	                    if (touchPointerId == 1048584) {
	                        GluJNI.pointerDragged(touchX, touchY, 1048584);
	                    } else {
	                        GluJNI.pointerDragged(touchX, touchY, slot);
	                    }
	                }
	            });
	            break;
	          }
	        }
	      } else if (action == MotionEvent.ACTION_DOWN) {
	    	  if (pointerID == 0) {
	    		  m_lastX = x;
	    		  m_lastY = y;
	    	  }
	        /* Send a PRESSED event to the game. */
	        for (int i = 0; i < m_realPointerIds.length; ++i) {
	          if (m_realPointerIds[i] == NO_TOUCH) {
	            m_realPointerIds[i] = pointerID;
	            final int slot = i;
	            queueEvent(new Runnable() {
	                @Override public void run() {
			    Debug.log("down processed");
	                    if (touchPointerId == 1048584) {
	                        GluJNI.pointerPressed(touchX, touchY,1048584);
	                    } else {
	                        GluJNI.pointerPressed(touchX, touchY, slot);
	                    }
	                }
	            });
	            ++m_touchCount;
	            break;
	          }
	        }
	      } else if (action == MotionEvent.ACTION_UP) {
	    		if (pointerID == 0) {
	    			m_lastX = m_lastY = -1;
	    		}
	        /* Send a RELEASED event to the game. */
	        for (int i = 0; i <  m_realPointerIds.length; ++i) {
	          if (m_realPointerIds[i] == pointerID) {
	            m_realPointerIds[i] = NO_TOUCH;
	            final int slot = i;
	            queueEvent(new Runnable() {
	                @Override public void run() {
			    Debug.log("up processed");
	                    if (touchPointerId == 1048584) {
	                        GluJNI.pointerReleased(touchX, touchY, 1048584);
	                    } else {
	                        GluJNI.pointerReleased(touchX, touchY, slot);
	                    }
	                }
	            });
	            --m_touchCount;
	            break;
	          }
	        }
	      }

	      // The count is clamped to 0..TOUCHES_LIMIT after each event.
	      if (m_touchCount > TOUCHES_LIMIT) {
	        m_touchCount = TOUCHES_LIMIT;
	      } else if (m_touchCount < 0) {
	        m_touchCount = 0;
	      }

        // Menu-key blocking is recomputed on every touch event and is on only while a slot is held
        // on devices flagged by Device.badlyPositionedMenuKeys.
        m_blockMenuKeys = false;
        if (Device.badlyPositionedMenuKeys()) {
            m_blockMenuKeys = (m_touchCount != 0);
        }
	}

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        Debug.printTouch("trackball",ev);
        // Trackball events are only logged and left unhandled.
        return false;
    }
    
    /**
     * X values above 360 are rejected as -1 and negative values are raised to 0; for example 400
     * gives -1, -5 gives 0 and 200 stays 200.
     */
    private int getAdjustedPSPX(MotionEvent event, int i) {
        int X = GluUtil.reflectedMotionEventGetX(event, i);
        if (X > 360) {
            // The adjusted point is outside the bounds
            // the game 'sees,' so we send an 'invalid' point
            X = -1;
        }
        else if (X < 0) {
            X = 0;
        }
        return X;
    }
    
    /**
     * Y is -1 whenever X was rejected, so callers can test either one; otherwise a negative Y is
     * raised to 0, and there is no upper bound.
     */
    private int getAdjustedPSPY(MotionEvent event, int i) {
        int X = getAdjustedPSPX(event, i);
        int ret = (X == -1) ? -1 : GluUtil.reflectedMotionEventGetY(event, i);
        if (X != -1 && ret < 0) {
            ret = 0;
        }
        return ret;
    }
    
    /**
     * Handle a MotionEvent that is sent from the PSP dock adapter.
     */
    private void onPSPEvent(MotionEvent event) {
    	// Without multi-touch support, touchpad events are only logged.
    	if (!GameLet.instance.m_multiTouchSupported) {
    		Debug.printTouch("How did some random non-MT device get into PSP code?", event);	
    	}
    	else {
    		int pointerIndex = (event.getAction() >> MT_ACTION_SHIFT);
    		int pspId = -1;
    		int true_action  = (event.getAction() & MT_ACTION_MASK);
    		int X, Y;
    		
	    	switch(true_action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_DOWN:
				// Touchpad pointer ids are offset by 512 before reaching touchEventToNative, which
				// keeps them in the same slot table as screen pointers.
				pspId = 512 + GluUtil.reflectedMotionEventGetPointerId(event, 0);
				X = getAdjustedPSPX(event, 0);
				Y = getAdjustedPSPY(event, 0);
				Debug.log("Sending action " + event.getAction() + " to point (" + X + ", " + Y + ") from pointerID " + pspId);
				// Points rejected by the adjusters are skipped, so a DOWN outside the range never
				// takes a slot, but an UP always frees its slot.
				if ((X != -1 && Y != -1) || true_action == MotionEvent.ACTION_UP) {
					touchEventToNative(true_action, X, Y, pspId);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				final int pointerCount = GluUtil.reflectedMotionEventGetPointerCount(event);
    			for (int i = 0; i < pointerCount; i++) {
    				pspId = 512 + GluUtil.reflectedMotionEventGetPointerId(event, i);
    				X = getAdjustedPSPX(event, i);
    				Y = getAdjustedPSPY(event, i);
    				Debug.log("Sending action " + event.getAction() + " to point (" + X + ", " + Y + ") from pointerID " + pspId);
    				// Moves at rejected points are skipped.
    				if (X != -1 && Y != -1) {
    					touchEventToNative(MotionEvent.ACTION_MOVE, X, Y, pspId);
    				}
    			}
    			break;
			case ACTION_MT_POINTER_DOWN:
			case ACTION_MT_POINTER_UP:
				pspId = 512 + GluUtil.reflectedMotionEventGetPointerId(event, pointerIndex);
				X = getAdjustedPSPX(event, pointerIndex);
				Y = getAdjustedPSPY(event, pointerIndex);
				Debug.log("Sending action " + event.getAction() + " to point (" + X + ", " + Y + ") from pointerID " + pspId);
				if (X != -1 && Y != -1) {
					if (true_action == ACTION_MT_POINTER_UP) {
						touchEventToNative(MotionEvent.ACTION_UP, X, Y, pspId);
					} else
					if (true_action == ACTION_MT_POINTER_DOWN) {
						touchEventToNative(MotionEvent.ACTION_DOWN, X, Y, pspId);
					}
				}
	    	}
    	}
    }
}
