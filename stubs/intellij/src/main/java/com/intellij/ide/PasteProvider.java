// Stand-in for the IntelliJ Platform: what the Paste action asks the data context for.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface PasteProvider {
    void performPaste(DataContext dataContext);

    boolean isPastePossible(DataContext dataContext);

    boolean isPasteEnabled(DataContext dataContext);
}
