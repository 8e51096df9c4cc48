/*
 * Event with a public finish flag and a status; isFinish has only a setter, so subscribers read it
 * as a field, while status also has getStatus.
 */
package com.valderel.asthma.ottomodel;

public class FinishOttoModel {
    public boolean isFinish;
    public int status;

    public int getStatus() {
        return status;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
