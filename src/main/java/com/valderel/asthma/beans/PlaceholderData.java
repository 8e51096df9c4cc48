/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.valderel.asthma.beans;

public class PlaceholderData {}
