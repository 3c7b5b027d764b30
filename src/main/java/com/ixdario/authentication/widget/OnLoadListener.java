/*
 * Callback that AutoListView calls when scrolling stops on its footer.
 */
package com.ixdario.authentication.widget;

public interface OnLoadListener {

	public void onLoad();
}
