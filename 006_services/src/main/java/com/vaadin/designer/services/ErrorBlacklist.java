package com.vaadin.designer.services;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Class for filtering out errors caused by issues out of the designer's
 * control.
 */
public class ErrorBlacklist {

	/**
	 * <p>This list should contain only Strings that are used in the
	 * {@code String#startsWith(String)} check.
	 */
	private static final List<String> ERROR_BLACKLIST = Arrays.asList(
		"Switching to BlockingIO",
		"Failed to create comet support class: class org.atmosphere.container.JettyServlet30AsyncSupportWithWebSocket, error: null",
		"Session expired before push was disconnected. This should never happen",
		"Exception in push connection",
		"Connection remotely closed for",
		"File not found:");

	private ErrorBlacklist() {
		// Helper class
	}

	/**
	 * Does this error exist in the {@code #ERROR_BLACKLIST}.
	 * 
	 * @param e {@code ReportedError} to check for
	 * @return {@code true} if this error is in the {@code #ERROR_BLACKLIST}, or
	 *         the effective message is {@code null} or empty.
	 */
	public static boolean contains(ReportedError e) {
		String message = e.getEffectiveMessage();
		// An error with no message at all is filtered out as well as one whose message matches a
		// prefix.
		return StringUtils.isEmpty(message) || contains(message);
	}

	private static boolean contains(String message) {
		for (String prefix : ERROR_BLACKLIST) {
			// Matching is case-sensitive and by prefix only, so the same text later in a message
			// does not match.
			if (message.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

}
