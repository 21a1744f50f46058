package com.alvivan.cocosim;

public final class R {
    private R() {}
}
