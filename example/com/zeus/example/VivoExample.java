/*
 * Runs the whole game-side flow once under Robolectric and prints each outcome rather than
 * asserting it. It puts the SDK params into the application's meta-data, starts ZeusSDK then
 * VivoSDK, records consent and opens an activity. It then calls login, real-name certification,
 * the forum, pay, the missed-order query, the app store and exit in turn. Each step reads its
 * params through the ZeusSDK context, so the init calls must come first, and the activity opened
 * here is the one the exit step later checks for finishing.
 */
package com.zeus.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.appstore.AppStoreLauncher;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.OnQueryPayOrderInfoListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.PayParams;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;
import com.zeus.vivo.VivoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, run under Robolectric: starts the SDK and the vivo plug-in, then does each job
 * and prints what comes back. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoExample {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        // the game's SDK params, as its AndroidManifest's <meta-data> gives them
        Bundle metaData = new Bundle();
        metaData.putString("Vivo_CpID", "example-cp-id");
        metaData.putString("Vivo_AppID", "example-app-id");
        metaData.putString("Vivo_AppKey", "example-app-key");
        metaData.putString("Zeus_NotifyUrl", "http://localhost:8080/pay/vivo/notify");
        // Robolectric's package manager hands back this mutable package info, so writing metaData
        // here is what ParamsUtils later reads as the manifest's meta-data; it must happen before
        // any param is read.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData = metaData;

        // ZeusSDK must be initialised before setAgreePrivacyPolicy, because ZeusCache reaches its
        // SharedPreferences through ZeusSDK's context, which is null until init; init also
        // registers the lifecycle callbacks that track the activity below.
        ZeusSDK.getInstance().init(application);
        VivoSDK.getInstance().init(application);
        ZeusSDK.getInstance().setAgreePrivacyPolicy(true);
        VivoSDK.getInstance().onPrivacyPolicyAgree();
        // Built after init so ActivityLifecycleManager records it as the current activity on
        // create and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Signs a player in on the VivoUnionSDK side first, so the plug-in's login below has an
        // account to report.
        VivoUnionSDK.signIn("Example Player", "example-openid", true, 20);

        VivoSDK.getInstance().login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                print("login", JSON.toJSONString(channelUserInfo));
            }
        });
        VivoSDK.getInstance().realNameCertification(new OnChannelRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(int age) {
                print("real-name certification", "success, age " + age);
            }

            @Override
            public void onCertificationFailed() {
                print("real-name certification", "failed");
            }
        });
        VivoSDK.getInstance().gameForum();
        print("game forum", "vivo jumped to " + VivoUnionSDK.getLastJump());

        PayParams payParams = new PayParams();
        payParams.setOrderId("game-order-1");
        payParams.setProductId("gems_60");
        payParams.setProductName("60 gems");
        payParams.setProductDesc("A bag of 60 gems");
        // Price is in fen per PayParams, so 600 is 6.00 in the main unit.
        payParams.setPrice(600);
        payParams.setDeveloperPayload("payload-1");
        PayInfo payInfo = new PayInfo();
        payInfo.setZeusOrderId("zeus-order-1");
        payInfo.setPayParams(payParams);
        VivoSDK.getInstance().pay(payInfo, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult channelPayResult) {
                print("pay", "success " + JSON.toJSONString(channelPayResult));
            }

            @Override
            public void onPayCancel() {
                print("pay", "cancelled");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                print("pay", "failed " + code + " " + msg);
            }
        });
        VivoSDK.getInstance().queryPayOrderInfo(new OnQueryPayOrderInfoListener() {
            @Override
            public void onQuerySuccess(List<ChannelPayResult> channelPayResults) {
                print("missed orders", JSON.toJSONString(channelPayResults));
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                print("missed orders", "none: " + code + " " + msg);
            }
        });

        AppStoreLauncher.launchAppStore("Example Game", "com.example.game.vivo", "vivo", true);
        // Pops the intent the store launch started, so a later launch would be seen on its own.
        Intent storeIntent = shadowOf(application).getNextStartedActivity();
        print("app store", storeIntent.getPackage() + " " + storeIntent.getData());

        VivoSDK.getInstance().sdkExit();
        // The exit prompt is read back as the newest AlertDialog Robolectric has recorded.
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        print("exit dialog", String.valueOf(shadowOf(exitDialog).getMessage()));
        exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main looper by the button click, so the finishing and kill
        // checks below see its effect.
        shadowOf(Looper.getMainLooper()).idle();
        print("exit", "activity finishing " + activity.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Prints one line per job in the form [job] result, e.g. [pay] cancelled.
     */
    private static void print(String job, String result) {
        System.out.println("[" + job + "] " + result);
    }
}
