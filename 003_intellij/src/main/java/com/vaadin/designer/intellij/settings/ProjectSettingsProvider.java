/*
 * Creates the project settings page and decides whether it is offered, based on the default
 * designer version saved in project properties.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.model.DesignerVersion;

import org.jetbrains.annotations.Nullable;

/**
 * Configurable Provider for the designer settings.
 *
 */
public class ProjectSettingsProvider extends ConfigurableProvider {

    private final Project project;

    public ProjectSettingsProvider(Project project) {
        this.project = project;
    }

    @Nullable
    @Override
    public Configurable createConfigurable() {
        // Each call builds a new page bound to this provider's project.
        return new ProjectSettingsConfigurable(project);
    }

    @Override
    public boolean canCreateConfigurable() {
        // This is null when the preference was never set.
        String defaultDesignerPreference = PropertiesComponent.getInstance(project)
                .getValue(ProjectSettings.DEFAULT_DESIGNER_PLUGIN_SETTING_NAME);
        // A preference value that matches no version resolves to LATEST.
        DesignerVersion version = DesignerVersion.getVersionByPreferenceValue(defaultDesignerPreference);
        boolean defaultDesignerIsAvailable = version.isAvailable();
        if (defaultDesignerIsAvailable) {
            boolean isDesigner2DefaultAndNotInstalled = version == DesignerVersion.LATEST && !DesignerVersion.DESIGNER2.isAvailable();
            boolean isDesigner1NewlyInstalledAndDefault = version == DesignerVersion.DESIGNER1;
            // With the default version available, the page is offered only when it is LATEST while
            // DESIGNER2 is not available, or when it is DESIGNER1; e.g. LATEST with DESIGNER2
            // available gives false.
            return isDesigner2DefaultAndNotInstalled || isDesigner1NewlyInstalledAndDefault;
        } else {
            // An unavailable default version always offers the page.
            return true;
        }
    }
}
