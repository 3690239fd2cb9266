// Stand-in for JxBrowser: a certificate error of an https page.
package com.teamdev.jxbrowser.chromium;

public class CertificateErrorParams {
    private final String url;

    public CertificateErrorParams(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
