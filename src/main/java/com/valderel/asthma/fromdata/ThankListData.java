/*
 * Serializable entry with an id, a thank name and a thank price.
 */
package com.valderel.asthma.fromdata;

import java.io.Serializable;

public class ThankListData implements Serializable{


    public String thankPrice;

    public String  id;

    public String thankName;
}
