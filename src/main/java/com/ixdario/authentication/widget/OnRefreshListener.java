/*
 * Callback that AutoListView calls when a released pull starts a refresh.
 */
package com.ixdario.authentication.widget;

public interface OnRefreshListener {

	public void onRefresh();
}
