/*
 * Lets an activity offer a back press to its fragments first. Each attached fragment that
 * implements FragmentBackPress is asked in list order.
 */
package com.galleza.mlearning.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

final class BackPressHelper {

    /**
     * {@link FragmentBackPress} 구현 fragment가 back button을 처리 했는지 여부를 반환한다.
     */
    public static boolean isConsumedByFragments(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof FragmentBackPress) {
                    // The first fragment that returns true ends the loop, so later fragments are
                    // not asked.
                    if (((FragmentBackPress) f).onBackPressed())
                        return true;
                }
            }
        }
        return false;
    }
}
