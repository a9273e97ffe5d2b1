package com.facebook.android;

import com.nordanix.android.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the game's Graph API requests. The answer is parsed as a JSON object and handed to
 * onComplete(JSONObject), which calls wrapUp(true) once it has used it; an answer that is no JSON
 * object, or an error from the service, ends the request with wrapUp(false).
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {
    public abstract void onComplete(JSONObject response);

    public abstract void wrapUp(boolean success);

    public void onComplete(final String response) {
        final JSONObject json;
        try {
            json = new JSONObject(response);
        }
        catch (JSONException ex) {
            Debug.log("Facebook answer is not a JSON object: " + response);
            wrapUp(false);
            return;
        }
        onComplete(json);
    }

    public void onFacebookError(final FacebookError error) {
        Debug.log("Facebook request failed: " + error.getMessage());
        wrapUp(false);
    }
}
