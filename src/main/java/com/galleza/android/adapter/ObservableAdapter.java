/*
 * Lets an adapter drop its own observers when its section is removed.
 */
package com.galleza.android.adapter;

public interface ObservableAdapter {
	public void removeObserver();
}
