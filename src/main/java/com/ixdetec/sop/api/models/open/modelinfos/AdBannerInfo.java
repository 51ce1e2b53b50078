/*
 * Turns one banner object of the open API into a model through fromJSON, which builds the listed
 * packages with EmoticonPackage.fromJSONArray, while the SerializedName marks give Gson the same
 * JSON keys. Four keys are required and three are optional, so a banner missing any of guid,
 * banner_name, emoticion_packages or code fails the whole parse.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.google.gson.annotations.SerializedName;
import com.ixdetec.sop.api.models.BaseModel;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store banner with the packages it shows.
 */
public class AdBannerInfo extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String guid;
    @SerializedName("banner_name")
    private String bannerName;
    @SerializedName("emoticion_packages")
    private List<EmoticonPackage> emoticionPackages;
    @SerializedName("code")
    private String codeField;
    /**
     * No SerializedName here, so Gson matches the key isActive as written, the same key fromJSON
     * reads.
     */
    private boolean isActive;
    private Date createtime;
    private Date updatetime;

    /**
     * Returns null for a null object; getString and getJSONArray throw JSONException when a
     * required key is absent, while the isNull guards leave isActive false and both dates null
     * when their keys are absent or JSON null.
     */
    public static AdBannerInfo fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AdBannerInfo banner = new AdBannerInfo();
        banner.setGuid(json.getString("guid"));
        banner.setBannerName(json.getString("banner_name"));
        banner.setEmoticionPackages(EmoticonPackage.fromJSONArray(json.getJSONArray("emoticion_packages")));
        banner.setCodeField(json.getString("code"));
        if (!json.isNull("isActive")) {
            banner.setIsActive(json.getBoolean("isActive"));
        }
        if (!json.isNull("createtime")) {
            // The number is read as milliseconds since the epoch, so 1500 becomes a Date 1.5
            // seconds after it.
            banner.setCreatetime(new Date(json.getLong("createtime")));
        }
        if (!json.isNull("updatetime")) {
            banner.setUpdatetime(new Date(json.getLong("updatetime")));
        }
        return banner;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public List<EmoticonPackage> getEmoticionPackages() {
        return emoticionPackages;
    }

    public void setEmoticionPackages(List<EmoticonPackage> emoticionPackages) {
        this.emoticionPackages = emoticionPackages;
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }
}
