package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.impl.DefaultDesignModelSource;

/**
 * A design built through the model's own source and operations, and a compact text form of its
 * tree for assertions: "VerticalLayout[Button(width=10px),Label]".
 */
final class Designs {

    /**
     * Each instance has its own model, so tests never share state.
     */
    final DesignModel model = new DesignModel(new DefaultDesignModelSource<>());
    final DesignComponentId root;
    final DesignComponentId button;
    final DesignComponentId label;
    final DesignComponentId panel;

    /** VerticalLayout[Button,Label,HorizontalLayout] */
    Designs() throws DesignInvalidChangeException {
        // The root is added without a parent, and the others are appended to it: Button 0, Label
        // 1, HorizontalLayout 2.
        root = Add.invoke(model, "com.vaadin.ui.VerticalLayout", null);
        button = Add.invoke(model, "com.vaadin.ui.Button", null, root);
        label = Add.invoke(model, "com.vaadin.ui.Label", null, root);
        panel = Add.invoke(model, "com.vaadin.ui.HorizontalLayout", null, root);
    }

    String tree() {
        return tree(model);
    }

    static String tree(DesignModel model) {
        StringBuilder text = new StringBuilder();
        // Components are read inside an operation because they refuse use outside one. A model
        // without a root gives "".
        model.invoke(access -> {
            if (access.getRoot() != null) {
                append(text, access.getRoot());
            }
        });
        return text.toString();
    }

    private static void append(StringBuilder text, DesignComponent component) {
        text.append(component.getSimpleName());
        StringBuilder properties = new StringBuilder();
        for (String name : component.getProperties()) {
            // Null-valued properties are left out. The first property opens with "(" and later
            // ones use ",", e.g. "Button(width=10px)".
            if (component.getPropertyValue(name) != null) {
                properties.append(properties.length() == 0 ? "(" : ",").append(name).append('=')
                        .append(component.getPropertyValue(name));
            }
        }
        text.append(properties.length() == 0 ? "" : properties.append(')'));
        if (component.getChildrenCount() > 0) {
            text.append('[');
            // Children are separated by commas inside brackets and written recursively.
            for (int i = 0; i < component.getChildrenCount(); i++) {
                append(text.append(i == 0 ? "" : ","), component.getChild(i));
            }
            text.append(']');
        }
    }
}
