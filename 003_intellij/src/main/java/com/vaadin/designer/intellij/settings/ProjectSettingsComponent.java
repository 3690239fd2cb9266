/*
 * Stores one ProjectSettings per project in the workspace file through IntelliJ's persistent state
 * mechanism, starting from defaults set in the constructor. The static getProjectSettings looks
 * the component up on a project and returns its live state object, so callers edit the persisted
 * settings in place. loadState swaps in the object IntelliJ read from disk.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "designer.settings", storages = {
        @Storage(file = StoragePathMacros.WORKSPACE_FILE)})
public class ProjectSettingsComponent
        implements PersistentStateComponent<ProjectSettings>, ProjectComponent {

    @NotNull
    public static ProjectSettings getProjectSettings(Project project) {
        Objects.requireNonNull(project);
        ProjectSettingsComponent projectSettingsComponent = project
                .getComponent(ProjectSettingsComponent.class);
        // Throws when the component is not registered on the project or its state is null, which
        // can happen only if loadState was given null.
        if (projectSettingsComponent != null
                && projectSettingsComponent.getState() != null) {
            ProjectSettings projectSettings = projectSettingsComponent
                    .getState();
            // The second getState call is checked again, so the method never returns null despite
            // its annotation.
            if (projectSettings == null) {
                throw new IllegalStateException(String.format(
                        "@NotNull method %s.%s must not return null",
                        "com/vaadin/designer/intellij/settings/ProjectSettingsComponent",
                        "getProjectSettings"));
            } else {
                return projectSettings;
            }
        } else {
            throw new IllegalStateException(
                    "Cannot get Project Settings");
        }
    }

    private final Project project;
    private ProjectSettings projectSettingsState = new ProjectSettings();

    public ProjectSettingsComponent(Project project) {
        this.project = project;
        projectSettingsState.setAutodetectServerAddress(true);
        // localhost passes the IP check, so the constructor cannot throw here.
        projectSettingsState.setServerIp("localhost");
        // Port 0 is the stored default until the user enters one.
        projectSettingsState.setServerPort(0);
        projectSettingsState.setGenerateGetters(false);
    }

    @Override
    public void projectOpened() {
    }

    @Override
    public void projectClosed() {
    }

    @Override
    public void initComponent() {
    }

    @Override
    public void disposeComponent() {
    }

    @NotNull
    @Override
    public String getComponentName() {
        // The component name is the class name of the state object.
        String name = this.projectSettingsState.getClass().getName();
        if (name == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method %s.%s must not return null",
                    "com/vaadin/designer/intellij/settings/ProjectSettingsComponent",
                    "getComponentName"));
        } else {
            return name;
        }
    }

    public Project getProject() {
        return project;
    }

    @Nullable
    public ProjectSettings getState() {
        return this.projectSettingsState;
    }

    public void loadState(ProjectSettings state) {
        // References already returned by getProjectSettings keep pointing at the replaced object.
        this.projectSettingsState = state;
    }
}
