/*
 * Contract for a fragment to handle a back press and report a boolean result.
 */
package com.galleza.mlearning.activity;

public interface FragmentBackPress {
    boolean onBackPressed();
}
