/*
 * Holds a signed-in user's token, ids, profile fields and raw profile JSON, filled once through
 * the constructor and read through getters, with no setters. The avatar, nickname and phone
 * getters are package-private and reached through AppSession.
 */
package com.valnezo.sdk2;

import com.valnezo.account.profile.Gender;

import org.json.JSONObject;

public class UserInfo {

    private String token;
    private String unionId;
    private Gender tokenType;
    private String avatarUrl;
    private String nickname;
    private String phone;
    private JSONObject profile;

    public UserInfo(String token, String unionId, Gender tokenType, String avatarUrl, String nickname, String phone, JSONObject profile) {
        this.token = token;
        this.unionId = unionId;
        this.tokenType = tokenType;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.phone = phone;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public Gender getTokenType() {
        return tokenType;
    }

    String getAvatarUrl() {
        return avatarUrl;
    }

    String getNickname() {
        return nickname;
    }

    String getPhone() {
        return phone;
    }

    /**
     * Returns the stored JSONObject itself, so changes a caller makes are seen by later callers.
     */
    public JSONObject getProfile() {
        return profile;
    }
}
