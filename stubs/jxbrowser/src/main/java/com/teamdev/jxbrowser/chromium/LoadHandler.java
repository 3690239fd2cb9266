// Stand-in for JxBrowser: decides on navigations; true cancels.
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
    boolean onLoad(LoadParams params);

    boolean onCertificateError(CertificateErrorParams params);
}
