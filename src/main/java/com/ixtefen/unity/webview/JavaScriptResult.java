/*
 * Plain holder of id, callback, value and error strings, with no behavior.
 */
package com.ixtefen.unity.webview;

class JavaScriptResult {
    public String id;
    public String callback;
    public String value;
    public String error;
}
