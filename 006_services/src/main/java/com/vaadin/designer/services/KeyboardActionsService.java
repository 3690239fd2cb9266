/*
 * Local contract pairing each edit action with a check of whether it can run now.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalService;

@LocalService
public interface KeyboardActionsService extends Service {
    boolean canDelete();
    void delete();
    boolean canCut();
    void cut();
    boolean canCopy();
    void copy();
    boolean canPaste();
    void paste();
}
