package com.selnotro.atwork.infrastructure.model.account;

/**
 * 계정정보
 */
public class AccountInfo {

    /**
     * Starts false; the other fields have no defaults.
     */
    public boolean loggedIn = false;

    /**
     * 사용자 아이디
     */
    public String userId;

    /**
     * 用户名
     *
     * 사용자 명
     */
    public String mUsername;

    /**
     * 域
     * <p>
     * 영역
     */
    public String domainId;

    public String token;
}
