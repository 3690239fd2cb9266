// Stand-in for the IntelliJ Platform: the side of the window a tool window stands on (the plug-in's stand on the right).
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
    /**
     * Only RIGHT exists here; the platform also has LEFT, TOP and BOTTOM.
     */
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor();

    private ToolWindowAnchor() {
    }
}
