/*
 * Permission outcome for Gson: the request code plus each permission's grant code.
 */
package com.obtevan.android;

import java.util.HashMap;

/**
 * Results starts as an empty map so callers can put entries without creating one.
 */
class RequestPermissionResult {
	public int RequestCode;
	public HashMap<String, Integer> Results = new HashMap<>();
}
