/*
 * One licence: who issued it, until when it holds (epoch ms), which set group it opens
 * (licenseTypes, the group being the last dot-separated part, e.g. "ch.car.B") and, for a refused
 * code, the server's error code. It is the licence server's answer and the form in which
 * Settings stores licences, both as a small JSON object:
 * {"issuer":"...","issuerIcon":"http://...","validUntil":1767225600000,"licenseTypes":"ch.car.B",
 *  "token":"...","errorcode":100}; every key is optional.
 */
package ch.swift.engine.model.licence;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceContainer {

    private static final String KEY_ISSUER = "issuer";
    private static final String KEY_ISSUER_ICON = "issuerIcon";
    private static final String KEY_VALID_UNTIL = "validUntil";
    private static final String KEY_LICENSE_TYPES = "licenseTypes";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ERRORCODE = "errorcode";

    private String issuer;
    private String issuerIcon;
    private long validUntil;
    private String licenseTypes;
    private String token;
    private Integer errorcode;

    public LicenceContainer(String issuer, long validUntil, String licenseTypes, String token) {
        this.issuer = issuer;
        this.validUntil = validUntil;
        this.licenseTypes = licenseTypes;
        this.token = token;
    }

    private LicenceContainer() {
    }

    public String getIssuer() {
        return issuer;
    }

    public String getIssuerIcon() {
        return issuerIcon;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public String getLicenseTypes() {
        return licenseTypes;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    /**
     * The set group the licence opens: the last dot-separated part of licenseTypes.
     */
    public String getGroup() {
        if (licenseTypes == null) return null;
        String[] split = licenseTypes.split("\\.");
        return split.length > 0 ? split[split.length - 1] : licenseTypes;
    }

    /**
     * True while no error came with it and its end lies in the future.
     */
    public boolean isValid() {
        return errorcode == null && validUntil > System.currentTimeMillis();
    }

    /**
     * Reads a container from JSON; throws JSONException for text that is no JSON object.
     */
    public static LicenceContainer fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LicenceContainer container = new LicenceContainer();
        container.issuer = object.isNull(KEY_ISSUER) ? null : object.getString(KEY_ISSUER);
        container.issuerIcon = object.isNull(KEY_ISSUER_ICON) ? null : object.getString(KEY_ISSUER_ICON);
        container.validUntil = object.optLong(KEY_VALID_UNTIL, 0);
        container.licenseTypes = object.isNull(KEY_LICENSE_TYPES) ? null : object.getString(KEY_LICENSE_TYPES);
        container.token = object.isNull(KEY_TOKEN) ? null : object.getString(KEY_TOKEN);
        container.errorcode = object.isNull(KEY_ERRORCODE) ? null : object.getInt(KEY_ERRORCODE);
        return container;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_ISSUER, issuer);
        object.put(KEY_ISSUER_ICON, issuerIcon);
        object.put(KEY_VALID_UNTIL, validUntil);
        object.put(KEY_LICENSE_TYPES, licenseTypes);
        object.put(KEY_TOKEN, token);
        object.put(KEY_ERRORCODE, errorcode);
        return object;
    }

    @Override
    public String toString() {
        return "LicenceContainer{" +
                "issuer='" + issuer + '\'' +
                ", validUntil=" + validUntil +
                ", licenseTypes='" + licenseTypes + '\'' +
                ", errorcode=" + errorcode +
                '}';
    }
}
