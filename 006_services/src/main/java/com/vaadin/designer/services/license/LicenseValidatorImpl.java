package com.vaadin.designer.services.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

class LicenseValidatorImpl implements LicenseValidator {

    private static final Logger LOGGER = Logger.getLogger(LicenseValidatorImpl.class.getName());

    /**
     * Access to server providing info on a license.<br>
     * Set implementation here
     */
    private final LicenseServer licenseServer;

    /**
     * C'tor
     */
    public LicenseValidatorImpl() {
        this(new VaadinLicenseServerImpl());
    }

    LicenseValidatorImpl(LicenseServer licenseServer) {
        this.licenseServer = licenseServer;
    }

    /**
     * Checked in order: dotted name in the home directory, plain name there, then both on the
     * classpath. Classpath lookups may be null; the caller skips those.
     */
    private static URL[] getPossibleLicenseKeyFiles(String licenseName, LicenseProductInfo licenseProductInfo) throws LicenseKeyNotFoundException {
        String dotLicenseName = "." + licenseName;

        final String userHome =  System.getProperty("user.home");
        try {
            return new URL[] {
                    new File(userHome, dotLicenseName).toURI().toURL(),
                    new File(userHome, licenseName).toURI().toURL(),
                    URL.class.getResource("/"+dotLicenseName),
                    URL.class.getResource("/"+licenseName)
            };
        } catch (MalformedURLException e) {
            throw new LicenseKeyNotFoundException("Unable to read license file", licenseProductInfo);
        }

    }

    /**
     * The checks run in order: invalid info, then expiry, then evaluation. An expired evaluation
     * license therefore yields EXPIRED.
     */
    private static LicenseState toLicenseState(LicenseQueryResult result, String productName, String productKey,
                                               int majorVersion) {
        if (result == null || !result.isValidInfo(productName, majorVersion, productKey)) {
        	return LicenseState.INVALID;
        }

        if (result.isLicenseExpired()) {
        	return LicenseState.EXPIRED;
        }
        if (result.isEvaluationLicense()) {
        	return LicenseState.EVALUATION;
        }

        return LicenseState.LICENSED;
    }

    /**
     * For example, "vaadin-designer" with major 4 gives "vaadin-designer|4".
     */
    private static String toCacheKey(String productName, int majorVersion) {
        return productName + "|" + majorVersion;
    }

    /**
     * Compute the name of the license file from the product name.
     *
     * @param productName
     *            the product name
     * @return a well formatted file name
     */
    private static String computeLicenseName(String productName) {
        // For example, "vaadin-designer" gives "vaadin.designer.developer.license", which is also
        // the system property name.
        return productName.replaceAll("-", ".") + ".developer.license";
    }

