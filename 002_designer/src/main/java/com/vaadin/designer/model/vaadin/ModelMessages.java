/*
 * Loads localized message strings once, at class initialization, by looking each key up in a
 * resource bundle and running it through MessageFormat, then exposes them as public constants.
 */
package com.vaadin.designer.model.vaadin;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Container class for constants loaded from
 * {@code resources/com/vaadin/designer/i18n/vaadin/messages_xx.properties}.
 *
 */
public final class ModelMessages {

    /**
     * Each constant is resolved during class initialization, so a missing bundle or key throws
     * MissingResourceException and the class fails to load.
     */
    public static final String DateField_editor_weeknumbers = message("DateField_editor_weeknumbers");

    public static final String DateField_editor_dateformat = message("DateField_editor_dateformat");

    public static final String Name_not_unique = message("Name_not_unique");

    public static final String Editor_wrong_error_tag_message = message("Editor_wrong_error_tag_message");

    public static final String Editor_empty_design_placeholder_1st_line = message(
        "Editor_empty_design_placeholder_1st_line");

    public static final String Editor_empty_design_placeholder_2nd_line = message(
        "Editor_empty_design_placeholder_2nd_line");

    public static final String Editor_empty_design_placeholder_preview = message(
        "Editor_empty_design_placeholder_preview");

    public static final String SplitPanel_splitPosition_format = message("SplitPanel_splitPosition_format");

    public static final String SplitPanel_splitPosition_wrong_unit = message("SplitPanel_splitPosition_wrong_unit");

    /**
     * A compile-time constant, so the initializers above can use it even though it is declared
     * after them.
     */
    private static final String BUNDLE = "com.vaadin.designer.i18n.vaadin.messages"; //$NON-NLS-1$

    private ModelMessages() {
    }

    private static String message(String key, Object... params) {
        // No caller passes params, yet MessageFormat still parses the text: single quotes act as
        // escapes and unmatched {n} placeholders stay as written.
        return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
    }
}
