/*
 * Makes sure the bootstrap page's head starts with an X-UA-Compatible meta tag set to IE=edge.
 * When the first head child does not already fit, every X-UA-Compatible meta is removed and a
 * single new one is put in front of the rest of the head. Bootstrap fragments are left untouched.
 */
package com.vaadin.designer.server;

import com.vaadin.server.BootstrapFragmentResponse;
import com.vaadin.server.BootstrapListener;
import com.vaadin.server.BootstrapPageResponse;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class IEMetaTagBootstrapListener implements BootstrapListener {

    @Override
    public void modifyBootstrapPage(BootstrapPageResponse response) {
        Element head = response.getDocument().head();
        if (needToModifyHead(head)) {
            removeUaMetas(head);
            addIeEdgeUaMeta(head);
        }
    }

    @Override
    public void modifyBootstrapFragment(BootstrapFragmentResponse response) {
        // no modifications needed
    }

    /**
     * True when the head is empty, its first child is not a meta, or that meta has no
     * X-UA-Compatible attribute containing "IE=edge".
     */
    private boolean needToModifyHead(Element head) {
        Elements headChildren = head.children();
        if (headChildren.size() == 0) {
            return true;
        }
        Element first = headChildren.get(0);
        return !"meta".equals(first.tagName())
                || !first.hasAttr("X-UA-Compatible")
                || !first.attr("X-UA-Compatible").contains("IE=edge");
    }

    /**
     * Rebuilds the head as an HTML string with the meta in front; head.html(String) then parses it
     * back into the head.
     */
    private void addIeEdgeUaMeta(Element head) {
        String headContent = head.html();
        StringBuilder newHeadContent = new StringBuilder();

        newHeadContent.append(
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n");
        newHeadContent.append(headContent);
        head.html(newHeadContent.toString());
    }

    /**
     * Removes every meta whose http-equiv is X-UA-Compatible, so the tag added afterwards is the
     * only one left.
     */
    private void removeUaMetas(Element head) {
        Elements metas = head.select("meta[http-equiv=X-UA-Compatible]");
        for (Element meta : metas) {
            meta.remove();
        }
    }

}
