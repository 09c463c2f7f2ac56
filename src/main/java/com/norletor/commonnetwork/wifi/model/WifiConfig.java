/*
 * Holds a saved network's configuration in the same prefixed key-value store that ExtendedOption
 * manages, with typed objects split out for the enterprise, proxy and IP settings. The
 * store-taking constructor separates those three sub-stores, and serialize writes each back under
 * the same prefix, so the prefixes in both places must stay in step. Setters write single fields
 * or set bits in the allowed-* fields, and the getters supply defaults that AccessPointInfo relies
 * on.
 */
package com.norletor.commonnetwork.wifi.model;

import android.util.Log;

import com.norletor.settingsprovider.ExtendedOption;
import com.norletor.settingsprovider.network.EnterpriseConfigInfo;
import com.norletor.settingsprovider.network.InetAddrSettings;
import com.norletor.settingsprovider.network.ProxySettings;

import java.util.Map;

public class WifiConfig extends ExtendedOption {
    private static final String TAG = "WifiConfig";
    public boolean shared;
    public EnterpriseConfigInfo enterpriseConfig;
    private ProxySettings proxySettings;
    private InetAddrSettings ipConfig;

    public boolean hasNoInternetAccess() {
        return false;
    }

    public boolean isNetworkPermanentlyDisabled() {
        return false;
    }

    public boolean isPasspoint() {
        return false;
    }

    public WifiConfig(String prefix, Map<String, Object> store) {
        super(prefix, store);
        // Only field names are logged; the values may hold keys and passwords
        Log.d(TAG, "Fields: " + (store != null ? store.keySet() : null));
        Map<String, Object> entStore = separateFields("enterpriseConfig");
        // The EnterpriseConfigInfo gets its own prefix "eci", while its fields sit under
        // "enterpriseConfig" in this store; serialize uses that same outer prefix to write them
        // back.
        this.enterpriseConfig = new EnterpriseConfigInfo("eci", entStore);
        Map<String, Object> proxyStore = separateFields(ProxySettings.FIELD_PREFIX_ID);
        this.proxySettings = ProxySettings.createFromFields(proxyStore);
        Map<String, Object> ipConfigStore = separateFields(InetAddrSettings.IPCONFIG_FIELD_ID);
        this.ipConfig = InetAddrSettings.createFromFields(ipConfigStore);
    }

    /**
     * Leaves enterpriseConfig, proxySettings and ipConfig null until they are set.
     */
    public WifiConfig() {
    }

    public ProxySettings getProxySettings() {
        return this.proxySettings;
    }

    public void setProxySettings(ProxySettings settings) {
        this.proxySettings = settings;
    }

    public InetAddrSettings getIpConfiguration() {
        return this.ipConfig;
    }

    public void setIpConfiguration(InetAddrSettings config) {
        this.ipConfig = config;
    }

    @Override // com.norletor.settingsprovider.ExtendedOption
    public Map<String, Object> serialize() {
        // The base fields are written first, and the prefixed sub-settings are then merged into
        // the same map.
        Map<String, Object> store = super.serialize();
        serializeWithPrefix(this.enterpriseConfig, "enterpriseConfig", store);
        if (proxySettings != null) {
            serializeWithPrefix(proxySettings, ProxySettings.FIELD_PREFIX_ID, store);
        }
        if (ipConfig != null) {
            serializeWithPrefix(ipConfig, InetAddrSettings.IPCONFIG_FIELD_ID, store);
        }
        return store;
    }

    public void setSSID(String SSID) {
        setString("ssid", SSID);
    }

    public void setHiddenSSID(boolean hidden) {
        setBoolean("hiddenSSID", hidden);
    }

    public void setPreSharedKey(String pwd) {
        setStringIfNotBlank("preSharedKey", pwd);
    }

    public void setWepKeys(int index, String wepKey) {
        setStringArray("wepKeys", index, wepKey);
    }

    /**
     * Every bit setter passes true, so bits can be added through this class but not cleared.
     */
    public void setAllowedProtocolsBit(int bit) {
        setBit("allowedProtocols", bit, true);
    }

    public void setAllowedKeyManagementBit(int bit) {
        setBit("allowedKeyManagement", bit, true);
    }

    public void setAllowedGroupCiphersBit(int bit) {
        setBit("allowedGroupCiphers", bit, true);
    }

    public void setAllowedAuthAlgorithmsBit(int bit) {
        setBit("allowedAuthAlgorithms", bit, true);
    }

    public void setAllowedPairwiseCiphersBit(int bit) {
        setBit("allowedPairwiseCiphers", bit, true);
    }

    public void setAllowedGroupManagementCiphersBit(int bit) {
        setBit("allowedGroupMgtCiphers", bit, true);
    }

    public void setRequirePmf(boolean requiredPmf) {
        setBoolean("allowedRequirePmf", requiredPmf);
    }

    public void setNetworkID(int networkID) {
        setInteger("networkID", networkID);
    }

    /**
     * A missing networkID gives -1, the same value AccessPointInfo.networkId() returns when it has
     * no config.
     */
    public int getNetworkID() {
        return getInteger("networkID", -1);
    }

    /**
     * The default of 2 means a config without a status field never matches the status 1 check in
     * AccessPointInfo's summary.
     */
    public int getStatus() {
        return getInteger("status", 2);
    }

    /**
     * Zero, the default, stands for no disable reason and keeps the disabled-reason texts from
     * being chosen.
     */
    public int getNetworkSelectionDisableReason() {
        return getInteger("disableReason", 0);
    }
}
