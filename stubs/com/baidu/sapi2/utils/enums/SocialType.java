package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the sign-in SDK's social account types; the type number travels as Message.what.
 */
public enum SocialType {
    SINA_WEIBO(2), QQ(15), WEIXIN(42);

    private final int type;

    SocialType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** 未知的编号得到 null */
    public static SocialType getSocialType(int type) {
        for (SocialType socialType : values()) {
            if (socialType.type == type) {
                return socialType;
            }
        }
        return null;
    }
}
