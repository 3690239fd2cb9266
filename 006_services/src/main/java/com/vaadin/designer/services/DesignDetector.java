package com.vaadin.designer.services;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class DesignDetector {

	private static final String DESIGN_PROPERTIES_TAG = "design-properties";

	private DesignDetector() {
	}

	/**
	 * Returns true if the given content contains a {@code design-properties}
	 * element. The stream is closed afterwards.
	 */
	public static boolean isDesign(InputStream content, Charset encoding)
			throws IOException {
		// The try-with-resources closes the caller's stream even when reading fails.
		try (InputStream input = content) {
			String text = IOUtils.toString(input, encoding);
			// This is a plain substring test on the whole text, so the tag name anywhere in the
			// text, even inside a comment or attribute, counts as a design.
			return text.contains(DESIGN_PROPERTIES_TAG);
		}
	}

	/**
	 * An unknown charset name makes Charsets.toCharset throw before the stream is read.
	 */
	public static boolean isDesign(InputStream content, String encoding)
			throws IOException {
		return isDesign(content, Charsets.toCharset(encoding));
	}
}
