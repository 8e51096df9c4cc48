package com.valderel.asthma.fromdata;

public class NewBindDevice {

    public int devType ;        //设备以及手持类型编号
    public String devDesc ;    //主设备功能说明
    /**
     * Boxed Integer, unlike devType, so it can be null, and unboxing null throws.
     */
    public Integer bindType;    // 绑定的类型 0-绑定设备 1-绑定医院 2-绑定设备+医院绑定
    public int imgRes ;         //图片资源
    public String devName ;    //主设备名称



}
