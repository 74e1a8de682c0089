/*
 * Opens an app store page for the game so the user can review or update it, picking the store and
 * link from the channel key, the stores installed on the device, and stored app ids. Two static
 * tables drive the choice: one maps channel keys to store package names, the other maps keys to
 * package-name suffixes used to rewrite the game's package for a detected store. launchAppStore
 * first hands off to the user feature manager when it supports the request. Otherwise it tries a
 * channel-specific link, then a store detected on the device, then a search by game name, and
 * finally applies per-channel overrides before starting the intent. Any exception falls back to a
 * plain store search intent.
 */
package com.zeus.core.impl.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.impl.core.UserFeatureManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 应用商店启动帮助类
 */
public class AppStoreLauncher {

    private static final String TAG = AppStoreLauncher.class.getName();

    /**
     * Maps a channel key to a store package name, and several keys share one store. It is read by
     * exact lookup for the current channel and by iteration when detecting any installed store.
     */
    private static Map<String, String> storePackages;
    /**
     * Maps a channel key to the suffix the game's package name carries in that store. The values
     * double as the set of recognized suffixes: a package whose last segment equals any of them
     * gets that segment swapped. Keys found only here and not in storePackages can never be chosen
     * by device detection, but their values still count as recognized suffixes.
     */
    private static Map<String, String> storeSuffixes;

    static {
        storePackages = new HashMap<String, String>();
        storeSuffixes = new HashMap<String, String>();

        storePackages.put("oppo", "com.oppo.market");
        storePackages.put("opposerving", "com.oppo.market");
        storePackages.put("oppofree", "com.oppo.market");
        storePackages.put("oppoapp", "com.oppo.market");
        storePackages.put("huawei", "com.huawei.appmarket");
        storePackages.put("huaweiapp", "com.huawei.appmarket");
        storePackages.put("vivo", "com.bbk.appstore");
        storePackages.put("vivoserving", "com.bbk.appstore");
        storePackages.put("vivoapp", "com.bbk.appstore");
        storePackages.put("vivoonline", "com.bbk.appstore");
        storePackages.put("vivofree", "com.bbk.appstore");
        storePackages.put("xiaomi", "com.xiaomi.market");
        storePackages.put("mifree", "com.xiaomi.market");
        storePackages.put("miofficial", "com.xiaomi.market");
        storePackages.put("jinli", "com.gionee.aora.market");
        storePackages.put("jinlionline", "com.gionee.aora.market");
        storePackages.put("meizu", "com.meizu.mstore");
        storePackages.put("meizusingle", "com.meizu.mstore");
        storePackages.put("uc", "cn.ninegame.gamemanager");
        storePackages.put("ucsingle", "cn.ninegame.gamemanager");
        storePackages.put("ysdk", "com.tencent.android.qqdownloader"); // 应用宝
        storePackages.put("lenovosingle", "com.lenovo.leos.appstore"); // 乐商店
        storePackages.put("baidu", "com.baidu.appsearch"); // 百度
        storePackages.put("baidusingle", "com.baidu.appsearch"); // 百度
        storePackages.put("qihoo", "com.qihoo.appstore"); // 360
        storePackages.put("qihoosingle", "com.qihoo.appstore"); // 360
        storePackages.put("samsung", "com.sec.android.app.samsungapps");
        storePackages.put("samsungonline", "com.sec.android.app.samsungapps");
        storePackages.put("nubia", "cn.nubia.neostore"); // 努比亚
        storePackages.put("nubiasingle", "cn.nubia.neostore");
        storePackages.put("meitu", "com.android.meitu.appstore");
        storePackages.put("letv", "com.letv.games");
        storePackages.put("dushulang", "cn.dream.android.appstore");  // 读书郎应用商店
        storePackages.put("bubugao", "com.eebbk.bbkmiddlemarket");  // 步步高应用商店
        storePackages.put("taptap","com.taptap");
        storePackages.put("chuizi", "com.smartisan.appstore"); // 锤子应用商店

        storeSuffixes.put("oppo", ".nearme.gamecenter");
        storeSuffixes.put("oppoapp", ".nearme.gamecenter");
        storeSuffixes.put("opposerving", ".astore.nearme.gamecenter");
        storeSuffixes.put("huawei", ".huawei");
        storeSuffixes.put("huaweiapp", ".app.huawei");
        storeSuffixes.put("vivo", ".vivo");
        storeSuffixes.put("vivoonline", ".vivo");
        storeSuffixes.put("vivoapp", ".app.vivo");
        storeSuffixes.put("vivoserving", ".vivoad.vivo");
        storeSuffixes.put("xiaomi", ".mi");
        storeSuffixes.put("miofficial", ".mi");
        storeSuffixes.put("jinli", ".jinli");
        storeSuffixes.put("jinlionline", ".am");
        storeSuffixes.put("uc", ".aligames");
        storeSuffixes.put("ucsingle", ".uc");
        storeSuffixes.put("baidu", ".baidu");
        storeSuffixes.put("baidusingle", ".baidu");
        storeSuffixes.put("m4399", ".m4399");
        storeSuffixes.put("m4399single", ".m4399");
        storeSuffixes.put("meizu", ".mz");
        storeSuffixes.put("meizusingle", ".mz");
        storeSuffixes.put("samsung", ".samsung");
        storeSuffixes.put("samsungonline", ".samsung");
        storeSuffixes.put("qihoosingle", ".qihoo");
        storeSuffixes.put("qihoo", ".qihoo");
        storeSuffixes.put("lenovosingle", ".lenovo"); // 乐商店
        storeSuffixes.put("nubiasingle", ".nubia");
        storeSuffixes.put("nubia", ".nubia");
        storeSuffixes.put("meitu", ".meitu");
        storeSuffixes.put("yybfree", ".yybfree");
        storeSuffixes.put("iqiyi", ".iqiyi");
        storeSuffixes.put("m233", ".meta");
        storeSuffixes.put("alipay", ".alipay");

        // Several unrelated keys share ".chaos", so all of these channels resolve to one package
        // variant.
        storeSuffixes.put("chaos", ".chaos");
        storeSuffixes.put("bubugao", ".chaos");
        storeSuffixes.put("dushulang", ".chaos");
        storeSuffixes.put("taptap", ".chaos");
        storeSuffixes.put("oppofree", ".chaos");
        storeSuffixes.put("vivofree", ".chaos");
        storeSuffixes.put("mifree", ".chaos");
        storeSuffixes.put("chuizi", ".chaos");

        storeSuffixes.put("bilibili", ".bilibili");

        //腾讯YSDK
        storeSuffixes.put("ysdk", ".tencent");
    }

