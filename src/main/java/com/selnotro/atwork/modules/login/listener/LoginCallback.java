package com.selnotro.atwork.modules.login.listener;

/**
 * Outcome of a password login (LoginManager.login), delivered on the main thread.
 */
public interface LoginCallback {

    /**
     * The user is logged in: token, user, domain settings and organizations are stored.
     *
     * @param platform       the client type the login was made as
     * @param needResetToken the server marks the password as an initial one, to be changed now
     */
    void onLoginResult(String platform, boolean needResetToken);

    /**
     * The login failed; errorCode is the server's status (201009: a captcha is needed) or the
     * HTTP / connection code, errorMsg the server's message when it sent one.
     */
    void onFail(int errorCode, String errorMsg);
}
