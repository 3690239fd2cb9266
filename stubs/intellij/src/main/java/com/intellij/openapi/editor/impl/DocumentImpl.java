// Stand-in for the IntelliJ Platform: a document holding its text in memory.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl implements Document {
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();
    private String text;
    private boolean readOnly;

    public DocumentImpl(CharSequence text) {
        this.text = text.toString();
    }

    @Override
    public synchronized String getText() {
        return text;
    }

    @Override
    public synchronized int getTextLength() {
        return text.length();
    }

    @Override
    public void setText(CharSequence newText) {
        replaceString(0, getTextLength(), newText);
    }

    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence newFragment) {
        // Unlike IntelliJ, this stub needs no write action and does not reject '\r' in the new
        // text.
        if (readOnly) {
            throw new IllegalStateException("The document is read-only");
        }
        DocumentEvent event = new DocumentEvent(this);
        List<DocumentListener> all = new ArrayList<>(listeners);
        all.addAll(((EditorFactoryImpl) EditorFactory.getInstance()).getDocumentListeners());
        for (DocumentListener listener : all) {
            listener.beforeDocumentChange(event);
        }
        synchronized (this) {
            text = text.substring(0, startOffset) + newFragment + text.substring(endOffset);
        }
        for (DocumentListener listener : all) {
            listener.documentChanged(event);
        }
    }

    @Override
    public boolean isWritable() {
        return !readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) userData.get(key);
    }

    @Override
    public <T> void putUserData(Key<T> key, T value) {
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }
}
