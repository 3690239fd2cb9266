/*
 * Tracks a count of external connections and a remote-access flag, and notifies two separate
 * listener lists when they change. Each increment or decrement changes the count by one and then
 * notifies every count listener. The flag notifies mode listeners only when its value actually
 * flips.
 */
package com.vaadin.designer.services.external;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ExternalConnectionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An external connection manager that keeps track of the external connection
 * count and whether remote connections are allowed.
 */
public class ExternalConnectionServiceImpl extends AbstractService
        implements ExternalConnectionService {

    /**
     * Copy-on-write lists let the fire loops iterate over a snapshot, so a listener may add or
     * remove listeners during its callback without breaking the loop.
     */
    private final List<ExternalConnectionModeChangeListener> externalConnectionModeChangeListeners = new CopyOnWriteArrayList<>();
    private final List<ExternalConnectionListener> externalConnectionListeners = new CopyOnWriteArrayList<>();

    private int externalConnectionCount = 0;
    private boolean remoteConnectionsAllowed = false;

    @Override
    public void addExternalConnectionListener(
            ExternalConnectionListener listener) {
        // Duplicates are found by equals. Adding the same listener twice throws
        // IllegalArgumentException instead of registering it for two calls per event.
        if (externalConnectionListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        externalConnectionListeners.add(listener);
    }

    @Override
    public void addExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener) {
        if (externalConnectionModeChangeListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        externalConnectionModeChangeListeners.add(listener);
    }

    @Override
    public void incrementExternalConnectionCount() {
        externalConnectionCount++;
        // Listeners are fired after the update, so a listener calling getExternalConnectionCount
        // sees the new value, for example 2 after incrementing from 1.
        fireExternalConnectionCountChanged();

    }

    @Override
    public void decrementExternalConnectionCount() {
        externalConnectionCount--;
        fireExternalConnectionCountChanged();
    }

    @Override
    public int getExternalConnectionCount() {
        return externalConnectionCount;
    }

    @Override
    public void removeExternalConnectionListener(
            ExternalConnectionListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        externalConnectionListeners.remove(listener);
    }

    @Override
    public void removeExternalConnectionModeChangeListener(
            ExternalConnectionModeChangeListener listener) {
        externalConnectionModeChangeListeners.remove(listener);
    }

    @Override
    public void setRemoteConnectionsAllowed(boolean allowed) {
        // Setting the current value again, for example false when it is already false, fires
        // nothing.
        if (remoteConnectionsAllowed != allowed) {
            remoteConnectionsAllowed = allowed;
            fireExternalConnectionModeChanged();
        }
    }

    @Override
    public boolean isRemoteConnectionsAllowed() {
        return remoteConnectionsAllowed;
    }

    private void fireExternalConnectionModeChanged() {
        for (ExternalConnectionModeChangeListener listener : externalConnectionModeChangeListeners) {
            listener.onConnectionModeChanged();
        }
    }

    private void fireExternalConnectionCountChanged() {
        for (ExternalConnectionListener listener : externalConnectionListeners) {
            listener.onConnectionCountChanged();
        }
    }

}
