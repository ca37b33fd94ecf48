/*
 * Package-private contract with one no-argument method that returns nothing.
 */
package com.tealium.library;

interface Dismissable {

	void dismiss();
}
