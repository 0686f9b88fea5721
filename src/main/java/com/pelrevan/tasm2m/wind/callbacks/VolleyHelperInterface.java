/*
 * Callback that receives the parsed JSON object once a JSON request completes.
 */
package com.pelrevan.tasm2m.wind.callbacks;

import org.json.JSONObject;

public interface VolleyHelperInterface {
	void onVolleyJsonRequestComplete(JSONObject jsonObject);
}
