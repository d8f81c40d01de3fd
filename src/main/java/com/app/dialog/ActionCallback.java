/*
 * A single no-argument callback that runs when an action happens.
 */
package com.app.dialog;

public interface ActionCallback {
	void onAction();
}
