/*
 * Plain holder of id, callback and code strings, with no behavior.
 */
package com.ixtefen.unity.webview;

class JavaScriptInvoke {
    public String id;
    public String callback;
    public String code;
}
