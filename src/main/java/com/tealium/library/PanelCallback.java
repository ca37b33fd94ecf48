package com.tealium.library;

/**
 * What the tools tab calls back; its one tool closes the inspector.
 */
interface PanelCallback {

	void close();
}
