/*
 * FINISH_ACTIVITY is an ordinary mutable public int, set from the constructor argument.
 */
package com.valderel.asthma.ottomodel;

public class FinishBuyDevOttoModel {
    public int FINISH_ACTIVITY = 0;

    public FinishBuyDevOttoModel(int finish) {
        FINISH_ACTIVITY = finish;
    }
}
