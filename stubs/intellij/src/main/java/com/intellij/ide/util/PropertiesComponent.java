// Stand-in for the IntelliJ Platform: string properties of the application or a project, stored with its state.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.components.impl.StateSerializer;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertiesComponent {
    private static final String NAME = "PropertiesComponent";
    private static final String FILE = "$WORKSPACE_FILE$";
    private static final Map<ComponentManagerImpl, PropertiesComponent> INSTANCES = new WeakHashMap<>();

    private final ComponentManagerImpl owner;
    private final Map<String, String> values = new TreeMap<>();

    private PropertiesComponent(ComponentManagerImpl owner) {
        this.owner = owner;
        Element stored = owner.getStoredState(NAME, FILE);
        if (stored != null) {
            NodeList properties = stored.getElementsByTagName("property");
            for (int i = 0; i < properties.getLength(); i++) {
                Node property = properties.item(i);
                values.put(((Element) property).getAttribute("name"), ((Element) property).getAttribute("value"));
            }
        }
    }

    public static PropertiesComponent getInstance() {
        return of(ApplicationManager.getApplication());
    }

    public static PropertiesComponent getInstance(Project project) {
        return of(project);
    }

    private static synchronized PropertiesComponent of(ComponentManagerImpl owner) {
        return INSTANCES.computeIfAbsent(owner, PropertiesComponent::new);
    }

    public synchronized String getValue(String name) {
        return values.get(name);
    }

    public synchronized String getValue(String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    public synchronized void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        // Every change writes the whole state at once; IntelliJ keeps values in memory and writes
        // them when it saves.
        store();
    }

    public synchronized void unsetValue(String name) {
        values.remove(name);
        store();
    }

    private void store() {
        Element state = StateSerializer.createComponentElement(NAME);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            Element property = state.getOwnerDocument().createElement("property");
            property.setAttribute("name", entry.getKey());
            property.setAttribute("value", entry.getValue());
            state.appendChild(property);
        }
        owner.setStoredState(NAME, FILE, state);
    }
}
