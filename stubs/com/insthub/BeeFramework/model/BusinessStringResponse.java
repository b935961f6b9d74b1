/*
 * Stand-in for the BeeFramework's BusinessStringResponse (the framework is not served): the
 * listener a model hands each answer body to, with the address it came from.
 */
package com.insthub.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;

public interface BusinessStringResponse {
	void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException;
}
