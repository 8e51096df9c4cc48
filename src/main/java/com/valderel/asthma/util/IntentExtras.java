/*
 * Holds shared string keys for Intent extras, so that the screen sending a value and the screen
 * reading it use the same name.
 */
package com.valderel.asthma.util;

public class IntentExtras {
	public static String saveFileName = "saveFileName";
	public static String extraNewSldVersion = "extra_new_sld_version";
	public static String extraSmoothUrl = "extra_smooth_url";
	public static String landPefTips = "land_pef_tips";
	public static String landFev1Tips = "land_fev1_tips";
	public static String dfuExtra = "dfu";
}
