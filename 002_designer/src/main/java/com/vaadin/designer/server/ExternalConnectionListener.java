package com.vaadin.designer.server;

public interface ExternalConnectionListener {

    void onConnectionCountChanged();

}
