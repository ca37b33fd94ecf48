package com.tealium.library;

/**
 * One line of the lists the panel is given.
 */
final class LogEntry {

	private final String text;

	LogEntry(String text) {
		this.text = text;
	}

	String getText() {
		return text;
	}
}
