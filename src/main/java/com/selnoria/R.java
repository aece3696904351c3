package com.selnoria;

public final class R {
    private R() {}
}
