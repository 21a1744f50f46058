/*
 * Holds one public string constant, LogTag, readable without an instance.
 */
package com.ixtefen.sdkunity;

public class Const {
    public static final String LogTag = "[GarenaMSDK]";

}
