package com.ixtefen.pay.android.data;

/**
 * Replacement for the payment SDK's rebate card: points given each day for a number of days.
 */
public class GGRebateItem {
    private long id;
    private String name;
    private boolean valid;
    private int dailyPoints;
    private int days;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public int getDailyPoints() {
        return dailyPoints;
    }

    public int getDays() {
        return days;
    }
}
