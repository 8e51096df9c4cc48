/*
 * Manages a set of tabs keyed by tag for one container and shows one tab at a time. Each tab's
 * fragment is created on its first selection and added under its tag. Later switches only hide the
 * old fragment and show the new one, so fragments keep their state. A tag must be registered with
 * addTab before selectTab can show it.
 */
package com.valderel.asthma.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

/**
 * 配合FragmentActivity，管理Fragment的属性和生命周期
 *
 */
public class FragmentSwitcher {

    public static class TabInfo {
        protected Context   context;  
        protected String    tag;  
        protected Class<?>  clazz;  
        protected Bundle    args;  
        /**
         * Null until the tab is first selected, then reused on later selections.
         */
        protected Fragment  fragment;  
        
        public TabInfo(Context context,String tag, Class<?> clazz, Bundle args)  
        {
            this.context = context;
            this.tag = tag;  
            this.clazz = clazz;  
            this.args = args;  
        }  
        
        public String getTag()
        {
            return this.tag;
        }
    }

    private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();  
    private TabInfo currentTab;  
    private FragmentActivity activity;  
    private int containerId;  
    
    public FragmentSwitcher(FragmentActivity activity, int containerId)  
    {  
        this.activity = activity;  
        this.containerId = containerId;  
    }

    public void addTab(TabInfo tabInfo)
    {
        // Adding a second TabInfo with the same tag replaces the first.
        tabs.put(tabInfo.getTag(), tabInfo );
    }
    
    public void selectTab( String tag )
    {
        // An unknown tag yields null, which hides the current tab and leaves no tab shown.
        TabInfo tabInfo = tabs.get(tag);
        setCurrentTab(tabInfo);
    }  
    
    public void setCurrentTab(TabInfo tabInfo) 
    {  
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        
        // Selecting the tab already current queues nothing, so the transaction stays empty.
        if (currentTab != tabInfo) {
            if (currentTab != null && currentTab.fragment != null) {  
                ft.hide(currentTab.fragment);  
            }
            
            currentTab = tabInfo;
            
            if (currentTab != null) {  
                if (currentTab.fragment == null) {  
                    currentTab.fragment = Fragment.instantiate(currentTab.context, currentTab.clazz.getName(), currentTab.args);
                    ft.add(containerId, currentTab.fragment, currentTab.tag);  
                } else {  
                    ft.show(currentTab.fragment);  
                }  
            }  
        }
        
        // The commit is skipped when nothing was queued. commitAllowingStateLoss lets a switch run
        // after the activity's state is saved, and that switch may then be lost on restore.
        boolean skipCommit = ft.isEmpty();
        if( !skipCommit )
            ft.commitAllowingStateLoss();  
    } 

}
