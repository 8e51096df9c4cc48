// Stand-in for the unserved private library com.healthcareinc.mytablayout (working replacement):
// the fragments that CommonTabLayout switches among in one container, one Entry per tab.
package com.healthcareinc.mytablayout.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TabFragments {

    public static class Entry {
        private final Context context;
        private final String tag;
        private final Class<? extends Fragment> fragmentClass;

        public Entry(Context context, String tag, Class<? extends Fragment> fragmentClass) {
            this.context = context;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
        }
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Entry[] entries;
    private final Fragment[] fragments;

    public TabFragments(FragmentManager fragmentManager, int containerId, Entry... entries) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.entries = entries;
        this.fragments = new Fragment[entries.length];
    }

    /**
     * Shows the fragment of entry {@code index} in the container and hides the others. A fragment is
     * created the first time its entry is shown and found again by its tag afterwards (also after
     * the activity is recreated).
     */
    public void show(int index) {
        if (index < 0 || index >= entries.length) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < entries.length; i++) {
            Entry entry = entries[i];
            Fragment fragment = fragments[i] != null ? fragments[i] : fragmentManager.findFragmentByTag(entry.tag);
            if (i == index) {
                if (fragment == null) {
                    fragment = fragmentManager.getFragmentFactory().instantiate(
                            entry.context.getClassLoader(), entry.fragmentClass.getName());
                    transaction.add(containerId, fragment, entry.tag);
                    fragments[i] = fragment;
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
