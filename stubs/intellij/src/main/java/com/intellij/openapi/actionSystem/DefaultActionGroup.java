// Stand-in for the IntelliJ Platform: an action group with a list of children.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction... actions) {
        for (AnAction action : actions) {
            add(action);
        }
    }

    public DefaultActionGroup(String name, boolean popup) {
        super(name, popup);
    }

    public void add(AnAction action) {
        if (action == null) {
            throw new IllegalArgumentException("A null action cannot be added");
        }
        children.add(action);
    }

    public void addSeparator() {
        add(Separator.getInstance());
    }

    public void removeAll() {
        children.clear();
    }

    public int getChildrenCount() {
        return children.size();
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
