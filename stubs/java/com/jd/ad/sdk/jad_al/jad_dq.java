package com.jd.ad.sdk.jad_al;

/**
 * Stand-in for a class of an outside library that can't be had: the exposure measurement that
 * exposure tracking hands to its callbacks. b() is the visible percent of the view, 0 to 100.
 */
public class jad_dq {

    public final int visiblePercent;

    public jad_dq(int visiblePercent) {
        this.visiblePercent = visiblePercent;
    }

    public int b() {
        return visiblePercent;
    }
}
