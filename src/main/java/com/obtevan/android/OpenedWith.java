/*
 * Plain holder pairing an opening URL with its named string parameters.
 */
package com.obtevan.android;

import java.util.HashMap;

class OpenedWith {
	public String Url;
	public HashMap<String, String> Params;
}
