package com.hc.dt5x.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helper for WiFiService: joins the device access point and restores the previous network.
 */
public class WiFiUtils {
    private WifiManager mWifiManager;

    public WiFiUtils(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Network id of the current Wi-Fi connection, -1 when there is none.
     */
    public int getNetworkId() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo.getNetworkId();
    }

    /**
     * 1 = connected to the network named ssid, 0 = no Wi-Fi connection, -1 = connected to another
     * network.
     */
    public int IsWifiConnectNameOK(String ssid) {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo.getNetworkId() == -1) {
            return 0;
        }
        // WifiInfo puts quotes around SSIDs that are valid UTF-8 text.
        String strSSID = wifiInfo.getSSID();
        if (strSSID.length() > 1 && strSSID.startsWith("\"") && strSSID.endsWith("\"")) {
            strSSID = strSSID.substring(1, strSSID.length() - 1);
        }
        if (strSSID.equals(ssid)) {
            return 1;
        }
        return -1;
    }

    public void disConnectionWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    public void disCurConnectWifi() {
        mWifiManager.disconnect();
    }

    /**
     * Switches Wi-Fi on when needed and connects to ssid, adding a configuration when none exists.
     * type 3 is WPA/WPA2-PSK; any other type adds an open network. Returns false when the network
     * could not be added or enabled.
     */
    public boolean connect(String ssid, String password, int type) {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        int netId;
        WifiConfiguration config = findConfiguration(ssid);
        if (config != null) {
            netId = config.networkId;
        } else {
            config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (type == 3) {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            netId = mWifiManager.addNetwork(config);
        }
        if (netId == -1) {
            return false;
        }
        return mWifiManager.enableNetwork(netId, true);
    }

    public void closeWifi() {
        mWifiManager.setWifiEnabled(false);
    }

    public void ConnectWifibyID(int netId) {
        mWifiManager.enableNetwork(netId, true);
    }

    private WifiConfiguration findConfiguration(String ssid) {
        // Null while Wi-Fi is still switching on.
        List<WifiConfiguration> listConfig = mWifiManager.getConfiguredNetworks();
        if (listConfig == null) {
            return null;
        }
        String strSSID = "\"" + ssid + "\"";
        for (WifiConfiguration config : listConfig) {
            if (strSSID.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }
}
