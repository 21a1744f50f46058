package com.obtevan.android.ARNetCommand.TraceRoute;

import com.google.gson.annotations.SerializedName;
import com.obtevan.android.ARNetCommand.UCommandResult;
import com.obtevan.android.ARNetCommand.UCommandStatus;

/**
 * One hop of a traceroute: the TTL it was probed with, the address that answered ("*" when none
 * did) and the round trip in milliseconds (-1 when none answered).
 */
public class TracerouteNodeResult extends UCommandResult {
    @SerializedName(value = "hop")
    private int hop;

    @SerializedName(value = "route_ip")
    private String routeIp;

    @SerializedName(value = "delay")
    private float delay;

    /**
     * Set when the target itself answered, so the route ends at this hop.
     */
    private transient boolean finalRoute;

    /**
     * finalRoute is transient, so Gson never writes it; it only steers the probe loop.
     */
    TracerouteNodeResult(String targetIp, int hop, String routeIp, float delay, boolean finalRoute) {
        super(targetIp);
        this.hop = hop;
        this.routeIp = routeIp;
        this.delay = delay;
        this.finalRoute = finalRoute;
        // Status is decided before routeIp is replaced by "*", so an unanswered hop is FAILED
        // while its JSON still shows "*".
        this.status = routeIp == null ? UCommandStatus.CMD_STATUS_FAILED : UCommandStatus.CMD_STATUS_SUCCESSFUL;
        if (routeIp == null) {
            this.routeIp = "*";
        }
    }

    public String getRouteIp() {
        return routeIp;
    }

    public float getDelay() {
        return delay;
    }

    public boolean isFinalRoute() {
        return finalRoute;
    }
}
