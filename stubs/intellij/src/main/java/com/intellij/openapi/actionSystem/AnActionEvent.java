// Stand-in for the IntelliJ Platform: the context an action is updated or performed in.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final Presentation presentation;

    /**
     * Place, manager and modifiers are dropped; the platform keeps them.
     */
    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                         ActionManager actionManager, int modifiers) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public Project getProject() {
        return getData(PlatformDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }
}
