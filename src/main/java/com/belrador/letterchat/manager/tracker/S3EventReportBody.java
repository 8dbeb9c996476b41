/*
 * Carries one device report as a plain bean. fastjson serializes its fields under the short names
 * given in each @JSONField, such as "cl" for language and "cn" for channel.
 * EventUtils.createReportBody fills it in a single pass, and the getters and setters only read and
 * write fields. equals compares every field, so two bodies match only when all device facts and
 * the timestamp agree.
 */
package com.belrador.letterchat.manager.tracker;

import com.alibaba.fastjson.annotation.JSONField;

public class S3EventReportBody {

    /**
     * Starts at "2.1" on every new body, and createReportBody never changes it.
     */
    @JSONField(name = "protocol_version")
    private String protocolVersion = "2.1";

    /**
     * Milliseconds since the epoch, taken when createReportBody builds the body.
     */
    @JSONField(name = "timestamp")
    private long timestamp;
    @JSONField(name = "android_id")
    private String androidId;
    /**
     * Filled from the common settings' device id, not from an account.
     */
    @JSONField(name = "user_id")
    private String userId;
    @JSONField(name = "uuid")
    private String uuid; // UUID=IMEI
    /**
     * The Java name and the JSON name differ here, so look for "model" when reading the serialized
     * form.
     */
    @JSONField(name = "model")
    private String id; // 其中modle指的是 Build.MODEL
    @JSONField(name = "brand")
    private String brand;
    /**
     * Total device RAM in bytes, from ActivityManager.MemoryInfo.totalMem.
     */
    @JSONField(name = "ram_size")
    private long ramSize;
    /**
     * Has no annotation, so it is written under the property name from its getter, "resolution",
     * as text such as "1080x1920".
     */
    private String resolution;
    /**
     * Milliseconds since the epoch of the first install, from PackageInfo.firstInstallTime.
     */
    @JSONField(name = "install_time")
    private long installTime;
    @JSONField(name = "ver")
    private String versionName;
    /**
     * ISO 639-1 标准语言代码
     */
    @JSONField(name = "cl")
    private String language;
    /**
     * MMCC就是移动国家码（MCC，Mobile Country Code），MNC就是移动网络号码（MNC，Mobile Network Code）
     */
    @JSONField(name = "mcc")
    private int mcc;
    /**
     * Both codes stay 0 when the operator string is missing, too short or not numeric, so 0 means
     * the value was not read.
     */
    @JSONField(name = "mnc")
    private int mnc;
    @JSONField(name = "country_code")
    private String countryCode;
    /**
     * Holds Build.VERSION.SDK_INT at report time.
     */
    @JSONField(name = "android_sdk")
    private int androidSDK;

    /**
     * The network type number from AppContext.networkState, the same value used as the label on
     * tracker events.
     */
    @JSONField(name = "network")
    private int  network;

    /**
     * 渠道id
     */
    @JSONField(name = "cn")
    private String channelId;

    /**
     * 推送授权结果
     */
    @JSONField(name = "push_permissions")
    boolean pushPermissions;


    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * createReportBody passes the telephony device id here, so uuid stays null when phone-state
     * permission is missing.
     */
    public void setUuid(String IMEI) {
        this.uuid = IMEI;
    }

    @Override
    public String toString() {
        // Only the three identity fields appear, joined by '|', and a missing one prints as
        // "null", for example "abc|dev1|null".
        return androidId + '|' + getUserId() + '|' + getUuid();
    }

    @Override public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain body, even with
        // identical fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        S3EventReportBody that = (S3EventReportBody) obj;
        // Primitives compare with ==, and each String is compared null-safely, so two null fields
        // count as equal.
        return  timestamp == that.timestamp &&
                ramSize == that.ramSize &&
                installTime == that.installTime &&
                mcc == that.mcc &&
                mnc == that.mnc &&
                androidSDK == that.androidSDK &&
                network == that.network &&
                pushPermissions == that.pushPermissions &&
                (protocolVersion != null ? protocolVersion.equals(that.protocolVersion) : that.protocolVersion == null) &&
                (androidId != null ? androidId.equals(that.androidId) : that.androidId == null)
                && (userId != null ? userId.equals(that.userId) : that.userId == null)
                && (uuid != null ? uuid.equals(that.uuid) : that.uuid == null)
                && (id != null ? id.equals(that.id) : that.id == null)
                && (brand != null ? brand.equals(that.brand) : that.brand == null)
                && (resolution != null ? resolution.equals(that.resolution) : that.resolution == null)
                && (versionName != null ? versionName.equals(that.versionName) : that.versionName == null)
                && (countryCode != null ? countryCode.equals(that.countryCode) : that.countryCode == null)
                && (channelId != null ? channelId.equals(that.channelId) : that.channelId == null)
                && (language != null ? language.equals(that.language) : that.language == null);

    }


    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRamSize() {
        return ramSize;
    }

    public void setRamSize(long ramSize) {
        this.ramSize = ramSize;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getAndroidSDK() {
        return androidSDK;
    }

    public void setAndroidSDK(int androidSDK) {
        this.androidSDK = androidSDK;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isPushPermissions() {
        return pushPermissions;
    }

    public void setPushPermissions(boolean pushPermissions) {
        this.pushPermissions = pushPermissions;
    }
}
