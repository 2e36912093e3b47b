// Stand-in for the HMS push SDK's token result (HMS Core is not served on Maven Central).
package com.huawei.hms.aaid.entity;

public class TokenResult {
    private final int retCode;
    private final String token;
    private final String belongId;

    public TokenResult(int retCode, String token, String belongId) {
        this.retCode = retCode;
        this.token = token;
        this.belongId = belongId;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getToken() {
        return token;
    }

    public String getBelongId() {
        return belongId;
    }
}
