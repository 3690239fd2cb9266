// Stand-in for the IntelliJ Platform: writes a state bean (its getter/setter properties: text, numbers, booleans, lists of beans) as XML options and reads it back.
package com.intellij.openapi.components.impl;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StateSerializer {

    public static Element serialize(String name, Object state) {
        Element component = createComponentElement(name);
        writeBean(component.getOwnerDocument(), component, state);
        return component;
    }

    /**
     * An empty component element named {@code name}.
     */
    public static Element createComponentElement(String name) {
        Element component = newDocument().createElement("component");
        component.setAttribute("name", name);
        return component;
    }

    public static <T> T deserialize(Element element, Class<T> type) {
        return type.cast(readBean(element, type));
    }

    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<PropertyDescriptor> properties(Class<?> type) {
        List<PropertyDescriptor> result = new ArrayList<>();
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                // Only getter/setter pairs are kept, though IntelliJ's serializer also writes
                // public fields.
                if (property.getReadMethod() != null && property.getWriteMethod() != null) {
                    result.add(property);
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void writeBean(Document document, Element parent, Object bean) {
        try {
            for (PropertyDescriptor property : properties(bean.getClass())) {
                Method getter = property.getReadMethod();
                getter.setAccessible(true);
                writeOption(document, parent, property.getName(), getter.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot write " + bean.getClass().getName(), e);
        }
    }

    private static void writeOption(Document document, Element parent, String name, Object value) {
        if (value == null) {
            return;
        }
        Element option = document.createElement("option");
        option.setAttribute("name", name);
        writeValue(document, option, value);
        parent.appendChild(option);
    }

    private static void writeValue(Document document, Element option, Object value) {
        // Only String, Integer and Boolean become value attributes; a Long, an enum or a Map falls
        // through to a bean here, though IntelliJ's serializer writes them as values.
        if (value instanceof String || value instanceof Integer || value instanceof Boolean) {
            option.setAttribute("value", value.toString());
        } else if (value instanceof Collection) {
            Element list = document.createElement("list");
            for (Object item : (Collection<?>) value) {
                Element entry = document.createElement("item");
                entry.setAttribute("class", item.getClass().getName());
                writeValue(document, entry, item);
                list.appendChild(entry);
            }
            option.appendChild(list);
        } else {
            Element bean = document.createElement("bean");
            bean.setAttribute("class", value.getClass().getName());
            writeBean(document, bean, value);
            option.appendChild(bean);
        }
    }

    private static Object readBean(Element element, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Element option : children(element, "option")) {
                String name = option.getAttribute("name");
                for (PropertyDescriptor property : properties(type)) {
                    if (property.getName().equals(name)) {
                        Method setter = property.getWriteMethod();
                        setter.setAccessible(true);
                        setter.invoke(bean, readValue(option, property.getPropertyType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName(), e);
        }
    }

    private static Object readValue(Element option, Class<?> type) throws ReflectiveOperationException {
        List<Element> lists = children(option, "list");
        if (!lists.isEmpty()) {
            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>) type.getDeclaredConstructor().newInstance();
            for (Element item : children(lists.get(0), "item")) {
                collection.add(readValue(item, Class.forName(item.getAttribute("class"), false, type.getClassLoader() == null
                        ? StateSerializer.class.getClassLoader() : type.getClassLoader())));
            }
            return collection;
        }
        List<Element> beans = children(option, "bean");
        if (!beans.isEmpty()) {
            Class<?> beanType = Class.forName(beans.get(0).getAttribute("class"), false, type.getClassLoader());
            return readBean(beans.get(0), beanType);
        }
        return parseSimple(option.getAttribute("value"), type);
    }

    private static Object parseSimple(String text, Class<?> type) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        throw new IllegalArgumentException("Cannot read a " + type.getName() + " from text");
    }

    private static List<Element> children(Element element, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
