package com.garvotec.eggplant.model.entity;

/**
 * The signed-in user as the server gives it at sign-in.
 */
public class UserEntity {
    private long uid;
    private String nickname;
    private String thumb;
    private String token;
    private int vip;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getToken() {
        return token;
    }

    public int getVip() {
        return vip;
    }
}
