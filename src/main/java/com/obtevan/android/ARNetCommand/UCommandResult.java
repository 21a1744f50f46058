/*
 * Base result of a network command, serialized by Gson as "status" and "target_ip". Only
 * subclasses and this package can set the fields, and the setter returns this for chaining. Status
 * stays null until something else assigns it.
 */
package com.obtevan.android.ARNetCommand;

import com.google.gson.annotations.SerializedName;

public class UCommandResult {
    @SerializedName(value = "status")
    protected UCommandStatus status;

    @SerializedName(value = "target_ip")
    protected String targetIp;

    protected UCommandResult(String targetIp) {
        this.targetIp = targetIp;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public UCommandStatus getStatus() {
        return status;
    }

    protected UCommandResult setTargetIp(String targetIp) {
        this.targetIp = targetIp;
        return this;
    }
}
