/*
 * Carries a publish flag and a submit-type string; the fields are public and also have getters and
 * setters, so either path changes the same values.
 */
package com.valderel.asthma.ottomodel;

public class PublishOttoModel {
    public boolean publish;
    public String submitType;

    public String getSubmitType() {
        return submitType;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
}
