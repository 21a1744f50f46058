package com.obtevan.android.ARNetCommand.TraceRoute;

/**
 * Extend callback for interface traceroute
 */
public interface TracerouteCallback2 extends TracerouteCallback {

    /**
     * Each traceroute node result will be callback here
     *
     * @param nodeResult
     */
    void onTracerouteNode(TracerouteNodeResult nodeResult);
}
