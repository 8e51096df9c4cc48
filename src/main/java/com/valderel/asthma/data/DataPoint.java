/*
 * An immutable pair of a chart column index and the value plotted there, both set only by the
 * constructor.
 */
package com.valderel.asthma.data;

/**
 * One point of a chart: its column index and its value.
 */
public class DataPoint {

    private int index;
    private float value;

    public DataPoint(int index, float value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }
}
