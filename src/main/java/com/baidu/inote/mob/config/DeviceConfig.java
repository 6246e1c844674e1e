/*
 * Serializable bean that describes the client build and the device it runs on: version data,
 * hardware and display traits, and device, SIM and user identifiers. Setters fill it in, and
 * RequestParams.buildClientParams reads it. Most identifiers and display traits go into the
 * encrypted clientparams value. The version fields become plain request parameters. toString lists
 * every field.
 */
package com.baidu.inote.mob.config;

import java.io.Serializable;

/**
 * Device Configuration
 */

public class DeviceConfig implements Serializable {
    private int smt;
    /**
     * The client version name
     */
    private String version;
    private int versionCode;
    /**
     * Firmware version
     */
    private String firmware;
    /**
     * SDK version
     */
    private String sdkVersion;
    /**
     * Screen resolution
     */
    private String resolution;
    /**
     * Processor Architecture
     */
    private String abi;
    /**
     * Screen density
     */
    private String density;
    /**
     * Mobile model
     */
    private String model;
    /**
     * Device number
     */
    private String imei;
    /**
     * SIM card number
     */
    private String simId;
    /**
     * Mobile MAC address
     */
    private String mac;
    /**
     * User UUID
     */
    private String userUuid;
    /**
     * Mobile unique identification code
     */
    private String cuid;
    /**
     * Logged-in user id
     */
    private String userid;
    /**
     * Whether running on an emulator
     */
    private boolean emulator;
    /**
     * Boxed, so unlike the primitive flags it starts as null rather than false.
     */
    private Boolean miuiSystem;// Whether miui system (xiaomi)
    private String desKey;// DES key
    private int height;// screen height
    private int width;// screen width

    /**
     * Whether the device information is complete
     */
    private boolean infoComplete;

    /**
     * Sent unencrypted as clientvname by RequestParams.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sent as clientvcode after String.valueOf, so an unset code is sent as 0.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Sent unencrypted as systemversion.
     */
    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * Sent unencrypted as sdkversion.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Goes into the encrypted clientparams as resolution; density and abi likewise travel there
     * under their own names.
     */
    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getAbi() {
        return abi;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    /**
     * Goes into the encrypted clientparams as model.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Goes into the encrypted clientparams under the key device, not imei.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Goes into the encrypted clientparams under the key imsi.
     */
    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    /**
     * Goes into the encrypted clientparams as mac.
     */
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Goes into clientparams as useruuid; getOptionId returns this same field.
     */
    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    /**
     * Id of this install that marks the notes it changed (the user UUID)
     */
    public String getOptionId() {
        return userUuid;
    }

    /**
     * Goes into clientparams as userid.
     */
    public String getUserid() {
        return userid;
    }

    public void setDesKey(String desKey2) {
        this.desKey = desKey2;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    /**
     * Goes into clientparams as cuid.
     */
    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setInfoComplete(boolean infoComplete) {
        this.infoComplete = infoComplete;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, printing emulator and miuiSystem under the
        // labels isEmulator and isMiuiSystem.
        return "DeviceConfig{" +
                "smt=" + smt +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", firmware='" + firmware + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", resolution='" + resolution + '\'' +
                ", abi='" + abi + '\'' +
                ", density='" + density + '\'' +
                ", model='" + model + '\'' +
                ", imei='" + imei + '\'' +
                ", simId='" + simId + '\'' +
                ", mac='" + mac + '\'' +
                ", userUuid='" + userUuid + '\'' +
                ", cuid='" + cuid + '\'' +
                ", userid='" + userid + '\'' +
                ", isEmulator=" + emulator +
                ", isMiuiSystem=" + miuiSystem +
                ", desKey='" + desKey + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", infoComplete=" + infoComplete +
                '}';
    }
}
