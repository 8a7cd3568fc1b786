/*
 * Checked exception with only a message, so callers must catch or declare it.
 */
package com.zalvilor.ownadsdk;

/**
 * Thrown while a NativeRequest for the same slot is still loading.
 */
public class HkAdRefCreatStateException extends Exception {
	public HkAdRefCreatStateException(String message) {
		super(message);
	}
}
