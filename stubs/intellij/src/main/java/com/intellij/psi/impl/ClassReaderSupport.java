// Stand-in for the IntelliJ Platform: reads the classes of a library (a jar or a classes folder) with ASM.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.JarEntryVirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class ClassReaderSupport {
    /**
     * The top-level and member classes of the library, nested ones linked to their outer class.
     */
    static List<ClsClassImpl> readLibrary(Project project, VirtualFile root) throws IOException {
        Map<String, ClsClassImpl> byBinaryName = new HashMap<>();
        Map<String, String> outerOf = new HashMap<>();
        if (root instanceof JarEntryVirtualFile) {
            JarEntryVirtualFile jarRoot = (JarEntryVirtualFile) root;
            try (ZipFile zip = new ZipFile(jarRoot.getJarFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (!name.endsWith(".class") || name.endsWith("module-info.class")
                            || name.endsWith("package-info.class") || name.startsWith("META-INF/")) {
                        continue;
                    }
                    try (InputStream in = zip.getInputStream(entry)) {
                        read(project, in.readAllBytes(), JarEntryVirtualFile.find(jarRoot.getJarFile(), name),
                                byBinaryName, outerOf);
                    }
                }
            }
        } else {
            walk(project, root, byBinaryName, outerOf);
        }
        List<ClsClassImpl> result = new ArrayList<>();
        for (ClsClassImpl cls : byBinaryName.values()) {
            String outerName = outerOf.get(cls.binaryName);
            if (outerName != null) {
                cls.outer = byBinaryName.get(outerName);
                if (cls.outer == null) {
                    continue;
                }
            }
            result.add(cls);
        }
        return result;
    }

    private static void walk(Project project, VirtualFile dir, Map<String, ClsClassImpl> byBinaryName,
                             Map<String, String> outerOf) throws IOException {
        for (VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) {
                walk(project, child, byBinaryName, outerOf);
            } else if (child.getName().endsWith(".class") && !child.getName().equals("module-info.class")
                    && !child.getName().equals("package-info.class")) {
                read(project, child.contentsToByteArray(), child, byBinaryName, outerOf);
            }
        }
    }

    private static void read(final Project project, byte[] bytes, final VirtualFile file,
                             final Map<String, ClsClassImpl> byBinaryName, final Map<String, String> outerOf) {
        final ClsClassImpl[] created = new ClsClassImpl[1];
        final boolean[] hidden = new boolean[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName,
                              String[] interfaces) {
                className = name;
                ModifierListImpl modifiers = modifiers(access);
                String qualified = name.replace('/', '.').replace('$', '.');
                ClsClassImpl cls = new ClsClassImpl(project, name, qualified, modifiers,
                        (access & Opcodes.ACC_INTERFACE) != 0, (access & Opcodes.ACC_DEPRECATED) != 0);
                if (superName != null) {
                    cls.superTypes.add(superName.replace('/', '.').replace('$', '.'));
                }
                if (interfaces != null) {
                    for (String implemented : interfaces) {
                        cls.superTypes.add(implemented.replace('/', '.').replace('$', '.'));
                    }
                }
                int slash = name.lastIndexOf('/');
                String packageName = slash < 0 ? "" : name.substring(0, slash).replace('/', '.');
                cls.file = new ClsFileImpl(project, file, packageName);
                cls.file.topClass = cls;
                created[0] = cls;
            }

            @Override
            public void visitInnerClass(String name, String outerName, String innerName, int access) {
                if (name.equals(className)) {
                    if (outerName == null) {
                        hidden[0] = true;
                    } else {
                        outerOf.put(name, outerName);
                        ModifierListImpl modifiers = modifiers(access);
                        created[0].modifiers.modifiers.clear();
                        created[0].modifiers.modifiers.addAll(modifiers.modifiers);
                    }
                }
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                created[0].annotations.add(Type.getType(descriptor).getClassName().replace('$', '.'));
                return null;
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                if ((access & Opcodes.ACC_SYNTHETIC) == 0) {
                    created[0].fields.add(new ClsFieldImpl(created[0], name, modifiers(access),
                            (access & Opcodes.ACC_FINAL) != 0 ? value : null));
                }
                return null;
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                             String[] exceptions) {
                if ((access & (Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE)) == 0 && !"<clinit>".equals(name)) {
                    created[0].methods.add(new ClsMethodImpl(created[0], name));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (created[0] != null && !hidden[0]) {
            byBinaryName.put(created[0].binaryName, created[0]);
        }
    }

    private static ModifierListImpl modifiers(int access) {
        ModifierListImpl list = new ModifierListImpl();
        if ((access & Opcodes.ACC_PUBLIC) != 0) {
            list.modifiers.add("public");
        }
        if ((access & Opcodes.ACC_PROTECTED) != 0) {
            list.modifiers.add("protected");
        }
        if ((access & Opcodes.ACC_PRIVATE) != 0) {
            list.modifiers.add("private");
        }
        if ((access & Opcodes.ACC_STATIC) != 0) {
            list.modifiers.add("static");
        }
        if ((access & Opcodes.ACC_FINAL) != 0) {
            list.modifiers.add("final");
        }
        if ((access & Opcodes.ACC_ABSTRACT) != 0) {
            list.modifiers.add("abstract");
        }
        return list;
    }
}
