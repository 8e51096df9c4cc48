/*
 * Empty abstract base that the command builder classes extend; it declares no members.
 */
package com.valderel.asthma.ble.command;

public abstract class BaseCommands {
}
