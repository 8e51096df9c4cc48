/*
 * Subclass of BaseCommonParam that adds nothing, so its instances hold only the inherited common
 * fields.
 */
package com.valderel.asthma.params;

public class EmptyBaseParamD extends BaseCommonParam {
}
