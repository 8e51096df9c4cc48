/*
 * Wraps a single avatar string, stored through its one setter.
 */
package com.valderel.asthma.ottomodel;

public class UserAvatarOtto {

    private String avatar;

    public void setAvatar(String avatar){
        this.avatar=avatar;
    }

}
