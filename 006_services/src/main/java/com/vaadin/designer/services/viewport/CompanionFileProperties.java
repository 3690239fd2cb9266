/*
 * Reads and writes the Java sources root directory and whether getters are generated.
 */
package com.vaadin.designer.services.viewport;

public interface CompanionFileProperties {

    void setJavaSourcesRoot(String directory);

    String getJavaSourcesRoot();

    void setGenerateGetters(boolean generateGetters);

    boolean isGenerateGetters();
}
