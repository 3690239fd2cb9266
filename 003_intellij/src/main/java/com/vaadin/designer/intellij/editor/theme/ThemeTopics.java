/*
 * Holds the message-bus topic on which theme compilation results go to
 * ThemeCompilationStatusListener subscribers; the private constructor keeps the class from being
 * instantiated.
 */
package com.vaadin.designer.intellij.editor.theme;

import com.intellij.util.messages.Topic;

public class ThemeTopics {

    public static final Topic<ThemeCompilationStatusListener> THEME_COMPILATION_STATUS =
            new Topic<>("compilation status", ThemeCompilationStatusListener.class);

    private ThemeTopics() {
    }
}
