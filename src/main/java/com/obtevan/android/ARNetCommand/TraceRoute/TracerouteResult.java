package com.obtevan.android.ARNetCommand.TraceRoute;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obtevan.android.ARNetCommand.UCommandResult;
import com.obtevan.android.ARNetCommand.UCommandStatus;

import java.util.List;

/**
 * The whole traceroute: the target, the final status and the hops in order; toString() is the
 * JSON sent to Unity.
 */
public class TracerouteResult extends UCommandResult {
    @SerializedName(value = "traceroute_node_results")
    private List<TracerouteNodeResult> tracerouteNodeResults;

    /**
     * Keeps the given list without copying; run() passes the list it filled, which holds partial
     * hops after an error or stop.
     */
    TracerouteResult(String targetIp, UCommandStatus status, List<TracerouteNodeResult> tracerouteNodeResults) {
        super(targetIp);
        this.status = status;
        this.tracerouteNodeResults = tracerouteNodeResults;
    }

    public List<TracerouteNodeResult> getTracerouteNodeResults() {
        return tracerouteNodeResults;
    }

    @Override
    public String toString() {
        // A new Gson per call; each hop is written with hop, route_ip and delay.
        return new Gson().toJson(this);
    }
}
