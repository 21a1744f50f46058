package com.ixtefen.pay.android.ndk;

/**
 * Replacement for the payment SDK's rebate option as handed to the game.
 */
public class RebateOptionItem {
    public long id;
    public String name;
    public int dailyPoints;
    public int days;

    public RebateOptionItem(long id, String name, int dailyPoints, int days) {
        this.id = id;
        this.name = name;
        this.dailyPoints = dailyPoints;
        this.days = days;
    }
}
