package com.vaadin.designer.eclipse.util;

/**
 * Constants used in common with Vaadin Designer.
 * 
 */
public class VaadinDesignerConstants {

    /**
     * Vaadin configuration folder.
     */
    public static final String VAADIN_CONFIG_FOLDER = ".vaadin";

    /**
     * Vaadin designer configuration folder.
     */
    public static final String DESIGNER_CONFIG_FOLDER = "designer";

    /**
     * Data folder.
     */
    public static final String DATA_FOLDER = "data";

    /**
     * Template folder.
     */
    public static final String TEMPLATE_FOLDER = "templates";

    /**
     * Icons folder.
     */
    public static final String ICONS_FOLDER = "icons";

    /**
     * The default template name.
     */
    public static final String DEFAULT_TEMPLATE_NAME = "Vertical Layout";

    /**
     * The blank template HTML file name.
     */
    public static final String BLANK_TEMPLATE_FILENAME = "Blank.html";

}
