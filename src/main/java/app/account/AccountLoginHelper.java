/*
 * Groups static account operations that each take an AccountLoginProvider; as written, every
 * method returns immediately without reading the provider or its other arguments.
 */
package app.account;

import com.common.route.account.AccountLoginProvider;

public final class AccountLoginHelper {

    public static void checkLogin(final AccountLoginProvider provider) {
    }

    public static void refreshLogin(final AccountLoginProvider provider) {
    }

    public static void loginWithCredentials(final AccountLoginProvider provider, String username, String password) {
    }

    public static void logout(final AccountLoginProvider provider) {
    }

    public static void setAccountId(final AccountLoginProvider provider, String id) {
    }
}