    /**
     * 调用手机对应的应用商店进行游戏评论和自主更新
     *
     * @param appName     游戏名称，用于商店搜索
     * @param packageName 游戏包名
     * @param channel     渠道名
     * @param isComment   是否评论
     */
    public static void launchAppStore(String appName, String packageName, String channel, boolean isComment) {
        LogUtils.d(TAG, "[start launch app store] channel=" + channel + ", packageName=" + packageName);
        // A comment request whose feature is unsupported still falls through to the gameUpdate
        // check, so with isComment true and only gameUpdate supported, the update flow runs
        // instead.
        if (isComment && UserFeatureManager.getInstance().isSupport("gameComment")) {
            UserFeatureManager.getInstance().gameComment();
            return;
        } else if (UserFeatureManager.getInstance().isSupport("gameUpdate")) {
            UserFeatureManager.getInstance().gameUpdate();
            return;
        }
        // Read before the try so the catch block's search fallback can use it; when it is null,
        // neither path starts anything.
        Context context = ZeusSDK.getInstance().getContext();
        try {
            // This is a plain return rather than an exception, so no search fallback is opened.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
                return;
            }
            //获取应用商店
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Stays null until a branch picks a link; each later stage runs only while it is still
            // null.
            Uri uri = null;
            String appstorePackageName = null;

            // When the SDK reports isNeedPackage, the channel lookup is skipped and the store
            // comes from device detection below.
            if (!ZeusSDK.getInstance().isNeedPackage()) {
                // This is an exact key lookup; an unknown or null channel yields null and skips
                // the whole block.
                appstorePackageName = storePackages.get(channel);
                // Channels whose key contains one of the four substrings tested next proceed even
                // when their store isn't detected. Other channels need their store installed,
                // otherwise uri stays null. The branches below test substrings, so a variant key
                // such as "vivoapp" takes the "vivo" branch.
                if (!TextUtils.isEmpty(appstorePackageName)) {
                    //小米、华为、VIVO、OPPO渠道即使检测不到商店已安装也直接拉起
                    if (isPackageInstalled(context, appstorePackageName)
                            || channel.contains("oppo")
                            || channel.contains("vivo")
                            || channel.contains("huawei")
                            || channel.contains("xiaomi")) {
                        if(channel.contains("xiaomi")){
                            uri = Uri.parse("market://details?id=" + packageName);
                            // The game-center app is preferred and gets its own scheme. If neither
                            // it nor the market is installed, the package from the table stays and
                            // the market details link is used.
                            if(isPackageInstalled(context,"com.xiaomi.gamecenter")){
                                appstorePackageName = "com.xiaomi.gamecenter";
                                uri = Uri.parse("migamecenter://details?pkgname=" + packageName);
                            }else if (isPackageInstalled(context,"com.xiaomi.market")){
                                appstorePackageName = "com.xiaomi.market";
                            }
                        }else if(channel.contains("vivo")){
                            if (isComment) {
                                uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
                            } else {
                                uri = Uri.parse("market://details?id=" + packageName + "&th_name=self_update");
                            }
                        }else if (channel.contains("bubugao")){
                            // Reached only when this store is installed, since the channel is not
                            // one of the four forced families; caller carries this app's own
                            // package name.
                            uri = Uri.parse("market://details?id=" + packageName + "&caller="+context.getPackageName());
                        }
                        else if(channel.contains("oppo")){
                            //优先使用heytap商店
                            if(isPackageInstalled(context, "com.heytap.market")){
                                appstorePackageName = "com.heytap.market";
                            }else if(isPackageInstalled(context, "com.oppo.market")){
                                // If neither store is found, the package taken from the table is
                                // kept.
                                appstorePackageName = "com.oppo.market";
                            }

                            // Without an activity, startActivityForResult can't be used, so only
                            // the plain details URI is set and the generic start path below runs.
                            Activity activity = ZeusPlatform.getInstance().getActivity();
                            if (activity == null) {
                                uri = Uri.parse("market://details?id=" + packageName);
                            } else {
                                //商店版本号84000及以上使用评论页链接
                                long versionCode = AppUtils.getVersionCode(activity, appstorePackageName);
                                uri = Uri.parse(versionCode >= 84000 ? "oaps://mk/developer/comment?pkg=" + packageName : "market://details?id=" + packageName + "&caller=" + packageName + "&atd=true");
                                try {
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setPackage(appstorePackageName);
                                    intent.setData(uri);
                                    // Launched from the activity with a fixed request code, then
                                    // returns at once, skipping the flags and overrides below. The
                                    // intent already carries ACTION_VIEW, the default category,
                                    // the chosen store package and the URI.
                                    activity.startActivityForResult(intent, 898989);
                                    return;
                                } catch (Exception ignored) {
                                    //拉起失败则改用普通详情页
                                    uri = Uri.parse("market://details?id=" + packageName);
                                }
                            }
                        }
                        else{
                            uri = Uri.parse("market://details?id=" + packageName);
                        }

                        // Pins the intent to the chosen store for every branch above, including
                        // the activity-less path with the preferred store.
                        intent.setPackage(appstorePackageName);
                    } else {
                        LogUtils.w(TAG, "[app store is not installed] " + appstorePackageName);
                    }
                }
            }

            // Device detection checks the four major stores first, in fixed order, then any store
            // in the table.
            if (uri == null) {
                String matchChannel = null;
                if (isPackageInstalled(context, storePackages.get("oppo"))) {
                    matchChannel = "oppo";
                    appstorePackageName = storePackages.get("oppo");
                } else if (isPackageInstalled(context, storePackages.get("vivo"))) {
                    matchChannel = "vivo";
                    appstorePackageName = storePackages.get("vivo");
                } else if (isPackageInstalled(context, storePackages.get("huawei"))) {
                    matchChannel = "huawei";
                    appstorePackageName = storePackages.get("huawei");
                } else if (isPackageInstalled(context, storePackages.get("xiaomi"))) {
                    matchChannel = "xiaomi";
                    appstorePackageName = storePackages.get("xiaomi");
                } else {
                    // HashMap iteration order is unspecified, so when several stores are
                    // installed, which one is picked is not predictable. Variant keys are folded
                    // to their base key so the base suffix is used; for example "opposerving"
                    // becomes "oppo" and gets ".nearme.gamecenter". The loop stops only at an
                    // installed store whose key has a suffix, so an installed store without one,
                    // such as "letv", is passed over.
                    for (Map.Entry<String, String> entry : storePackages.entrySet()) {
                        matchChannel = entry.getKey();
                        appstorePackageName = entry.getValue();
                        //支持应用商店包名查找
                        if (isPackageInstalled(context, appstorePackageName)) {
                            if (matchChannel.contains("oppo")) {
                                matchChannel = "oppo";
                            } else if (matchChannel.contains("vivo")) {
                                matchChannel = "vivo";
                            } else if (matchChannel.contains("huawei")) {
                                matchChannel = "huawei";
                            } else if (matchChannel.contains("xiaomi")) {
                                matchChannel = "xiaomi";
                            }
                            if (!TextUtils.isEmpty(storeSuffixes.get(matchChannel))) {
                                break;
                            }
                        }
                    }
                }

                // A store is used only when its key has a suffix; otherwise uri stays null and the
                // name search below is used.
                if (!TextUtils.isEmpty(matchChannel) && !TextUtils.isEmpty(appstorePackageName)) {
                    String storeSuffix = storeSuffixes.get(matchChannel);
                    if (!TextUtils.isEmpty(storeSuffix)) {
                        intent.setPackage(appstorePackageName);
                        String newPackageName;
                        // A package name with no dot makes lastIndexOf return -1, and substring
                        // then throws, which lands in the catch and opens the search fallback.
                        String appEnd = packageName.substring(packageName.lastIndexOf("."));
                        //使用多渠道命名规范，替换为对应渠道的包名后缀
                        if (storeSuffixes.containsValue(appEnd)) {
                            newPackageName = packageName.substring(0, packageName.lastIndexOf(".")) + storeSuffix;
                        } else {
                            newPackageName = packageName;
                        }
                        LogUtils.d(TAG, "[newPackageName] " + newPackageName);
                        uri = Uri.parse("market://details?id=" + newPackageName);
                    }
                }
            }

            // As a last resort, a market search by the encoded game name is used, keeping whatever
            // package the earlier stages set, if any.
            if (uri == null) {
                //使用appName去所有商城查找
                uri = Uri.parse("market://search?q=" + Uri.encode(appName));
            }

            // Required because startActivity is called on a Context that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if ("samsung".equals(channel) || "samsungonline".equals(channel)) {
                //三星手机使用专属三星商城打开
                if (isPackageInstalled(context, "com.sec.android.app.samsungapps")) {
                    // The replacement intent has no action, flags or package; it targets the
                    // store's main activity explicitly and gets the URI set below.
                    intent = new Intent();
                    uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
                    intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                } else {//没有安装三星商城则使用默认商城链接
                    intent.setData(uri);
                    LogUtils.w(TAG, "[app store is not installed] com.sec.android.app.samsungapps");
                }
            } else if ("dushulang".equals(channel)) {
                // Overrides whatever the earlier stages chose, URI and package alike, whether or
                // not that store is installed.
                uri = Uri.parse("readboy-market://details?id=" + packageName);
                intent.setPackage("cn.dream.android.appstore");
            } else if("taptap".equals(channel) && !TextUtils.isEmpty(ZeusStorageManager.getInstance().getString("taptap_app_id"))) {
                String targetTapAppId = ZeusStorageManager.getInstance().getString("taptap_app_id");
                if (isComment) {
                    //打开评论页
                    uri = Uri.parse(String.format(Locale.US, "taptap://taptap.com/app?tab_name=review&app_id=%s", targetTapAppId));
                } else {
                    // Non-comment requests use the in-app scheme only when the client is
                    // installed; otherwise they get a web link carrying the app id.
                    if(isPackageInstalled(context, storePackages.get("taptap"))) {
                        uri = Uri.parse(String.format(Locale.US, "taptap://taptap.cn/app?app_id=%s&source=outer|update", targetTapAppId));
                    }else{
                        uri = Uri.parse(String.format(Locale.US, "https://l.taptap.cn/5d1NGyET?subc1=%s", targetTapAppId));
                    }
                }
            }else if("bilibili".equals(channel) && !TextUtils.isEmpty(ZeusStorageManager.getInstance().getString("bilibili_app_id"))){
                String targetAppId = ZeusStorageManager.getInstance().getString("bilibili_app_id");
                if(isPackageInstalled(context,"tv.danmaku.bili")){
                    uri = Uri.parse(String.format(Locale.US,"bilibili://game_center/detail?id=%s&sourceType=fromShare" ,targetAppId));
                    intent.setPackage("tv.danmaku.bili");
                }else{
                    uri = Uri.parse(String.format(Locale.US,"https://app.biligame.com/page/detail_share.html?id=%s", targetAppId));
                    // Clears any store package set earlier so the web link can open in whatever
                    // app handles it.
                    intent.setPackage(null);
                }
            }
            // Applied after all overrides, so the last URI chosen wins, also for the samsung
            // replacement intent.
            intent.setData(uri);
            LogUtils.d(TAG, "[app store package name] " + intent.getPackage());
            LogUtils.d(TAG, "[getComponent] " + intent.getComponent());
            // A null context means nothing is launched and no error is logged.
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (final Exception e) {
            LogUtils.e(TAG, "[launch app store details exception] " + e.getMessage());
            try {
                // A fresh intent with no package, so any installed market that handles the search
                // can respond.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://search?q=" + Uri.encode(appName)));
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "[launch app store search exception] " + ex.getMessage());
            }
        }
    }

    /**
     * 判断应用是否安装
     *
     * @param packageName 包名
     * @return 应用安装状态
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or empty name counts as not installed, which also covers table lookups
        // for missing keys.
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Throws when the package is absent; the empty catch turns that, and any other
                // failure, into false.
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
        }
        return packageInfo != null;
    }
}
