/*
 * Contract for a status overlay: show text from a resource or a string, set its background, report
 * whether it shows, and hide it.
 */
package com.valderel.asthma.view;

public abstract class StatusOverlay {

    abstract void showTextRes(int res);

    abstract void showText(String text);

    abstract void setBackgroundRes(int res);

    abstract boolean isShowing();

    abstract void hide();

}
