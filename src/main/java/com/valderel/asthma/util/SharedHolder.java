/*
 * Creates one SharedClient when the class loads and returns that same instance to every caller.
 */
package com.valderel.asthma.util;

import com.shared.client.SharedClient;

public final class SharedHolder {

  private static final SharedClient sharedInstance = new SharedClient();

  public static SharedClient getSharedInstance() {
    return sharedInstance;
  }
}
