/*
 * Turns numeric type codes into screen launches from the Context passed to the constructor.
 * startActivityByType maps codes 4 to 6 to fixed screens. startActivityForEnterType forwards codes
 * 0 to 3 as the "extra_enter_type" extra to a screen the caller chooses. The two plain helpers
 * start a screen with or without that extra.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.Intent;

import com.valderel.asthma.ui.BindDevManageActivity;
import com.valderel.asthma.ui.MyDrugstoreAddressActivity;
import com.valderel.asthma.ui.MyOrderSelectActivity;

public class ActivityNavigator {
    /**
     * Public static value 300; none of the methods here read it.
     */
    public static int defaultCode = 300;
    private Context context;

    /**
     * 构造方法
     *
     * @param context 应用上下文
     */
    public ActivityNavigator(Context context) {
        this.context = context;
    }

    /**
     * 根据给点的类型跳转到不同的页面
     *
     * @param type 类型
     */
    public void startActivityByType(int type) {
        // Any code other than 4, 5 or 6 matches no case, so nothing is launched.
        switch (type) {
            case 4:
                startActivity(MyOrderSelectActivity.class);
                break;
            case 5:
                startActivity(MyDrugstoreAddressActivity.class);
                break;
            case 6:
                startActivity(BindDevManageActivity.class);
                break;
        }
    }

    /**
     * 根据给点的类型跳转到不同的页面
     *
     * @param entryTypeId id
     * @param clazz       跳转到的页面
     */
    public void startActivityForEnterType(int entryTypeId, Class<?> clazz) {
        // Only ids 0 to 3 start the screen and any other id is ignored, whereas
        // startActivityWithEnterType passes any id through.
        switch (entryTypeId) {
            case 0:
            case 1:
            case 2:
            case 3:
                Intent i = new Intent(context, clazz);
                i.putExtra("extra_enter_type", entryTypeId);
                context.startActivity(i);
                break;
        }
    }

    public void startActivity(Class<?> clazz) {
        Intent i = new Intent(context, clazz);
        context.startActivity(i);
    }

    public void startActivityWithEnterType(int entryTypeId, Class<?> clazz) {
        Intent i = new Intent(context, clazz);
        i.putExtra("extra_enter_type", entryTypeId);
        context.startActivity(i);
    }
}
