package com.vaadin.designer.intellij.editor;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.vaadin.designer.services.KeyboardActionsService;
import com.vaadin.designer.services.ServiceFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Answers the IDE's copy, cut, paste and delete requests for one design with the design's
 * {@link KeyboardActionsService}.
 */
public class KeyboardActionsProvider implements DataProvider, CopyProvider, CutProvider, PasteProvider,
        DeleteProvider {

    /**
     * The id under which this design's services are registered.
     */
    private final String serviceFactoryId;

    public KeyboardActionsProvider(String serviceFactoryId) {
        this.serviceFactoryId = serviceFactoryId;
    }

    @Nullable
    @Override
    public Object getData(@NonNls String dataId) {
        // The provider answers for itself on the four clipboard and delete keys; any other key
        // gets null, so the IDE asks other providers.
        if (PlatformDataKeys.COPY_PROVIDER.is(dataId) || PlatformDataKeys.CUT_PROVIDER.is(dataId)
                || PlatformDataKeys.PASTE_PROVIDER.is(dataId)
                || PlatformDataKeys.DELETE_ELEMENT_PROVIDER.is(dataId)) {
            return this;
        }
        return null;
    }

    /**
     * Looked up on every call rather than kept, so each request reaches the service registered
     * under the id at that moment.
     */
    private KeyboardActionsService getService() {
        return ServiceFactory.getService(serviceFactoryId, KeyboardActionsService.class);
    }

    @Override
    public void performCopy(DataContext dataContext) {
        getService().copy();
    }

    @Override
    public boolean isCopyEnabled(DataContext dataContext) {
        return getService().canCopy();
    }

    @Override
    public boolean isCopyVisible(DataContext dataContext) {
        // Copy and cut are always shown; their enabled state alone follows the service.
        return true;
    }

    @Override
    public void performCut(DataContext dataContext) {
        getService().cut();
    }

    @Override
    public boolean isCutEnabled(DataContext dataContext) {
        return getService().canCut();
    }

    @Override
    public boolean isCutVisible(DataContext dataContext) {
        return true;
    }

    @Override
    public void performPaste(DataContext dataContext) {
        getService().paste();
    }

    /**
     * Paste is shown and enabled together, since both ask canPaste.
     */
    @Override
    public boolean isPastePossible(DataContext dataContext) {
        return getService().canPaste();
    }

    @Override
    public boolean isPasteEnabled(DataContext dataContext) {
        return getService().canPaste();
    }

    @Override
    public void deleteElement(DataContext dataContext) {
        getService().delete();
    }

    @Override
    public boolean canDeleteElement(DataContext dataContext) {
        return getService().canDelete();
    }
}
