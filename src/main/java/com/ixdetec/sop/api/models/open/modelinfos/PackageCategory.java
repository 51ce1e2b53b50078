/*
 * Builds a store category from an org.json object and a list of categories from an array, with
 * each category's packages parsed by EmoticonPackage.fromJSONArray. guid, category_name,
 * emoticion_packages and code are required and throw JSONException when absent, while isActive and
 * region are optional. The SerializedName marks map the same JSON keys for Gson, including
 * emoticion_packages onto the emoticonPackages field.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.google.gson.annotations.SerializedName;
import com.ixdetec.sop.api.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store category ("default", "recommend", "preloads" ...) with its packages.
 */
public class PackageCategory extends BaseModel {
    private static final long serialVersionUID = 1L;
    private String guid;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("emoticion_packages")
    private List<EmoticonPackage> emoticonPackages;
    @SerializedName("code")
    private String codeField;
    /**
     * Left false by fromJSON when isActive is absent or JSON null.
     */
    private boolean isActive;
    private String region;

    /**
     * For example {"guid":"g","category_name":"c","emoticion_packages":[],"code":"k"} yields a
     * category with an empty package list, isActive false and region null; leaving out "code"
     * makes getString throw.
     */
    public static PackageCategory fromJSON(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PackageCategory category = new PackageCategory();
        category.setGuid(json.getString("guid"));
        category.setCategoryName(json.getString("category_name"));
        category.setEmoticonPackages(EmoticonPackage.fromJSONArray(json.getJSONArray("emoticion_packages")));
        category.setCodeField(json.getString("code"));
        if (!json.isNull("isActive")) {
            category.setIsActive(json.getBoolean("isActive"));
        }
        // region is set only when present and not JSON null, so it otherwise stays null.
        if (!json.isNull("region")) {
            category.setRegion(json.getString("region"));
        }
        return category;
    }

    /**
     * A null array returns null and order is kept; one malformed category ends the parse and no
     * partial list is returned.
     */
    public static List<PackageCategory> fromJSONArray(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<PackageCategory> categories = new ArrayList<PackageCategory>();
        for (int i = 0; i < array.length(); i++) {
            categories.add(fromJSON(array.getJSONObject(i)));
        }
        return categories;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<EmoticonPackage> getEmoticonPackages() {
        return emoticonPackages;
    }

    public void setEmoticonPackages(List<EmoticonPackage> emoticonPackages) {
        this.emoticonPackages = emoticonPackages;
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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
