// Stand-in for the IntelliJ Platform: builds the structure view of an editor.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
