package com.vaadin.designer.server;

import com.vaadin.server.BootstrapFragmentResponse;
import com.vaadin.server.BootstrapListener;
import com.vaadin.server.BootstrapPageResponse;

public class DesignerElementIdBootstrapListener implements BootstrapListener {
    
    @Override
    public void modifyBootstrapFragment(BootstrapFragmentResponse response) {
    }

    @Override
    public void modifyBootstrapPage(BootstrapPageResponse response) {
        // Gives the page body an id so the designer can be identified on the
        // client side.
        response.getDocument().body().attr("id", "vaadindesigner");
    }

}
