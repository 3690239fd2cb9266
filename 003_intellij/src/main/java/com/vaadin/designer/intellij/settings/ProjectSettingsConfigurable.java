/*
 * Project settings page for the designer server address, port, getter generation and default
 * designer version. reset copies ProjectSettings and the default designer preference into the
 * form, isModified compares form and stored values field by field, and apply writes them back
 * after validating a manually entered address and port. The default designer is kept in the
 * project's PropertiesComponent under a fixed key, not in ProjectSettings. createComponent must
 * run before the other methods, which all read the form.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.vaadin.designer.intellij.model.DesignerVersion;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class ProjectSettingsConfigurable implements Configurable {

    private static final Logger LOGGER = Logger
            .getInstance(ProjectSettingsConfigurable.class);

    private final Project currentProject;
    private ProjectSettingsForm configurationLayout;

    public ProjectSettingsConfigurable(Project project) {
        currentProject = project;
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "Vaadin Designer for Framework 7 Project";
    }

    @Nullable
    @Override
    public String getHelpTopic() {
        return null;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        configurationLayout = new ProjectSettingsForm();
        return configurationLayout.rootComponent;
    }

    @Override
    public boolean isModified() {
        // The live settings object is fetched on each call, so changes made in apply are seen here
        // at once.
        final ProjectSettings projectSettings = ProjectSettingsComponent.getProjectSettings(currentProject);

        // The port is compared as text, so a field holding 08080 against a stored 8080 counts as
        // modified.
        return !Objects.equals(configurationLayout.serverIp.getText(),
                projectSettings.getServerIp()) || !Objects.equals(configurationLayout.serverPort.getText(),
                Integer.toString(projectSettings.getServerPort())) || !Objects.equals(
                configurationLayout.automaticAddress.isSelected(),
                projectSettings.isAutodetectServerAddress()) || !Objects.equals(
                configurationLayout.defaultDesigner.getSelectedItem(),
                getDefaultDesigner().getPluginName()) || !Objects.equals(
                configurationLayout.generateGetters.isSelected(),
                projectSettings.isGenerateGetters());

    }

    @Override
    public void apply() throws ConfigurationException {
        ProjectSettings projectSettings = ProjectSettingsComponent.getProjectSettings(currentProject);
        // The default designer and the getter flag are saved before any validation, so they stay
        // saved even when apply later throws for a bad address or port.
        PropertiesComponent.getInstance(currentProject)
                .setValue(ProjectSettings.DEFAULT_DESIGNER_PLUGIN_SETTING_NAME, getDefaultDesignerPreferenceValue());

        boolean generateGetters = configurationLayout.generateGetters
                .isSelected();
        projectSettings.setGenerateGetters(generateGetters);

        boolean autodetectServerAddress = configurationLayout.automaticAddress
                .isSelected();
        String newServerIp = configurationLayout.serverIp.getText();
        String newServerPort = configurationLayout.serverPort.getText();
        // The autodetect flag is also stored before validation; when it is on, the typed address
        // and port are neither checked nor stored.
        projectSettings.setAutodetectServerAddress(autodetectServerAddress);
        if (!autodetectServerAddress) {
            // Manual override for address
            if (StringUtil.isEmpty(newServerIp)
                    || StringUtil.isEmpty(newServerPort)) {
                throw new ConfigurationException(
                        "Server address and port cannot be empty if automatic detection is not enabled.",
                        "Empty address or port");
            }
            try {
                // setServerIp throws IllegalArgumentException for a bad format, which is turned
                // here into a ConfigurationException for the settings dialog.
                projectSettings.setServerIp(newServerIp);
            } catch (IllegalArgumentException e) {
                LOGGER.debug(e);
                throw new ConfigurationException(
                        "Server address " + newServerIp
                                + " is not a valid IP address.",
                        "Invalid server address format");
            }
            try {
                int serverPort = Integer.parseInt(newServerPort);

                // This ConfigurationException is not caught by the NumberFormatException handler
                // below and reaches the caller as is; a non-numeric entry such as 80a fails at
                // parsing instead.
                if (!isServerPortAvailable(serverPort)) {
                    throw new ConfigurationException(
                            "Server port " + newServerPort
                                    + " is invalid or in use. Please select another port.",
                            "Server port in use");
                }

                // The port is stored only after passing the range and bind check, while the
                // address may already have been stored.
                projectSettings.setServerPort(
                        serverPort);
            } catch (NumberFormatException e) {
                LOGGER.debug("Unable to parse server port", e);
                throw new ConfigurationException(
                        "Server port " + newServerPort
                                + " is not a valid port number",
                        "Invalid server port format");
            }
        }

    }

    private String getDefaultDesignerPreferenceValue() {
        // Maps the combo box display name to the value stored in project properties.
        return DesignerVersion.getVersionByName(getSelectedDesignerPluginName()).getPreferenceValue();
    }

    private String getSelectedDesignerPluginName() {
        return configurationLayout.defaultDesigner.getSelectedItem().toString();
    }

    @Override
    public void reset() {
        final ProjectSettings projectSettings = ProjectSettingsComponent.getProjectSettings(currentProject);
        configurationLayout.serverIp.setText(projectSettings.getServerIp());
        // A port that was never set shows as 0.
        configurationLayout.serverPort.setText(Integer.toString(projectSettings.getServerPort()));
        configurationLayout.automaticAddress.setSelected(projectSettings.isAutodetectServerAddress());
        configurationLayout.generateGetters.setSelected(projectSettings.isGenerateGetters());
        configurationLayout.defaultDesigner.setSelectedItem(getDefaultDesigner().getPluginName());
    }

    @Override
    public void disposeUIResources() {
    }

    @NotNull
    private DesignerVersion getDefaultDesigner() {
        // The preference may be unset, in which case getValue returns null and that null is passed
        // to the lookup.
        DesignerVersion versionByPreferenceValue = DesignerVersion.getVersionByPreferenceValue(
                PropertiesComponent.getInstance(currentProject).getValue(ProjectSettings.DEFAULT_DESIGNER_PLUGIN_SETTING_NAME));
        // A null lookup result becomes an IllegalStateException, so reset and isModified throw
        // rather than show an empty choice.
        if (versionByPreferenceValue == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null",
                            "com/vaadin/designer/intellij/settings/ProjectSettingsConfigurable", "getDefaultDesigner"));
        } else {
            return versionByPreferenceValue;
        }
    }

    private boolean isServerPortAvailable(int port) {
        // Values below 0 or above 65535 are rejected before binding; 0 passes, and binding port 0
        // takes any free port, so 0 counts as available.
        if (port < 0 || port > 65535) {
            return false;
        }

        try {
            // Binding and at once closing a server socket tests whether the port is free at this
            // moment; any IOException, such as the port being in use, gives false.
            ServerSocket server = new ServerSocket(port);
            server.close();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

}
