// Stand-in for the IntelliJ Platform: where a search looks.
package com.intellij.psi.search;

public abstract class SearchScope {
}
