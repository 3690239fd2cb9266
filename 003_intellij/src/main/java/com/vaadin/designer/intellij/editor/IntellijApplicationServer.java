package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.settings.ProjectSettings;
import com.vaadin.designer.intellij.settings.ProjectSettingsComponent;
import com.vaadin.designer.server.AbstractEditorApplicationServer;
import com.vaadin.designer.server.EditorApplicationServlet;
import com.vaadin.designer.server.ServerListener;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.network.NetworkInfoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class IntellijApplicationServer extends AbstractEditorApplicationServer
        implements ProjectComponent {

    /**
     * The settings state taken at construction; the address lookup and both change callbacks read
     * it and write it.
     */
    private final ProjectSettings settings;
    private final Project project;

    /**
     * A second copy of every listener passed to addServerListener, used to send hostChanged. As a
     * List it keeps duplicates, and removal drops only the first match.
     */
    @Deprecated
    private List<ServerListener> listeners = new ArrayList<>();

    public IntellijApplicationServer(ProjectSettingsComponent projectSettings) {
        settings = projectSettings.getState();
        project = projectSettings.getProject();

    }

    /**
     * With autodetection on, the freshly resolved address is returned and saved to settings when
     * it differs from the stored one; Objects.equals also handles a null stored IP. With
     * autodetection off, the stored IP is returned unchanged.
     */
    @Override
    protected String getCurrentAddress() {
        if (settings.isAutodetectServerAddress()) {
            NetworkInfoService networkInfoService = ServiceFactory
                    .getSharedService(NetworkInfoService.class);
            final String newAddress = networkInfoService.resolveCurrentAddress();
            final String address = settings.getServerIp();
            if (!Objects.equals(address, newAddress)) {
                settings.setServerIp(newAddress);
            }
            return newAddress;
        } else {
            return settings.getServerIp();
        }
    }

    @Override
    protected int getCurrentPort() {
        return settings.getServerPort();
    }

    /**
     * The settings are updated before the listeners run, so a hostChanged handler that reads the
     * settings sees the new address.
     */
    @Override
    protected void addressWasChangedAfterStart(String newAddress) {
        super.addressWasChangedAfterStart(newAddress);
        settings.setServerIp(newAddress);
        for (ServerListener listener : listeners) {
            listener.hostChanged();
        }
    }

    /**
     * Same order as for the address: the new port is saved first, then every listener is told.
     */
    @Override
    protected void portWasChangedAfterStart(int newPort) {
        super.portWasChangedAfterStart(newPort);
        settings.setServerPort(newPort);
        for (ServerListener listener : listeners) {
            listener.hostChanged();
        }
    }

    @Override
    public void addServerListener(ServerListener listener) {
        super.addServerListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeServerListener(ServerListener listener) {
        super.removeServerListener(listener);
        listeners.remove(listener);
    }

    @Override
    public void projectOpened() {
    }

    @Override
    public void projectClosed() {
    }

    @Override
    public void initComponent() {
        setClassloader(this.getClass().getClassLoader());
        final EditorApplicationServlet editorApplicationServlet = new EditorApplicationServlet(
                new ProjectResourceHandler(project), true);
        addServlet(editorApplicationServlet, Arrays.asList("/*", "/VAADIN/*"));
    }

    @Override
    public void disposeComponent() {
    }

    @NotNull
    @Override
    public String getComponentName() {
        return IntellijApplicationServer.class.getName();
    }

    /**
     * Both URL methods simply delegate to the superclass.
     */
    @Override
    public String getEditableServerUrl(String contextPath) {
        return super.getEditableServerUrl(contextPath);
    }

    @Override
    public String getPreviewServerUrl(String contextPath) {
        return super.getPreviewServerUrl(contextPath);
    }
}
