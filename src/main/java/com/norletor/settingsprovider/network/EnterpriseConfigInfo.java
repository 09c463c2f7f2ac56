/*
 * Holds the authentication settings of an enterprise Wi-Fi network as keyed fields in the value
 * store inherited from ExtendedOption. Each getter reads back the key that its matching setter
 * writes, so the two key strings must stay identical for a value to round-trip. Missing integer
 * fields fall back to fixed defaults. The password has a setter here but no getter.
 */
package com.norletor.settingsprovider.network;

import com.norletor.settingsprovider.ExtendedOption;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.json.JSONArray;

/**
 * The EnterpriseConfigInfo holds the authentication information for the enterprise
 * types of Wi-Fi networks
 */
public class EnterpriseConfigInfo extends ExtendedOption {

    private static final String TAG = "EnterpriseConfigInfo";

    public EnterpriseConfigInfo() {}

    public String getAnonymousIdentity() {
        return getString("anonymousIdentity");
    }

    public String[] getCaCertificateAliases() {
        // The key is the singular "caCertificateAlias" even though it holds an array;
        // setCaCertificateAliases writes the same key.
        return getStringArray("caCertificateAlias");
    }

    public CharSequence getCaPath() {
        return getString("caPath");
    }

    public String getClientCertificateAlias() {
        return getString("clientCertAlias");
    }

    public String getDomainSuffixMatch() {
        return getString("domainSuffixMatch");
    }

    /**
     * Return the EAP Method used to specify how the EAP will authenticate users.
     *
     * @return the stored EAP method, or -1 if it has not been specified
     */
    public int getEapMethod() {
        return getInteger("eapMethod", -1);
    }

    public String getIdentity() {
        return getString("identity");
    }

    public int getPhase2Method() {
        // Returns 0 when no phase-2 method was stored, unlike getEapMethod, which returns -1.
        return getInteger("phase2Method", 0);
    }

    public void setAnonymousIdentity(String anonymousIdentity) {
        setStringIfNotBlank("anonymousIdentity",
                anonymousIdentity);
    }

    public void setCaCertificateAliases(String[] caCertificateAliases) {
        setStringArray("caCertificateAlias",
                caCertificateAliases);
    }

    public void setCaPath(String path) {
        setStringIfNotBlank("caPath", path);
    }

    /**
     * Stores only each certificate's subject name, as a JSON array string, so the certificate
     * itself cannot be rebuilt from this key. Null entries are skipped. If the argument is null or
     * every entry is null, nothing is written and any earlier value under the key stays.
     */
    protected void setCertificate(String key, X509Certificate... certificates) {

        if (certificates == null) {
            return;
        }

        JSONArray array = new JSONArray();
        for (X509Certificate certificate : certificates) {
            if (certificate != null) {
                array.put(certificate.getSubjectDN());
            }
        }
        if (array.length() == 0) {
            return;
        }
        setStringIfNotBlank(key, array.toString());
    }

    public void setClientCertificateAlias(String certAlias) {
        setStringIfNotBlank("clientCertAlias", certAlias);
    }

    public void setDomainSuffixMatch(String domainSuffixMatch) {
        setStringIfNotBlank("domainSuffixMatch",
                domainSuffixMatch);
    }

    public void setEapMethod(int eapMethod) {
        setInteger("eapMethod", eapMethod);
    }

    public void setIdentity(String identity) {
        setStringIfNotBlank("identity", identity);
    }

    public void setPassword(String password) {
        setStringIfNotBlank("password", password);
    }

    public void setPhase2Method(int phase2Method) {
        setInteger("phase2Method", phase2Method);
    }

    /**
     * Passes an existing field map and prefix to ExtendedOption, so stored values are read back
     * through the same keys.
     */
    public EnterpriseConfigInfo(String fieldPrefixId, Map<String, Object> fields) {
        super(fieldPrefixId, fields);
    }

    public EnterpriseConfigInfo(String fieldPrefixId) {
        super(fieldPrefixId);
    }

}