    /**
     * Only the first line is used. An empty or unreadable source gives null, so the next candidate
     * is tried.
     */
    private static String readKeyFromFile(URL url) {
        try {
            List<String> lines = IOUtils.readLines(url.openStream(), StandardCharsets.UTF_8);
            return lines.isEmpty() ? null : lines.get(0).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Extract the major number from the provided version.<br/>
     * E.g. '4.16.M2' returns 4 ; '4.16.20180404.105241-Dev7' returns 4.
     *
     * @param productVersion
     *            a version
     * @return the major number
     */
    private static int computeMajorVersion(String productVersion) {
        // Everything from the first run of non-digits onward is dropped: "4.16.M2" gives 4. Null
        // or empty gives 0. A version starting with a non-digit leaves an empty string, and
        // parseInt throws NumberFormatException.
        return productVersion == null || productVersion.isEmpty() ? 0 : Integer
                .parseInt(productVersion.replaceFirst("[^\\d]+.*" + "$", ""));
    }

    private static String productCacheKey(LicenseProductInfo info) {
        String productName = info.getProductName();
        int majorVersion = computeMajorVersion(info.getProductVersion());
        return toCacheKey(productName, majorVersion);
    }

    /**
     * Returns the cached LicenseInfo.
     *
     * @param key
     *        the key on which the check is cached
     * @return the cached license info or null if none.
     */
    private static LicenseQueryResult getCachedLicenseInfo(String key) {
        String json = Cache.get(key);
        if (!StringUtils.isEmpty(json)) {
            return parseJson(json);
        }
        return null;
    }

    /**
     * Deletes caches for the given productName and majorVersion.
     */
    static void deleteCache(LicenseProductInfo info) {
        deleteCache(productCacheKey(info));
    }

    private static void deleteCache(String key) {
        Cache.remove(key);
    }

    /**
     * Cache the given LicenseInfo on the given key.
     *
     * @param key
     *        the cache identifier to store LicenseInfo
     * @param info
     *        the LicenseInfo to cache
     */
    private static void cacheLicenseInfo(String key, LicenseQueryResult info) {
        // The message is removed from the passed result itself, not a copy. The entry expires
        // after one day (86,400,000 ms).
        if (info == null) {
            return;
        }
        // do not cache messages
        info.setMessage(null);
        Cache.put(key, toJson(info), TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Convert given license info into a json string.
     *
     * @param info
     *        the info to convert
     * @return the conversion result
     */
    private static String toJson(LicenseQueryResult info) {
        if (info == null) {
            return null;
        }
        return createGson().toJson(info);
    }

    /**
     * Convert given json string to a LicenseInfo.
     *
     * @param json
     *        the json string to parse
     * @return the parsing result
     */
    private static LicenseQueryResult parseJson(String json) {
        if (json == null) {
            return null;
        }
        return createGson().fromJson(json, LicenseQueryResult.class);
    }

    /**
     * Dates are written and read as epoch milliseconds. A non-numeric date value fails in
     * getAsLong().
     */
    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                    throws JsonParseException {
                return (json == null ? null : new Date(json.getAsLong()));
            }
        });
        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                return (src == null ? null : new JsonPrimitive(src.getTime()));
            }
        });
        return gsonBuilder.create();
    }

    /**
     * Obtains the developer license key. The key might not be a product license that authorizes for use, it might just
     * contain developer information.<br>
     *
     * @return the license key
     * @throws LicenseKeyNotFoundException
     *             when no license key is found
     */
    @Override
    public String getDeveloperLicenseKey(LicenseProductInfo licenseProductInfo) throws LicenseKeyNotFoundException {
        String licenseName = computeLicenseName(licenseProductInfo.getProductName());
        // A non-empty system property with the license name overrides every file.
        String key = System.getProperty(licenseName);
        if (!StringUtils.isEmpty(key)) {
            return key;
        }
        URL[] possibleLicenseFiles = getPossibleLicenseKeyFiles(licenseName, licenseProductInfo);
        for (URL url : possibleLicenseFiles) {
            if (url != null) {
                key = readKeyFromFile(url);
                if (!StringUtils.isEmpty(key)) {
                    return key;
                }
            }
        }
        throw new LicenseKeyNotFoundException(licenseProductInfo);
    }

    /**
     * Validates the product name with version against the license key.<br>
     * Uses and updates LicenseInfo cache.<br>
     *
     * @param licenseKey
     *            a license key
     * @param licenseProductInfo
     *            POJO providing analytics, product name and version
     * @return the validation state of the product against the given key
     * @throws UnreachableLicenseServerException
     *             unable to reach the server
     */
    @Override
    public LicenseState validateProduct(String licenseKey, LicenseProductInfo licenseProductInfo, ProxyProvider proxyProvider)
            throws UnreachableLicenseServerException {
        // check local license key
        String productName = licenseProductInfo.getProductName();
        int majorVersion = computeMajorVersion(licenseProductInfo.getProductVersion());
        String cacheKey = productCacheKey(licenseProductInfo);
        LicenseQueryResult cashedQueryResult = getCachedLicenseInfo(cacheKey);

        // use cached result if available
        LicenseState license = toLicenseState(cashedQueryResult,productName, licenseKey, majorVersion);
        // The cached result is rechecked against the current key, so a changed key misses the
        // cache. Any other outcome drops the entry and asks the server.
        if (license ==  LicenseState.LICENSED || license==  LicenseState.EVALUATION) {
            return license;
        } else {
            deleteCache(toCacheKey(productName, majorVersion));
            return getLicenseStateFromServer(licenseKey, licenseProductInfo, proxyProvider, productName, majorVersion,
                    cacheKey);
        }
    }

    private LicenseState getLicenseStateFromServer(String licenseKey, LicenseProductInfo licenseProductInfo,
                                         ProxyProvider proxyProvider, String productName, int majorVersion, String cacheKey)
            throws UnreachableLicenseServerException {
        LicenseQueryResult queryResult = askLicenseServer(licenseProductInfo, licenseKey, proxyProvider);
        LicenseState license = toLicenseState(queryResult, productName, licenseKey, majorVersion);
        // Only LICENSED and EVALUATION are cached, so INVALID or EXPIRED results are re-queried
        // every time.
        if (license == LicenseState.LICENSED || license == LicenseState.EVALUATION) {
            cacheLicenseInfo(cacheKey, queryResult);
        }
        return license;
    }

    /**
     * Gets license info from Vaadin license server.
     *
     * @param cvalCheckProduct
     *            the product
     * @param productKey
     *            the key to the product
     * @return check result
     * @throws UnreachableLicenseServerException
     *             iff unable to query server
     */
    private LicenseQueryResult askLicenseServer(LicenseProductInfo cvalCheckProduct, String productKey,
            ProxyProvider proxyProvider) throws UnreachableLicenseServerException {
        try {
            // For example: "Cval vaadin-designer-4.16.M2 KEY", followed by the analytics payload
            // if it is non-empty.
            StringBuilder ua = new StringBuilder();
            ua.append("Cval").append(' ').append(cvalCheckProduct.getProductName())
                    .append('-').append(cvalCheckProduct.getProductVersion());
            ua.append(' ').append(productKey);
            String analytics = cvalCheckProduct.getAnalytics();
            if (!StringUtils.isEmpty(analytics)) {
                ua.append(' ').append(analytics);
            }
            // The 10000 ms limit applies to connect and to read separately.
            String jsonResult = licenseServer.queryServer(productKey, 10000, ua.toString(), proxyProvider);
            return parseJson(jsonResult);
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.WARNING, "License not found", e);
            return null;
        } catch (IOException e) {
            throw new UnreachableLicenseServerException(cvalCheckProduct.getProductName(), e);
        }
    }
}
