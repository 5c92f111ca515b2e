package com.lordatra.smi;

import com.lordatra.smi.loader.AdController;

public class Settings2 {
    private NetworkMode networkMode;
    private ProxyMode proxyMode;
    private String host;
    private String networkOperator;
    private String simOperator;
    private String subscriberId;
    private String deviceId;

    private Object extra;

    /**
     * Strings start empty rather than null, and both modes start at DEFAULT.
     */
    public Settings2() {
        host = "";
        networkMode = NetworkMode.DEFAULT;
        proxyMode = ProxyMode.DEFAULT;
        networkOperator = "";
        simOperator = "";
        subscriberId = "";
        deviceId = "";
        extra = null;

    }

    /**
     * Copies the current values from the given AdController. Raw mode values go through fromValue,
     * and extra stays null.
     */
    public Settings2(AdController adPolicy) {
        this.extra = null;
        this.host = adPolicy.getHost();
        this.networkMode = NetworkMode.fromValue(adPolicy.getNetworkMode());
        this.proxyMode = ProxyMode.fromValue(adPolicy.getProxyMode());
        this.networkOperator = adPolicy.getNetworkOperator();
        this.simOperator = adPolicy.getSimOperator();
        this.subscriberId = adPolicy.getSubscriberId();
        this.deviceId = adPolicy.getDeviceId();
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Only the proxy mode, network mode and host can change after construction.
     */
    public void setProxyMode(ProxyMode proxyMode) {
        this.proxyMode = proxyMode;
    }

    public void setNetworkMode(NetworkMode networkMode) {
        this.networkMode = networkMode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public NetworkMode getNetworkMode() {
        return this.networkMode;
    }
}
