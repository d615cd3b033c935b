package app.core;

import com.common.common.AppType;

public class AppConfig {
    /**
     * Mutable at run time through UserAppHelper.setAppType, which also changes the name used to
     * pick the shared executor.
     */
    public static AppType appType = AppType.C_GAME_APP;
    public static boolean debugMode = false;

    // 应用商店包名
    public final static String[] storeAppPackages = {
            "app.aligame.cn", // 阿里游戏
            "cn.goapk.market", // 安智市场
            "com.baidu.appsearch", // 百度手机助手
            "com.aspire.mm",
            "com.egame", // 电信爱游戏
            "com.infinit.wostore.ui", // 联通沃商店
            "com.gionee.aora.market", // 金立商店
            "com.android.vending", // Google
            "com.hiapk.marketpho", // 安卓市场
            "com.huawei.appmarket", // 华为商店
            "com.qiyi.video", // 爱奇艺
            "com.lenovo.leos.appstore", // 乐商店
            "com.letv.app.appstore", // 乐视商店
            "com.market2345", // 2345
            "com.qihoo.appstore", // 360手机助手
            "com.m4399.gamecenter", // 4399游戏盒子
            "com.meizu.store", // 魅族应用商店
            "com.mumayi.market.ui",
            "cn.ninegame.gamemanager.yz", // 九游客户端
            "com.oppo.market", // OPPO
            "com.sec.android.app.samsungapps", // Samsung
            "com.sogou.androidtool", // 搜狗手机助手
            "com.tencent.android.qqdownloader", // 应用宝
            "com.bbk.appstore", // VIVO应用商店
            "com.wandoujia.phoenix2", // 豌豆荚
            "com.xiaomi.market", // 小米
            "com.yingyonghui.market", // 应用汇
            "com.joinme.maindaemon",
            "com.amazon.venezia", // 亚马逊应用商店
            "com.xmcy.hykb", // 好游快爆
            "com.taptap", // TapTap
            "com.hihonor.appmarket" // 荣耀应用商店
    };

    // 对应渠道名
    public final static String[] channelNames = {
            "ali", // 阿里游戏
            "anzhi", // 安智市场
            "baidu", // 百度手机助手
            "yidong",
            "tianyi", // 电信爱游戏
            "liantong", // 联通沃商店
            "jinli", // 金立商店
            "google", // Google
            "anzhuo", // 安卓市场
            "huawei", // 华为商店
            "iqiyi", // 爱奇艺
            "lianxiang", // 联想商店
            "letv", // 乐视商店
            "2345", // 2345
            "360", // 360手机助手
            "4399", // 4399游戏盒子
            "meizu", // 魅族应用商店
            "mumayi",
            "jiuyou", // 九游客户端
            "oppo", // OPPO
            "samsung", // Samsung
            "sougou", // 搜狗手机助手
            "tencent", // 应用宝
            "vivo", // VIVO应用商店
            "wandoujia", // 豌豆荚
            "xiaomi", // 小米
            "yingyonghui", // 应用汇
            "zte", // 中兴
            "amazon", // 亚马逊应用商店
            "hykb", // 好游快爆
            "tap", // TapTap
            "honor" // 荣耀应用商店
    };

    /**
     * A separate list with its own order, not aligned with the two arrays above, and some keys
     * differ from channelNames, such as "9you" and "uc".
     */
    public final static String[] channelKeys = new String[]{
            "oppo",
            "vivo",
            "xiaomi",
            "360",
            "ali",
            "9you",
            "uc",
            "wandoujia",
            "youku",
            "meizu",
            "4399",
            "amazon",
            "bilibili",
            "honor",
            "tencent",
            "gdt",
            "tencent_pay"
    };

    //华为渠道名称
    public final static String[] huaweiChannels = new String[]{
            "huawei",//华为
            "huaweicar",//华为车载
            "huaweicarbm",
            "huaweicy",
            "hwt",
            "hwdt",
            "hwpps",
            "huawei_foreign"//华为海外
    };
}
