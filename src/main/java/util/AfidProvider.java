package util;

import android.content.Context;

import java.util.UUID;

import app.core.ConstantReader;
import app.core.UserAppHelper;

/**
 * 用户标识: a random id made on the first call and kept in the settings.
 */
public class AfidProvider {
    private static final AfidProvider instance = new AfidProvider();

    public static AfidProvider getInstance() {
        return instance;
    }

    public String getAfid() {
        return getAfid(UserAppHelper.getApplication());
    }

    /**
     * synchronized, so two first calls cannot make and store two different ids.
     */
    public static synchronized String getAfid(Context context) {
        String afid = AdsSettings.getInstance().getString(context, "DBT_AFID", "");
        // Lost with the app's data, so clearing data or reinstalling makes a new id.
        if (afid.isEmpty()) {
            afid = UUID.randomUUID().toString();
            AdsSettings.getInstance().setString(context, "DBT_AFID", afid);
        }
        return afid;
    }

    /**
     * As an SDK inside a host app the id is also bound to the host's package.
     */
    public static String getSdkAfid(Context context) {
        // A name-based UUID: the same package and afid always give the same result.
        return UUID.nameUUIDFromBytes((context.getPackageName() + getAfid(context)).getBytes()).toString();
    }

    public static String getCompanyName() {
        return ConstantReader.getAdsString("COMPANY_NAME", "");
    }
}
