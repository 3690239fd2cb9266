// Stand-in for the IntelliJ Platform: holds the components of the application or a project, loads and saves their state.
package com.intellij.openapi.components.impl;

import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public abstract class ComponentManagerImpl {

    private static final Logger LOG = Logger.getLogger(ComponentManagerImpl.class.getName());

    private final File storageDir;
    private final List<Object[]> components = new CopyOnWriteArrayList<>();
    private final Map<String, StateStorage> storages = new java.util.HashMap<>();

    protected ComponentManagerImpl(File storageDir) {
        this.storageDir = storageDir;
    }

    /**
     * Registers a created component under the key it is looked up by (its interface or its own
     * class): a persistent component gets its saved state, then the component is initialized.
     */
    public <T> void registerComponent(Class<? super T> key, T instance) {
        components.add(new Object[]{key, instance});
        if (instance instanceof PersistentStateComponent) {
            loadState((PersistentStateComponent<?>) instance);
        }
        if (instance instanceof ProjectComponent) {
            ((ProjectComponent) instance).initComponent();
        } else if (instance instanceof ApplicationComponent) {
            ((ApplicationComponent) instance).initComponent();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> key) {
        for (Object[] entry : components) {
            if (entry[0] == key) {
                return (T) entry[1];
            }
        }
        return null;
    }

    public boolean hasComponent(Class<?> key) {
        return getComponent(key) != null;
    }

    public <T> List<T> getComponentInstancesOfType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object[] entry : components) {
            if (type.isInstance(entry[1])) {
                result.add(type.cast(entry[1]));
            }
        }
        return result;
    }

    /**
     * The raw state element stored under {@code name}, or null.
     */
    public synchronized Element getStoredState(String name, String file) {
        return getStorage(file).get(name);
    }

    public synchronized void setStoredState(String name, String file, Element state) {
        getStorage(file).put(name, state);
    }

    private StateStorage getStorage(String file) {
        String fileName = expandMacro(file);
        StateStorage storage = storages.get(fileName);
        if (storage == null) {
            storage = new StateStorage(new File(storageDir, fileName));
            storages.put(fileName, storage);
        }
        return storage;
    }

    /**
     * The file name a storage macro stands for.
     */
    protected String expandMacro(String file) {
        // This only strips the dollar signs, so $WORKSPACE_FILE$ becomes a file named
        // WORKSPACE_FILE; IntelliJ expands it to workspace.xml.
        return file.replace("$", "");
    }

    private static State getStateAnnotation(Object component) {
        return component.getClass().getAnnotation(State.class);
    }

    private static String getStorageFile(State state) {
        return state.storages()[0].file();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadState(PersistentStateComponent component) {
        State state = getStateAnnotation(component);
        if (state == null) {
            return;
        }
        Element stored;
        synchronized (this) {
            stored = getStorage(getStorageFile(state)).get(state.name());
        }
        Object defaultState = component.getState();
        if (stored == null || defaultState == null) {
            return;
        }
        try {
            Object loaded = StateSerializer.deserialize(stored, defaultState.getClass());
            component.loadState(loaded);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Cannot load the state of " + state.name(), e);
        }
    }

    /**
     * Writes the state of every persistent component and every other stored state to disk.
     */
    @SuppressWarnings("rawtypes")
    public synchronized void save() {
        for (Object[] entry : components) {
            if (entry[1] instanceof PersistentStateComponent) {
                State state = getStateAnnotation(entry[1]);
                Object value = ((PersistentStateComponent) entry[1]).getState();
                if (state != null && value != null) {
                    getStorage(getStorageFile(state)).put(state.name(), StateSerializer.serialize(state.name(), value));
                }
            }
        }
        for (StateStorage storage : storages.values()) {
            storage.save();
        }
    }

    /**
     * Saves the state, then disposes the components, the last created first.
     */
    protected void disposeComponents() {
        save();
        List<Object[]> reversed = new ArrayList<>(components);
        java.util.Collections.reverse(reversed);
        for (Object[] entry : reversed) {
            try {
                if (entry[1] instanceof ProjectComponent) {
                    ((ProjectComponent) entry[1]).disposeComponent();
                } else if (entry[1] instanceof ApplicationComponent) {
                    ((ApplicationComponent) entry[1]).disposeComponent();
                }
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "Component failed to dispose", e);
            }
        }
        components.clear();
    }
}
