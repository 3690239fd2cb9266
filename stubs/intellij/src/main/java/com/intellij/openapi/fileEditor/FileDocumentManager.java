// Stand-in for the IntelliJ Platform: the documents of files; text is read as UTF-8 with '\n' line ends and written back with the file's own line ends.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<VirtualFile, DocumentImpl> documents = new ConcurrentHashMap<>();
    private final Map<DocumentImpl, VirtualFile> files = new ConcurrentHashMap<>();
    private final Map<DocumentImpl, String> lineSeparators = new ConcurrentHashMap<>();
    private final Set<DocumentImpl> unsaved = ConcurrentHashMap.newKeySet();
    private boolean saving;

    private FileDocumentManager() {
        VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileAdapter() {
            @Override
            public void contentsChanged(VirtualFileEvent event) {
                reloadIfUnchanged(event.getFile());
            }
        });
    }

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /**
     * The document of a text file, made on first request; null for folders and unreadable files.
     */
    public Document getDocument(VirtualFile file) {
        DocumentImpl document = documents.get(file);
        if (document != null) {
            return document;
        }
        // Binary and very large files still get a document here, unlike IntelliJ, which gives null
        // for them.
        if (file.isDirectory() || !file.exists()) {
            return null;
        }
        synchronized (this) {
            document = documents.get(file);
            if (document == null) {
                String text = read(file);
                String separator = text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n";
                document = new DocumentImpl(normalize(text));
                document.setReadOnly(!file.isWritable());
                final DocumentImpl created = document;
                document.addDocumentListener(new DocumentListener() {
                    @Override
                    public void documentChanged(DocumentEvent event) {
                        unsaved.add(created);
                    }
                });
                lineSeparators.put(document, separator);
                files.put(document, file);
                documents.put(file, document);
            }
        }
        return document;
    }

    private static String read(VirtualFile file) {
        try {
            // This stub always decodes as UTF-8, unlike IntelliJ, which uses the file's own
            // charset.
            return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String normalize(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    public VirtualFile getFile(Document document) {
        return files.get(document);
    }

    public boolean isDocumentUnsaved(Document document) {
        return unsaved.contains(document);
    }

    /**
     * Writes the document's text to its file when it has changed since it was read or saved.
     */
    public void saveDocument(Document document) {
        VirtualFile file = files.get(document);
        if (file == null || !unsaved.contains(document)) {
            return;
        }
        String text = document.getText();
        String separator = lineSeparators.get(document);
        if (!"\n".equals(separator)) {
            text = text.replace("\n", separator);
        }
        saving = true;
        try {
            file.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
            unsaved.remove(document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            saving = false;
        }
    }

    private void reloadIfUnchanged(VirtualFile file) {
        DocumentImpl document = documents.get(file);
        if (saving || document == null || unsaved.contains(document) || !file.exists()) {
            return;
        }
        String text = normalize(read(file));
        if (!text.equals(document.getText())) {
            boolean readOnly = !document.isWritable();
            document.setReadOnly(false);
            document.setText(text);
            document.setReadOnly(readOnly);
            unsaved.remove(document);
        }
    }
}
