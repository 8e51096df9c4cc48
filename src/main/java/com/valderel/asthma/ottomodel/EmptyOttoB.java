/*
 * Carries no data; posting an instance signals only by its class.
 */
package com.valderel.asthma.ottomodel;

public class EmptyOttoB {
}
