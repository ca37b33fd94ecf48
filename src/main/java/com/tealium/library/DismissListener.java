/*
 * One-method callback; Inspector's Link implements it to dismiss its overlay.
 */
package com.tealium.library;

interface DismissListener {

	void onDismiss();
}
