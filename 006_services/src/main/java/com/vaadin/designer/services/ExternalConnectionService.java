/*
 * Local, per-provider contract for external connections. It offers a connection count with
 * increment and decrement, listeners for connection and mode changes, and a flag saying whether
 * remote connections are allowed. Because it is marked local, callers get it from
 * ServiceFactory.getService with a provider id.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalService;
import com.vaadin.designer.services.external.ExternalConnectionListener;
import com.vaadin.designer.services.external.ExternalConnectionModeChangeListener;

@LocalService
public interface ExternalConnectionService extends Service {

	void addExternalConnectionListener(ExternalConnectionListener listener);

	void addExternalConnectionModeChangeListener(
			ExternalConnectionModeChangeListener listener);

	void incrementExternalConnectionCount();

	void decrementExternalConnectionCount();

	int getExternalConnectionCount();

	void removeExternalConnectionListener(ExternalConnectionListener listener);

	void removeExternalConnectionModeChangeListener(
			ExternalConnectionModeChangeListener listener);

	void setRemoteConnectionsAllowed(boolean allowed);

	boolean isRemoteConnectionsAllowed();
}
