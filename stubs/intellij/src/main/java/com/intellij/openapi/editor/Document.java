// Stand-in for the IntelliJ Platform: the text of a file while it is edited; listeners hear each change.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Key;

public interface Document {
    String getText();

    int getTextLength();

    void setText(CharSequence text);

    void replaceString(int startOffset, int endOffset, CharSequence text);

    boolean isWritable();

    void setReadOnly(boolean readOnly);

    void addDocumentListener(DocumentListener listener);

    void removeDocumentListener(DocumentListener listener);

    <T> T getUserData(Key<T> key);

    <T> void putUserData(Key<T> key, T value);
}
