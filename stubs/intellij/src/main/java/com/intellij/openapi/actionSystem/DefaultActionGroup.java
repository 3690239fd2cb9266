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

    public void add(AnAction action) {
        if (action == null) {
            throw new IllegalArgumentException("A null action cannot be added");
        }
        children.add(action);
    }

    public void addSeparator() {
        add(Separator.getInstance());
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
