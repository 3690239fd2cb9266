// Stand-in for the IntelliJ Platform: the registry of actions by id (with the built-in Copy, Cut, Paste and Delete), and the factory of toolbars.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.extensions.PluginId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    private ActionManager() {
        registerAction("$Copy", new AnAction("Copy") {
            @Override
            public void update(AnActionEvent e) {
                CopyProvider provider = e.getData(PlatformDataKeys.COPY_PROVIDER);
                e.getPresentation().setVisible(provider != null && provider.isCopyVisible(e.getDataContext()));
                e.getPresentation().setEnabled(provider != null && provider.isCopyEnabled(e.getDataContext()));
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                CopyProvider provider = e.getData(PlatformDataKeys.COPY_PROVIDER);
                if (provider != null) {
                    provider.performCopy(e.getDataContext());
                }
            }
        });
        registerAction("$Cut", new AnAction("Cut") {
            @Override
            public void update(AnActionEvent e) {
                CutProvider provider = e.getData(PlatformDataKeys.CUT_PROVIDER);
                e.getPresentation().setVisible(provider != null && provider.isCutVisible(e.getDataContext()));
                e.getPresentation().setEnabled(provider != null && provider.isCutEnabled(e.getDataContext()));
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                CutProvider provider = e.getData(PlatformDataKeys.CUT_PROVIDER);
                if (provider != null) {
                    provider.performCut(e.getDataContext());
                }
            }
        });
        registerAction("$Paste", new AnAction("Paste") {
            @Override
            public void update(AnActionEvent e) {
                PasteProvider provider = e.getData(PlatformDataKeys.PASTE_PROVIDER);
                e.getPresentation().setVisible(provider != null && provider.isPastePossible(e.getDataContext()));
                e.getPresentation().setEnabled(provider != null && provider.isPasteEnabled(e.getDataContext()));
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                PasteProvider provider = e.getData(PlatformDataKeys.PASTE_PROVIDER);
                if (provider != null) {
                    provider.performPaste(e.getDataContext());
                }
            }
        });
        registerAction("$Delete", new AnAction("Delete") {
            @Override
            public void update(AnActionEvent e) {
                DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
                e.getPresentation().setVisible(provider != null);
                e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
            }

            @Override
            public void actionPerformed(AnActionEvent e) {
                DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
                if (provider != null) {
                    provider.deleteElement(e.getDataContext());
                }
            }
        });
    }

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public AnAction getAction(String id) {
        return id == null ? null : actions.get(id);
    }

    public void registerAction(String id, AnAction action) {
        if (actions.putIfAbsent(id, action) != null) {
            throw new IllegalArgumentException("An action is already registered under " + id);
        }
    }

    /**
     * The plugin id is ignored in this stub; the platform records which plugin registered the
     * action.
     */
    public void registerAction(String id, AnAction action, PluginId pluginId) {
        registerAction(id, action);
    }

    public void unregisterAction(String id) {
        actions.remove(id);
    }

    /**
     * The place is ignored in this stub, unlike the platform, which passes it to every update
     * event of the toolbar.
     */
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(group, horizontal);
    }
}
