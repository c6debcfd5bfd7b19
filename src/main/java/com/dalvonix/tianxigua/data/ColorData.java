/*
 * Wraps one packed int color as an AFData object.
 */
package com.dalvonix.tianxigua.data;

import com.torrilin.network.AFData;

public class ColorData extends AFData {
    private int color;

    public int getColor() {
        return color;
    }

    public ColorData(int color) {
        this.color = color;
    }
}
