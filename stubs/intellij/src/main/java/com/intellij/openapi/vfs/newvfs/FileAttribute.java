// Stand-in for the IntelliJ Platform: a named piece of data kept for a file outside it, in the stand-in's system folder.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileAttribute {

    private final String id;
    private final int version;

    public FileAttribute(String id, int version, boolean fixedSize) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    /**
     * The stored value, or null when none was written for this file in this version.
     */
    public DataInputStream readAttribute(VirtualFile file) throws IOException {
        File stored = storageFile(file);
        if (!stored.isFile()) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(stored.toPath())));
    }

    /**
     * The value is stored when the stream is closed.
     */
    public DataOutputStream writeAttribute(VirtualFile file) {
        final File stored = storageFile(file);
        return new DataOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                File dir = stored.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                Files.write(stored.toPath(), toByteArray());
            }
        });
    }

    private File storageFile(VirtualFile file) {
        File system = new File(System.getProperty("idea.system.path",
                System.getProperty("user.home") + File.separator + ".intellij-stand-in" + File.separator + "system"));
        File dir = new File(new File(system, "attributes"), id + "." + version);
        // Values are keyed by URL here, so a renamed file loses them; the platform keeps them
        // across a rename.
        return new File(dir, digest(file.getUrl()));
    }

    private static String digest(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
