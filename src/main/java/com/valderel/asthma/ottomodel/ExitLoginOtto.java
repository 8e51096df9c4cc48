/*
 * Carries no fields; an instance signals only by being posted.
 */
package com.valderel.asthma.ottomodel;

public class ExitLoginOtto {
}
