/*
 * A web view shown as overlay view 5 of GluCanvasOverlayGroup, which keeps the last constructed
 * view in a static instance that GluView checks before forwarding touches. Links open in the same
 * view, and every draw adds a progress bar. BACK with no history left hides the overlay view, and
 * key and touch events are logged and passed to the base class.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class GluWebView extends BaseWebView {
    
    protected class InternalWebViewClient extends BaseWebViewClient {

        protected InternalWebViewClient() {
            super();
        }

        @Override
        protected void handlePageFinished() {
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.log("new url=" + url);
            // Every link is marked as loading and loaded in this same view; returning true stops
            // the default navigation.
            GluWebView.instance.m_pageLoading = true;
            GluWebView.instance.loadUrl(url);
            return true;
        }

    }
    
    @Override
    protected void handleBackWithEmptyHistory() {
        Debug.log("back pressed with empty history");
        // Hides overlay view 5, the same index that isShowing checks.
        GluCanvasOverlayGroup.instance.setViewVisibility(5, false);
    }
    
    public static GluWebView instance = null;
    public Paint m_bgPaint = null;
    
    public GluWebView(Context context, AttributeSet attrs) {
        super(context);        
        instance = this;
        Debug.log("Initializing web subview.");
        // Opaque white, 1-pixel stroke, no anti-aliasing.
        m_bgPaint = new Paint(); 
        m_bgPaint.setAntiAlias(false);
        m_bgPaint.setStrokeWidth(1.0f);
        m_bgPaint.setColor(0xffffffff);
        
        setWebViewClient(new InternalWebViewClient());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressBar(canvas, true);
        // invalidate after each draw schedules another one, so the progress bar is redrawn
        // continuously.
        invalidate();
    }

    public final boolean isShowing() {
        // Reports false when no overlay group exists.
        return (GluCanvasOverlayGroup.instance != null) ? GluCanvasOverlayGroup.instance.isViewVisible(5) : false;        
    } 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.log("web view pressed=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Debug.log("web view released=" + keyCode);
        return super.onKeyUp(keyCode, event);
    }
    
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Debug.printTouch("web view ", event);
        return super.onTouchEvent(event);
    }
    


}
