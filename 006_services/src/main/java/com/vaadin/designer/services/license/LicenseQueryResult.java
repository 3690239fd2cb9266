/*
 * Mirrors the license server's JSON reply and the locally cached copy of it, both read and written
 * by Gson. The validator applies isValidInfo first, then isLicenseExpired, then
 * isEvaluationLicense, to choose between INVALID, EXPIRED, EVALUATION and LICENSED.
 */
package com.vaadin.designer.services.license;

import java.util.Date;
import java.util.Objects;

/**
 * The result of a JSON query done when validating a license.
 *
 */
class LicenseQueryResult {

    /**
     * Object used as part of the validation JSON response.
     *
     */
    static class Product {
        private String name;
        private Integer version;

        public String getName() {
            return name;
        }

        public Integer getVersion() {
            return version;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }
    }

    private Product product;

    private Boolean expired;
    /**
     * Expiry instant, kept as a private copy both on set and on get; Gson in the validator writes
     * it as epoch milliseconds.
     */
    private Date expiredEpoch;

    private String licensee;
    private String licenseKey;
    private String message;
    private String type;

    /**
     * Validates this license.
     *
     * @return whether the license is expired or not
     */
    public boolean isLicenseExpired() {
        // Either signal is enough to mark the license expired; when both the flag and the epoch
        // are null, the license counts as not expired.
        return (getExpired() != null && getExpired().booleanValue()) ||
               (getExpiredEpoch() != null && getExpiredEpoch().before(new Date()));
    }

    /**
     * Returns whether this license is an evaluation-license.
     *
     * @return {@code true} if it is eval
     */
    public boolean isEvaluationLicense() {
        // A null type is not an evaluation license, because the comparison starts from the
        // literal.
        return "evaluation".equals(getType());
    }

    /**
     * Product, key and name must all match. A licensed version covers the running major version
     * and every lower one: licensed 5 with running 4 passes, licensed 4 with running 5 fails. A
     * null version passes any major version.
     */
    public boolean isValidInfo(String name, int majorVersion, String key) {
        Product product = getProduct();
        if (product == null) {
            return false;
        }
        if (!Objects.equals(getLicenseKey(), key)) {
            return false;
        }
        if (!Objects.equals(product.getName(), name)) {
            return false;
        }
        Integer version = product.getVersion();
        return version == null || version.intValue() >= majorVersion;
    }

    public Boolean getExpired() {
        return expired;
    }

    public Date getExpiredEpoch() {
        return (Date) (expiredEpoch != null ? expiredEpoch.clone() : null);
    }

    public String getLicensee() {
        return licensee;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getMessage() {
        return message;
    }

    public Product getProduct() {
        return product;
    }

    public String getType() {
        return type;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public void setExpiredEpoch(Date expiredEpoch) {
        this.expiredEpoch = (Date) (expiredEpoch != null ? expiredEpoch.clone() : null);
    }

    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

}
