package com.common.route.account;

/**
 * 账号登录提供者, handed to AccountLoginHelper by the app.
 */
public interface AccountLoginProvider {
}
