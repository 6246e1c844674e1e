/*
 * Holds device and client-app facts that StatManager.collectDeviceInfo fills during init.
 * StatManager hands the object out through getDeviceParam, and StatUtil.buildBaseParams formats it
 * for the debug log.
 */
package com.dorvevo.statistics.model;

/**
 * 设备基本信息
 */
public class DeviceParam {
    /**
     * 客户端应用包名
     */
    private String clientPackageName;

    /**
     * 客户端应用版本编号
     */
    private int clientVersionCode;

    /**
     * 客户端应用版本名称
     */
    private String clientVersionName;

    /**
     * 手机IMEI
     */
    private String imei;

    /**
     * 设备CUID
     */
    private String cuid;

    /**
     * 系统版本名称
     */
    private String systemVersionName;

    /**
     * 手机型号
     */
    private String model;

    public int getClientVersionCode() {
        return clientVersionCode;
    }

    /**
     * Set from PackageInfo.versionCode, or to 0 when getPackageInfo returns null.
     */
    public void setClientVersionCode(int clientVersionCode) {
        this.clientVersionCode = clientVersionCode;
    }

    /**
     * Set from PackageInfo.versionName; the fallback text is stored only when getPackageInfo
     * returns null.
     */
    public void setClientVersionName(String clientVersionName) {
        this.clientVersionName = clientVersionName;
    }

    public String getClientVersionName() {
        return clientVersionName;
    }

    public void setClientPackageName(String clientPackageName) {
        this.clientPackageName = clientPackageName;
    }

    public String getClientPackageName() {
        return clientPackageName;
    }

    /**
     * Holds the telephony device id, or the subscriber id when the device id is empty. It stays
     * null without READ_PHONE_STATE, or when init fails before this step.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Taken from preferences, or generated and stored on the first run; null when generation
     * fails.
     */
    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCuid() {
        return cuid;
    }

    /**
     * Set from Build.VERSION.RELEASE, while model comes from Build.MODEL.
     */
    public void setSystemVersionName(String systemVersionName) {
        this.systemVersionName = systemVersionName;
    }

    public String getSystemVersionName() {
        return systemVersionName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    /**
     * The output includes imei and cuid, so it carries device identifiers wherever it is logged.
     */
    @Override
    public String toString() {
        return "DeviceParam{" +
                "clientPackageName='" + clientPackageName + '\'' +
                ", clientVersionCode=" + clientVersionCode +
                ", clientVersionName='" + clientVersionName + '\'' +
                ", imei='" + imei + '\'' +
                ", cuid='" + cuid + '\'' +
                ", systemVersionName='" + systemVersionName + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
