// Stand-in for the IntelliJ Platform: parses Java source with the JDK's compiler into the PSI text tree.
package com.intellij.psi.impl;

import com.intellij.util.IncorrectOperationException;
import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.PackageTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.TreeScanner;
import com.sun.source.util.Trees;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.lang.model.element.Modifier;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

final class JavaParser {
    private final String text;
    private final CompilationUnitTree unit;
    private final SourcePositions positions;
    /** The element built for each tree. */
    private final java.util.Map<Tree, TreeElement> built = new java.util.IdentityHashMap<>();

    private JavaParser(String text, CompilationUnitTree unit, SourcePositions positions) {
        this.text = text;
        this.unit = unit;
        this.positions = positions;
    }

    /**
     * Fills the file element with the tree of the text. Text that does not parse still gives a
     * tree (for what javac recovered).
     */
    static void parseInto(JavaFileImpl file, String text) {
        // Syntax errors are dropped and leave no error elements, while IntelliJ keeps a
        // PsiErrorElement in the tree.
        JavaParser parser = create(text, null);
        parser.buildChildren(file, parser.unit, 0, text.length());
        parser.groupImports(file);
    }

    /**
     * Parses a member declaration; throws when it has errors or is not one member of the kind.
     */
    static TreeElement parseMember(String memberText, Class<? extends TreeElement> kind) {
        String prefix = "class _Dummy_ {\n";
        String source = prefix + memberText + "\n}";
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaParser parser = create(source, diagnostics);
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                throw new IncorrectOperationException("Not a valid member: " + memberText + ": "
                        + diagnostic.getMessage(Locale.ROOT));
            }
        }
        JavaFileImpl holder = new JavaFileImpl(null, "_Dummy_.java", null);
        parser.buildChildren(holder, parser.unit, 0, source.length());
        ClassImpl dummy = (ClassImpl) holder.getClasses()[0];
        TreeElement found = null;
        for (TreeElement child : dummy.children) {
            if (child instanceof FieldImpl || child instanceof MethodImpl) {
                if (found != null || !kind.isInstance(child)) {
                    throw new IncorrectOperationException("Not one " + kind.getSimpleName() + ": " + memberText);
                }
                found = child;
            }
        }
        if (found == null) {
            throw new IncorrectOperationException("Not one " + kind.getSimpleName() + ": " + memberText);
        }
        return found.copy();
    }

    private static JavaParser create(final String text, DiagnosticCollector<JavaFileObject> diagnostics) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IllegalStateException("Parsing Java needs a JDK");
        }
        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
        JavacTask task = (JavacTask) compiler.getTask(null, null,
                diagnostics != null ? diagnostics : new DiagnosticCollector<JavaFileObject>(),
                Collections.singletonList("-proc:none"), null, Collections.singletonList(source));
        try {
            CompilationUnitTree unit = task.parse().iterator().next();
            return new JavaParser(text, unit, Trees.instance(task).getSourcePositions());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private int start(Tree tree) {
        return (int) positions.getStartPosition(unit, tree);
    }

    private int end(Tree tree) {
        int end = (int) positions.getEndPosition(unit, tree);
        if ((tree instanceof ImportTree || tree instanceof PackageTree || tree instanceof VariableTree)
                && end > 0 && end < text.length() && text.charAt(end) == ';') {
            end++;
        }
        return end;
    }

    private static List<Tree> children(Tree node) {
        final List<Tree> out = new ArrayList<>();
        new TreeScanner<Void, Void>() {
            private boolean entered;

            @Override
            public Void scan(Tree tree, Void p) {
                if (tree == null) {
                    return null;
                }
                if (!entered) {
                    entered = true;
                    return super.scan(tree, p);
                }
                out.add(tree);
                return null;
            }
        }.scan(node, null);
        return out;
    }

    /**
     * Adds to the element the trees of the node's children and leaves for the text between them.
     */
    private void buildChildren(CompositeElement element, Tree node, int from, int to) {
        List<Tree> kids = children(node);
        List<Tree> placed = new ArrayList<>();
        for (Tree kid : kids) {
            if (start(kid) >= 0 && end(kid) > start(kid)) {
                placed.add(kid);
            }
        }
        placed.sort(Comparator.comparingInt(this::start));
        int pos = from;
        for (Tree kid : placed) {
            int s = Math.max(start(kid), pos);
            int e = Math.min(end(kid), to);
            if (e <= s) {
                continue;
            }
            if (s > pos) {
                // The text between two trees is one leaf, while IntelliJ gives each token, white
                // space and comment its own element.
                element.addChild(new LeafElement(text.substring(pos, s)));
            }
            TreeElement child = build(kid, node, s, e);
            built.put(kid, child);
            element.addChild(child);
            pos = e;
        }
        if (pos < to) {
            element.addChild(new LeafElement(text.substring(pos, to)));
        }
    }

    private TreeElement build(Tree node, Tree parentNode, int from, int to) {
        CompositeElement element;
        if (node instanceof ClassTree) {
            return buildClass((ClassTree) node, from, to);
        } else if (node instanceof VariableTree && parentNode instanceof ClassTree) {
            VariableTree variable = (VariableTree) node;
            ModifierListImpl modifiers = modifiers(variable.getModifiers());
            if (((ClassTree) parentNode).getKind() == Tree.Kind.INTERFACE) {
                modifiers.modifiers.add("public");
                modifiers.modifiers.add("static");
                modifiers.modifiers.add("final");
            }
            element = new FieldImpl(variable.getName().toString(), constant(variable.getInitializer()), modifiers);
        } else if (node instanceof MethodTree && parentNode instanceof ClassTree) {
            element = new MethodImpl(((MethodTree) node).getName().toString());
        } else if (node instanceof ModifiersTree) {
            element = modifiers((ModifiersTree) node);
        } else if (node instanceof ImportTree) {
            ImportTree importTree = (ImportTree) node;
            String name = importTree.getQualifiedIdentifier().toString();
            boolean onDemand = name.endsWith(".*");
            element = new ImportStatementImpl(onDemand ? name.substring(0, name.length() - 2) : name, onDemand,
                    importTree.isStatic());
            element.addChild(new LeafElement(text.substring(from, to)));
            return element;
        } else if (node instanceof PackageTree) {
            element = new PackageStatementImpl(((PackageTree) node).getPackageName().toString());
            element.addChild(new LeafElement(text.substring(from, to)));
            return element;
        } else {
            element = new CompositeElement();
        }
        buildChildren(element, node, from, to);
        if (node instanceof NewClassTree && ((NewClassTree) node).getClassBody() != null) {
            for (TreeElement child : element.children) {
                if (child instanceof AnonymousClassImpl) {
                    ((AnonymousClassImpl) child).superTypeNames.add(((NewClassTree) node).getIdentifier().toString());
                }
            }
        }
        return element;
    }

    private ModifierListImpl modifiers(ModifiersTree tree) {
        ModifierListImpl list = new ModifierListImpl();
        for (Modifier modifier : tree.getFlags()) {
            list.modifiers.add(modifier.toString());
        }
        for (AnnotationTree annotation : tree.getAnnotations()) {
            list.annotations.add(annotation.getAnnotationType().toString());
        }
        return list;
    }

    /**
     * Only literals, parentheses and string concatenation give a value, so 1 + 2 and references to
     * other constants give null, while IntelliJ evaluates them.
     */
    private Object constant(ExpressionTree expression) {
        if (expression instanceof ParenthesizedTree) {
            return constant(((ParenthesizedTree) expression).getExpression());
        }
        if (expression instanceof LiteralTree) {
            return ((LiteralTree) expression).getValue();
        }
        if (expression instanceof BinaryTree && expression.getKind() == Tree.Kind.PLUS) {
            Object left = constant(((BinaryTree) expression).getLeftOperand());
            Object right = constant(((BinaryTree) expression).getRightOperand());
            if ((left instanceof String || right instanceof String) && left != null && right != null) {
                return String.valueOf(left) + right;
            }
        }
        return null;
    }

    private ClassImpl buildClass(ClassTree tree, int from, int to) {
        ModifierListImpl modifiers = modifiers(tree.getModifiers());
        boolean anonymous = tree.getSimpleName().length() == 0;
        ClassImpl element = anonymous ? new AnonymousClassImpl(modifiers)
                : new ClassImpl(tree.getSimpleName().toString(), tree.getKind() == Tree.Kind.INTERFACE
                || tree.getKind() == Tree.Kind.ANNOTATION_TYPE, modifiers);
        buildChildren(element, tree, from, to);
        if (tree.getExtendsClause() != null) {
            element.superTypeNames.add(tree.getExtendsClause().toString());
        }
        for (Tree implemented : tree.getImplementsClause()) {
            element.superTypeNames.add(implemented.toString());
        }
        if (!anonymous) {
            markExtendsList(element, tree);
        }
        markBraces(element, tree);
        return element;
    }

    /**
     * Wraps "extends" and its references in a reference list, or puts an empty one after the
     * name (and type parameters).
     */
    private void markExtendsList(ClassImpl element, ClassTree tree) {
        String keyword = "extends";
        List<TreeElement> kids = element.children;
        if (tree.getExtendsClause() != null || (tree.getKind() == Tree.Kind.INTERFACE && !tree.getImplementsClause().isEmpty())) {
            List<? extends Tree> referenced = tree.getExtendsClause() != null
                    ? Collections.singletonList(tree.getExtendsClause()) : tree.getImplementsClause();
            int first = -1;
            int last = -1;
            for (Tree ref : referenced) {
                int i = kids.indexOf(built.get(ref));
                if (i < 0) {
                    continue;
                }
                ReferenceElementImpl reference = new ReferenceElementImpl();
                reference.addChild(new LeafElement(kids.get(i).getText()));
                kids.get(i).parent = null;
                kids.set(i, reference);
                reference.parent = element;
                first = first < 0 ? i : Math.min(first, i);
                last = Math.max(last, i);
            }
            if (first > 0 && kids.get(first - 1) instanceof LeafElement) {
                LeafElement before = (LeafElement) kids.get(first - 1);
                int at = before.text.lastIndexOf(keyword);
                if (at >= 0) {
                    LeafElement keywordLeaf = new LeafElement(before.text.substring(at));
                    before.text = before.text.substring(0, at);
                    ReferenceListImpl list = new ReferenceListImpl(keyword);
                    list.addChild(keywordLeaf);
                    for (int i = first; i <= last; i++) {
                        list.addChild(kids.get(first));
                        kids.remove(first);
                    }
                    element.insertChild(first, list);
                    element.extendsList = list;
                    return;
                }
            }
        }
        // No extends clause: an empty list after the name, or after the closing '>' of the type parameters.
        int index = 0;
        String name = element.getName();
        for (int i = 0; i < kids.size(); i++) {
            TreeElement kid = kids.get(i);
            if (!(kid instanceof LeafElement)) {
                continue;
            }
            LeafElement leaf = (LeafElement) kid;
            String leafText = leaf.text;
            int at = tree.getTypeParameters().isEmpty() ? indexOfWord(leafText, name) : leafText.indexOf('>');
            if (at >= 0 && (tree.getTypeParameters().isEmpty() || i > 0)) {
                int split = tree.getTypeParameters().isEmpty() ? at + name.length() : at + 1;
                leaf.text = leafText.substring(0, split);
                element.insertChild(i + 1, new LeafElement(leafText.substring(split)));
                index = i + 1;
                break;
            }
        }
        ReferenceListImpl list = new ReferenceListImpl(keyword);
        element.insertChild(index, list);
        element.extendsList = list;
    }

    private static int indexOfWord(String text, String word) {
        int at = text.indexOf(word);
        while (at >= 0) {
            boolean startOk = at == 0 || !Character.isJavaIdentifierPart(text.charAt(at - 1));
            int end = at + word.length();
            boolean endOk = end >= text.length() || !Character.isJavaIdentifierPart(text.charAt(end));
            if (startOk && endOk) {
                return at;
            }
            at = text.indexOf(word, at + 1);
        }
        return -1;
    }

    /**
     * Splits out the class body's '{' and the final '}' as leaves of their own.
     */
    private void markBraces(ClassImpl element, ClassTree tree) {
        List<TreeElement> kids = element.children;
        int firstMember = kids.size();
        for (Tree member : tree.getMembers()) {
            int i = kids.indexOf(built.get(member));
            if (i >= 0 && i < firstMember) {
                firstMember = i;
            }
        }
        for (int i = firstMember - 1; i >= 0; i--) {
            if (kids.get(i) instanceof LeafElement) {
                LeafElement leaf = (LeafElement) kids.get(i);
                int brace = leaf.text.indexOf('{');
                if (brace >= 0) {
                    element.lBrace = splitOut(element, i, brace);
                    break;
                }
            }
        }
        TreeElement last = kids.get(kids.size() - 1);
        if (last instanceof LeafElement) {
            LeafElement leaf = (LeafElement) last;
            int brace = leaf.text.lastIndexOf('}');
            if (brace >= 0) {
                element.rBrace = splitOut(element, kids.size() - 1, brace);
            }
        }
    }

    /**
     * Replaces the leaf at {@code index} by up to three leaves so that the one character at
     * {@code at} stands alone; returns that leaf.
     */
    private static LeafElement splitOut(CompositeElement element, int index, int at) {
        LeafElement leaf = (LeafElement) element.children.get(index);
        String leafText = leaf.text;
        LeafElement single = new LeafElement(leafText.substring(at, at + 1));
        element.children.remove(index);
        leaf.parent = null;
        int insert = index;
        if (at > 0) {
            element.insertChild(insert++, new LeafElement(leafText.substring(0, at)));
        }
        element.insertChild(insert++, single);
        if (at + 1 < leafText.length()) {
            element.insertChild(insert, new LeafElement(leafText.substring(at + 1)));
        }
        return single;
    }

    /**
     * Puts the import statements (with the text between them) in an import list; a file without
     * imports gets an empty one after the package statement.
     */
    private void groupImports(JavaFileImpl file) {
        List<TreeElement> kids = file.children;
        int first = -1;
        int last = -1;
        for (int i = 0; i < kids.size(); i++) {
            if (kids.get(i) instanceof ImportStatementImpl) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        ImportListImpl list = new ImportListImpl();
        if (first < 0) {
            int index = 0;
            for (int i = 0; i < kids.size(); i++) {
                if (kids.get(i) instanceof PackageStatementImpl) {
                    index = i + 1;
                }
            }
            file.insertChild(index, list);
            return;
        }
        for (int i = first; i <= last; i++) {
            TreeElement moved = kids.remove(first);
            list.addChild(moved);
        }
        file.insertChild(first, list);
    }

    /**
     * The simple names the code uses, outside the package and import statements.
     */
    static java.util.Set<String> usedNames(String text) {
        JavaParser parser = create(text, null);
        final java.util.Set<String> names = new java.util.HashSet<>();
        new TreeScanner<Void, Void>() {
            @Override
            public Void visitImport(ImportTree node, Void p) {
                return null;
            }

            @Override
            public Void visitPackage(PackageTree node, Void p) {
                return null;
            }

            @Override
            public Void visitIdentifier(com.sun.source.tree.IdentifierTree node, Void p) {
                names.add(node.getName().toString());
                return null;
            }
        }.scan(parser.unit, null);
        return names;
    }
}
