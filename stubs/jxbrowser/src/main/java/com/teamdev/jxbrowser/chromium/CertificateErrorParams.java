// Stand-in for JxBrowser: a certificate error of an https page.
package com.teamdev.jxbrowser.chromium;

public class CertificateErrorParams {
}
