package demo;

import com.vaadin.ui.CustomComponent;

/** A component of a project's own (a package outside Vaadin's), for the tests. */
public class Gauge extends CustomComponent {
}
