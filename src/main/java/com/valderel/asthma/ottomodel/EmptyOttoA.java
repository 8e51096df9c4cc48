/*
 * Field-free marker event: subscribers react to its type alone.
 */
package com.valderel.asthma.ottomodel;

public class EmptyOttoA {
}
