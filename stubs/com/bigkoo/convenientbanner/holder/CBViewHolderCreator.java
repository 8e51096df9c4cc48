/*
 * Working replacement stand-in for the unserved ConvenientBanner 2.0.x library: makes one
 * Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
