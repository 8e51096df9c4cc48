/*
 * Stand-in for the unserved MPermissions library (com.zhy.m.permission): marks the method the generated proxy calls to explain the request with this code.
 */
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ShowRequestPermissionRationale {
    int value();
}
