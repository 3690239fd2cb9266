// Stand-in for the IntelliJ Platform: a text editor, a text area kept in step with its document both ways.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class EditorImpl implements Editor {
    private final Document document;
    private final Project project;
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(textArea);
    private boolean syncing;

    private final DocumentListener documentListener = new DocumentListener() {
        @Override
        public void documentChanged(final DocumentEvent event) {
            if (syncing) {
                return;
            }
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    syncing = true;
                    try {
                        textArea.setText(document.getText());
                    } finally {
                        syncing = false;
                    }
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                update.run();
            } else {
                SwingUtilities.invokeLater(update);
            }
        }
    };

    EditorImpl(Document document, Project project, boolean viewer) {
        this.document = document;
        this.project = project;
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        textArea.setText(document.getText());
        textArea.setCaretPosition(0);
        textArea.setEditable(!viewer);
        document.addDocumentListener(documentListener);
        textArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                String inserted;
                try {
                    inserted = textArea.getDocument().getText(e.getOffset(), e.getLength());
                } catch (BadLocationException ex) {
                    throw new IllegalStateException(ex);
                }
                push(e.getOffset(), e.getOffset(), inserted);
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                push(e.getOffset(), e.getOffset() + e.getLength(), "");
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
    }

    private void push(int start, int end, String text) {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            // The change goes to the document at once, unlike IntelliJ, where typing runs inside a
            // command and a write action.
            document.replaceString(start, end, text);
        } finally {
            syncing = false;
        }
    }

    void release() {
        document.removeDocumentListener(documentListener);
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public JComponent getContentComponent() {
        return textArea;
    }

    @Override
    public Project getProject() {
        return project;
    }
}
