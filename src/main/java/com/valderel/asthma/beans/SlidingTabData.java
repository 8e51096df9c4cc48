package com.valderel.asthma.beans;

import androidx.fragment.app.Fragment;

public class SlidingTabData {
    public String  title;
    public Fragment fragment;
    /**
     * order is an Integer and may be null; deviceType is an int defaulting to 0.
     */
    public Integer order;//a的default 是0 ,b的默认是1,更新雾化器的是2,更新血压仪的是3,更新血糖仪的是4 ,更新心跳仪的是5,更新体温枪的是6,更新血氧仪的是7
    public int  deviceType;//a的default 是0 ,b的默认是1,更新雾化器的是2,更新血压仪的是3,更新血糖仪的是4 ,更新心跳仪的是5,更新体温枪的是6,更新血氧仪的是7
}
