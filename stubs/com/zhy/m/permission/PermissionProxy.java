/*
 * Stand-in for the unserved MPermissions library (com.zhy.m.permission): the interface the
 * project's *$$PermissionProxy classes implement to route a request code to the target's
 * annotated methods.
 */
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
