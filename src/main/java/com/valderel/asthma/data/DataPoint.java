package com.valderel.asthma.data;

/**
 * One point of a chart: its column index and its value.
 */
public class DataPoint {

    private int index;
    private int value;

    public DataPoint(int index, int value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public int getValue() {
        return value;
    }
}
