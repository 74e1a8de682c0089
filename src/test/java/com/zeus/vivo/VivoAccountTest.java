/*
 * Drives the vivo channel's login, real-name check, forum jump and exit through VivoSDK, against a
 * VivoUnionSDK whose static account the tests set with signIn and whose last jump they read back
 * with getLastJump. Most tests call startVivo first. The ones that call init and then openActivity
 * or onPrivacyPolicyAgree fix the expected order: before consent, login and gameForum have no
 * effect at once, and a login asked early is answered once consent arrives. Each login or certify
 * call gives VivoSDK a listener that only appends to a list, so a test checks that list after each
 * step to see what was delivered and when.
 */
package com.zeus.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;

import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.ZeusTestBase;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VivoAccountTest extends ZeusTestBase {

    @Test
    public void loginReportsTheSignedInVivoAccount() throws Exception {
        // Expects exactly one onLoginSuccess for the signed-in account. The token in the extra
        // JSON is only checked as non-empty, because VivoUnionSDK.login passes a fresh random UUID
        // as the auth token.
        startVivo();
        VivoUnionSDK.signIn("Player One", "openid-1", true, 20);
        List<ChannelUserInfo> logins = login();

        assertEquals(1, logins.size());
        ChannelUserInfo user = logins.get(0);
        assertEquals("vivo", user.getChannelName());
        assertEquals("openid-1", user.getChannelUserId());
        assertEquals("Player One", user.getChannelUserName());
        JSONObject extra = new JSONObject(user.getChannelExtraInfo());
        assertEquals("openid-1", extra.getString("openid"));
        assertEquals("Player One", extra.getString("name"));
        assertFalse(extra.getString("token").isEmpty());
    }

    @Test
    public void loginAskedBeforeConsentRunsOnceVivoIsStarted() {
        VivoSDK.getInstance().init(mApplication);
        openActivity();
        VivoUnionSDK.signIn("Player One", "openid-1", true, 20);
        // init alone, without consent, must not answer this login. The listener stays held, and
        // after onPrivacyPolicyAgree the same list fills with the account, with no second login
        // call.
        List<ChannelUserInfo> logins = login();
        assertTrue(logins.isEmpty());

        VivoSDK.getInstance().onPrivacyPolicyAgree();
        assertEquals("openid-1", logins.get(0).getChannelUserId());
    }

    @Test
    public void consentGivenBeforeStartsVivoAtInitAndTheFirstActivityRegistersTheAccountCallback() {
        // With consent recorded before init, init is expected to start vivo at once, so gameForum
        // jumps even before any activity exists. VivoUnionSDK.login returns silently while no
        // account callback is registered, so the login below works only because openActivity
        // registers it.
        ZeusSDK.getInstance().setAgreePrivacyPolicy(true);
        VivoSDK.getInstance().init(mApplication);
        VivoSDK.getInstance().gameForum();
        assertEquals(VivoConstants.JumpType.FORUM, VivoUnionSDK.getLastJump());

        openActivity();
        VivoUnionSDK.signIn("Player One", "openid-1", true, 20);
        assertEquals(1, login().size());
    }

    @Test
    public void cancelledLoginShowsADialogWhoseButtonsLogInAgain() {
        startVivo();
        List<ChannelUserInfo> logins = login();
        // No account is signed in, so VivoUnionSDK.login calls onVivoAccountLoginCancel. After a
        // second of main-looper time, the test expects a toast and a showing ZeusDefaultDialog.
        runMainLooperFor(1000);
        assertEquals("进入游戏前请先登录vivo账号噢~", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ZeusDefaultDialog && dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("需要登录VIVO账号"));
        assertEquals("登录VIVO账号", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // close: logs in again after 500 ms, still no account, so the dialog comes back
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runMainLooperFor(500);
        // Timing after close: the dialog is hidden at 500 ms. By 1500 ms the retried login has
        // cancelled again and shown the same dialog instance once more.
        assertFalse(dialog.isShowing());
        runMainLooperFor(1000);
        assertTrue(dialog.isShowing());

        VivoUnionSDK.signIn("Player One", "openid-1", true, 20);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once an account is signed in, the positive button's retry must fire at exactly 500 ms:
        // the list is still empty at 499 ms and holds the account at 500 ms.
        runMainLooperFor(499);
        assertTrue(logins.isEmpty());
        runMainLooperFor(1);
        assertEquals("openid-1", logins.get(0).getChannelUserId());
    }

    @Test
    public void realNameCertificationAnswersFromStoredStateElseFromVivo() {
        startVivo();
        List<String> answers = new ArrayList<>();
        certify(answers);
        // The first certify, with no account, fails. After this signIn the account exists but is
        // not real-name, so it fails again, and the player age stays at -1.
        VivoUnionSDK.signIn("Player One", "openid-1", false, 0);
        certify(answers);
        assertEquals(-1, ZeusSDK.getInstance().getPlayerAge());
        VivoUnionSDK.signIn("Player One", "openid-1", true, 17);
        // A real-name answer with age 17 is expected to be stored in ZeusSDK. It is then both the
        // success result and the value returned by getPlayerAge.
        certify(answers);
        assertTrue(ZeusSDK.getInstance().isRealNameCertification());
        assertEquals(17, ZeusSDK.getInstance().getPlayerAge());
        // stored now: vivo is not asked
        VivoUnionSDK.signIn("Player One", "openid-1", false, 0);
        certify(answers);
        assertEquals("[failed, failed, success 17, success 17]", answers.toString());
    }

    @Test
    public void realNameInfoIsAskedAgainAfterLoginAndOnResume() {
        startVivo();
        // Login itself is expected to fetch real-name info, giving age 30. Changing the account's
        // age to 31 and then calling openActivity must fetch it again.
        VivoUnionSDK.signIn("Player One", "openid-1", true, 30);
        login();
        assertEquals(30, ZeusSDK.getInstance().getPlayerAge());

        VivoUnionSDK.signIn("Player One", "openid-1", true, 31);
        openActivity();
        assertEquals(31, ZeusSDK.getInstance().getPlayerAge());
    }

    @Test
    public void gameForumJumpsOnlyOnceVivoIsStarted() {
        VivoSDK.getInstance().init(mApplication);
        VivoSDK.getInstance().gameForum();
        // Before consent, gameForum must not reach VivoUnionSDK.jumpTo, so the last jump read back
        // here is null.
        assertNull(VivoUnionSDK.getLastJump());

        VivoSDK.getInstance().onPrivacyPolicyAgree();
        VivoSDK.getInstance().gameForum();
        assertEquals(VivoConstants.JumpType.FORUM, VivoUnionSDK.getLastJump());
    }

    @Test
    public void exitConfirmedEndsTheActivityAndTheProcessAndCancelledLeavesThem() {
        Activity activity = startVivo();
        // sdkExit shows VivoUnionSDK.exit's dialog. The negative button calls onExitCancel, and
        // idle() runs any posted work before the check that nothing ended.
        VivoSDK.getInstance().sdkExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

        VivoSDK.getInstance().sdkExit();
        // The positive button calls onExitConfirm. The test then expects the activity to be
        // finishing and the current process to be killed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Appends "failed" or "success <age>" in callback order, so a test can compare all answers as
     * one list string.
     */
    private static void certify(final List<String> answers) {
        VivoSDK.getInstance().realNameCertification(new OnChannelRealNameCertificationListener() {
            @Override
            public void onCertificationSuccess(int age) {
                answers.add("success " + age);
            }

            @Override
            public void onCertificationFailed() {
                answers.add("failed");
            }
        });
    }

    /**
     * Package-visible so that VivoPayTest can reuse it. The list is returned before any answer and
     * may fill later, for example after consent or a retried login, so callers keep the reference
     * and check it afterwards.
     */
    static List<ChannelUserInfo> login() {
        final List<ChannelUserInfo> logins = new ArrayList<>();
        VivoSDK.getInstance().login(new OnChannelLoginListener() {
            @Override
            public void onLoginSuccess(ChannelUserInfo channelUserInfo) {
                logins.add(channelUserInfo);
            }
        });
        return logins;
    }
}
