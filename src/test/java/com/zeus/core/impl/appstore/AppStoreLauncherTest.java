/*
 * Checks which store page AppStoreLauncher opens for each channel, whether for a comment or an
 * update. Each case launches the store, then pops the started intent and compares its package and
 * data, while install adds packages to Robolectric's package manager to change which stores are
 * present. Cases also cover the fallback to another installed store, the search page as last
 * resort, registered channel features taking the place of a store, and links built from app ids
 * saved in ZeusCache.
 */
package com.zeus.core.impl.appstore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zeus.ZeusTestBase;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.user.impl.core.UserFeatureManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreLauncherTest extends ZeusTestBase {

    @Test
    public void vivoChannelOpensTheVivoStoreToCommentOrToUpdate() {
        // The vivo channel goes to its store with th_name set by isComment: need_comment for true,
        // self_update for false.
        assertEquals("com.bbk.appstore market://details?id=com.a.game.vivo&th_name=need_comment",
                launch("com.a.game.vivo", "vivo", true));
        assertEquals("com.bbk.appstore market://details?id=com.a.game.vivo&th_name=self_update",
                launch("com.a.game.vivo", "vivo", false));
    }

    @Test
    public void xiaomiChannelPrefersTheGameCenter() {
        // With no game center installed the channel's market is expected; once that package is
        // present it is preferred.
        assertEquals("com.xiaomi.market market://details?id=com.a.game.mi", launch("com.a.game.mi", "xiaomi", true));
        install("com.xiaomi.gamecenter", 1);
        assertEquals("com.xiaomi.gamecenter migamecenter://details?pkgname=com.a.game.mi", launch("com.a.game.mi", "xiaomi", true));
    }

    @Test
    public void oppoChannelPrefersHeytapAndOpensTheCommentPageFromStoreVersion84000() {
        // This launch starts for result from the current activity, so one must be open.
        Activity activity = openActivity();
        // Version 83999 is below 84000, so the details link is expected rather than the comment
        // page.
        install("com.oppo.market", 83999);
        AppStoreLauncher.launchAppStore("Example Game", "com.a.game.nearme.gamecenter", "oppo", true);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(898989, forResult.requestCode);
        assertEquals("com.oppo.market market://details?id=com.a.game.nearme.gamecenter&caller=com.a.game.nearme.gamecenter&atd=true",
                forResult.intent.getPackage() + " " + forResult.intent.getData());

        // Installing the other store at version 84000 switches to its comment link.
        install("com.heytap.market", 84000);
        AppStoreLauncher.launchAppStore("Example Game", "com.a.game.nearme.gamecenter", "oppo", true);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.heytap.market oaps://mk/developer/comment?pkg=com.a.game.nearme.gamecenter",
                intent.getPackage() + " " + intent.getData());
    }

    @Test
    public void absentChannelStoreFallsBackToTheInstalledVendorStoreWithItsPackageSuffix() {
        // Both expected results replace the last package segment with the chosen store's suffix,
        // e.g. com.a.game.huawei becomes com.a.game.vivo.
        install("com.huawei.appmarket", 1);
        install("com.bbk.appstore", 1);
        assertEquals("com.bbk.appstore market://details?id=com.a.game.vivo", launch("com.a.game.huawei", "meizu", true));
        // Once com.oppo.market is installed too, it is expected over com.bbk.appstore.
        install("com.oppo.market", 1);
        assertEquals("com.oppo.market market://details?id=com.a.game.nearme.gamecenter", launch("com.a.game.huawei", "meizu", true));
        // a game that needs its package skips the channel's own store
        mMetaData.putString("Zeus_NeedPackage", "true");
        // The put above takes effect at once because ParamsUtils rereads the same meta-data Bundle
        // on every call.
        assertEquals("com.oppo.market market://details?id=com.a.game.nearme.gamecenter", launch("com.a.game.vivo", "vivo", true));
    }

    @Test
    public void searchPageIsTheLastResortAndEmptyNamesStartNothing() {
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so
        // only the registered search activity can start.
        shadowOf(mApplication).checkActivities(true);
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Example%20Game"));
        ResolveInfo searchActivity = new ResolveInfo();
        searchActivity.activityInfo = new ActivityInfo();
        searchActivity.activityInfo.packageName = "com.some.store";
        searchActivity.activityInfo.name = "Search";
        shadowOf(mApplication.getPackageManager()).addResolveInfoForIntent(search, searchActivity);
        // The search intent has no package, hence the literal null in the expected text.
        assertEquals("null market://search?q=Example%20Game", launch("com.a.game.huawei", "meizu", true));

        // An empty game name or an empty package name starts nothing.
        AppStoreLauncher.launchAppStore("", "com.a.game.vivo", "vivo", true);
        AppStoreLauncher.launchAppStore("Example Game", "", "vivo", true);
        assertNull(shadowOf(mApplication).getNextStartedActivity());

        // nothing resolves: a dotless package name fails in the suffix rewrite, then the search fails too
        shadowOf(mApplication.getPackageManager()).removeResolveInfosForIntent(search, "com.some.store");
        AppStoreLauncher.launchAppStore("Example Game", "nodots", "meizu", true);
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppStoreLauncher.class.getName())) {
            errors.add(item.msg);
        }
        // The last two log entries under this class's tag are expected to be the details failure,
        // starting with begin -1, then the search failure naming ACTION_VIEW.
        assertTrue(errors.get(errors.size() - 2).startsWith("[launch app store details exception] begin -1"));
        assertEquals("[launch app store search exception] " + Intent.ACTION_VIEW, errors.get(errors.size() - 1));
    }

    @Test
    public void channelFeatureRunsInsteadOfAStore() {
        final List<String> features = new ArrayList<>();
        // A registered gameComment feature takes the place of the store for comments only; an
        // update still starts a store until gameUpdate is added too.
        UserFeatureManager.getInstance().addFeature("gameComment", new Runnable() {
            @Override
            public void run() {
                features.add("gameComment");
            }
        });
        AppStoreLauncher.launchAppStore("Example Game", "com.a.game.vivo", "vivo", true);
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        assertNotNull(launch("com.a.game.vivo", "vivo", false));

        UserFeatureManager.getInstance().addFeature("gameUpdate", new Runnable() {
            @Override
            public void run() {
                features.add("gameUpdate");
            }
        });
        AppStoreLauncher.launchAppStore("Example Game", "com.a.game.vivo", "vivo", false);
        assertNull(shadowOf(mApplication).getNextStartedActivity());
        // Each feature ran once, in call order.
        assertEquals("[gameComment, gameUpdate]", features.toString());
    }

    @Test
    public void samsungAndDushulangOpenTheirOwnLinks() {
        // This store is opened through an explicit component, so the class name is checked instead
        // of the package.
        install("com.sec.android.app.samsungapps", 1);
        AppStoreLauncher.launchAppStore("Example Game", "com.a.game.samsung", "samsung", true);
        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals("com.sec.android.app.samsungapps.Main http://www.samsungapps.com/appquery/appDetail.as?appId=com.a.game.samsung",
                intent.getComponent().getClassName() + " " + intent.getData());
        // The dushulang channel is expected to open its store's details link with nothing
        // installed.
        assertEquals("cn.dream.android.appstore readboy-market://details?id=com.a.game.chaos",
                launch("com.a.game.chaos", "dushulang", true));
    }

    @Test
    public void taptapAndBilibiliOpenTheirLinksWithTheStoredAppIds() {
        // The taptap links take the app id saved in ZeusCache.
        ZeusCache.getInstance().saveString("taptap_app_id", "123");
        assertTrue(launch("com.a.game.chaos", "taptap", true).endsWith(" taptap://taptap.com/app?tab_name=review&app_id=123"));
        // For an update without the app installed a web link is expected, and after install an app
        // link.
        assertTrue(launch("com.a.game.chaos", "taptap", false).endsWith(" https://l.taptap.cn/5d1NGyET?subc1=123"));
        install("com.taptap", 1);
        assertTrue(launch("com.a.game.chaos", "taptap", false).endsWith(" taptap://taptap.cn/app?app_id=123&source=outer|update"));

        ZeusCache.getInstance().saveString("bilibili_app_id", "456");
        // Before the app's package is installed, a web page with no package is expected;
        // installing it switches to the app's own link.
        assertEquals("null https://app.biligame.com/page/detail_share.html?id=456", launch("com.a.game.bilibili", "bilibili", true));
        install("tv.danmaku.bili", 1);
        assertEquals("tv.danmaku.bili bilibili://game_center/detail?id=456&sourceType=fromShare",
                launch("com.a.game.bilibili", "bilibili", true));
    }

    /** Launches the store as the game does and gives the started intent's package and link. */
    private String launch(String packageName, String channel, boolean isComment) {
        AppStoreLauncher.launchAppStore("Example Game", packageName, channel, isComment);
        // getNextStartedActivity pops the intent, so each launch sees only the intent it started.
        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        // Null when nothing started, so a case can assert whether a store opened.
        return intent == null ? null : intent.getPackage() + " " + intent.getData();
    }

    /**
     * Adds a package with just a name and a version code to Robolectric's package manager.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = versionCode;
        shadowOf(mApplication.getPackageManager()).installPackage(packageInfo);
    }
}
