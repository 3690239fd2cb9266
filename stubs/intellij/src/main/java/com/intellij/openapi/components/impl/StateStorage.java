// Stand-in for the IntelliJ Platform: one XML file of component states, <application>/<project> with <component name=".."> children.
package com.intellij.openapi.components.impl;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class StateStorage {
    private static final Logger LOG = Logger.getLogger(StateStorage.class.getName());

    private final File file;
    private final Map<String, Element> states = new LinkedHashMap<>();
    private boolean changed;

    StateStorage(File file) {
        this.file = file;
        load();
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList children = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element && "component".equals(child.getNodeName())) {
                    states.put(((Element) child).getAttribute("name"), (Element) child);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot read " + file, e);
        }
    }

    Element get(String name) {
        return states.get(name);
    }

    void put(String name, Element state) {
        states.put(name, state);
        changed = true;
    }

    void save() {
        if (!changed) {
            return;
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The root is always project, even for an application storage, which IntelliJ writes
            // under an application root.
            Element root = document.createElement("project");
            root.setAttribute("version", "4");
            document.appendChild(root);
            for (Element state : states.values()) {
                Node copy = document.importNode(state, true);
                ((Element) copy).setAttribute("name", state.getAttribute("name"));
                root.appendChild(copy);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Cannot create " + dir);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
            changed = false;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot write " + file, e);
        }
    }
}
