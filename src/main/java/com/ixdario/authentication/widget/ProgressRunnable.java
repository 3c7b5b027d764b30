/*
 * Reposts itself every 20 ms while the view's progress is at most 1, invalidating the view each
 * time to advance its fill.
 */
package com.ixdario.authentication.widget;

class ProgressRunnable implements Runnable {
	final AutoResizeProgressTextView view;

	ProgressRunnable(AutoResizeProgressTextView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.postInvalidate();
		if (view.progress <= 1) {
			view.handler.postDelayed(view.animationRunner, 20);
		}
	}
}
