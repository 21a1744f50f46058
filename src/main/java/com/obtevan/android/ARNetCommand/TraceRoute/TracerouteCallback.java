package com.obtevan.android.ARNetCommand.TraceRoute;

import com.obtevan.android.ARNetCommand.UCommandStatus;

/**
 * Invoked once when the whole traceroute command ends, with the final status.
 */
public  interface TracerouteCallback {
        /**
         * Traceroute command result callback
         *
         * @param pingResult
         * @param status
         */
        public void onTracerouteFinish(TracerouteResult pingResult, UCommandStatus status);
    }
