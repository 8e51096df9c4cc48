/*
 * Holds a PEF reference as a double and an FEV1 reference as a float, set by
 * EventPost.setDefPefEvent; the float keeps only about seven significant digits.
 */
package com.valderel.asthma.ottomodel;

/**
 * 设置fev1与Pef参考值
 */
public class PefValueOtto {
    private double pefValue;
    private float fev1Value;

    public float getFev1Value() {
        return fev1Value;
    }

    public double getPefValue() {
        return pefValue;
    }

    public void setFev1Value(float fevValue) {
        this.fev1Value = fevValue;
    }

    public void setPefValue(double pefValue) {
        this.pefValue = pefValue;
    }
}
