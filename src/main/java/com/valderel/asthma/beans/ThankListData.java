package com.valderel.asthma.beans;

import java.io.Serializable;

public class ThankListData implements Serializable {
    public String id; //	String	赞赏编号

    /**
     * Price in whole yuan as text, e.g. "5" is five yuan; thankName is its label.
     */
    public String thankPrice; //	int	赞赏金额，单位为元

    public String thankName; //	String	赞赏金额中文描述
}
