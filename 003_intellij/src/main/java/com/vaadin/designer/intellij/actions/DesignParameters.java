package com.vaadin.designer.intellij.actions;

/**
 * What the user chose for a new design.
 */
public interface DesignParameters {

    /**
     * The name of the design and of its companion class, without extension.
     */
    String getDesignName();

    /**
     * The folder under which the design's package folders lie.
     */
    String getDesignLocation();

    /**
     * The Java source root of the companion class.
     */
    String getJavaLocation();

    /**
     * The companion class's package. Empty, or DesignUtil.DEFAULT_PACKAGE, means the default
     * package.
     */
    String getJavaPackage();

    /**
     * The template the new design starts from.
     */
    DesignTemplateFile getTemplate();
}
