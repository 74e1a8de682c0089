/*
 * Stand-in for vivo's union SDK (a sign-in and billing service that can't be had here), see README.md.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one vivo account signed in on this phone and the orders paid through it. Payment answers
 * unpaid unless a test's own call to {@link #setNextPayResult} says otherwise.
 */
public class VivoUnionSDK {
    /** payV2's code for an order that was not paid */
    public static final int PAY_UNPAID = -100;

    private static VivoUnionSDK sInstance;

    private VivoAccountCallback mAccountCallback;
    private MissOrderEventHandler mMissOrderEventHandler;
    private String mName;
    private String mOpenId;
    private boolean mRealName;
    private int mAge;
    private int mNextPayCode = PAY_UNPAID;
    private boolean mNextPayAnswered = true;
    private VivoPayInfo mLastPayInfo;
    private VivoConstants.JumpType mLastJump;
    // vivo trans no -> paid order that the game has not reported complete
    private final Map<String, VivoPayInfo> mUnreportedOrders = new LinkedHashMap<>();

    private static VivoUnionSDK get() {
        if (sInstance == null) {
            sInstance = new VivoUnionSDK();
        }
        return sInstance;
    }

    /** Signs a vivo account in on the phone: login and real-name info report it. */
    public static void signIn(String name, String openid, boolean isRealName, int age) {
        get().mName = name;
        get().mOpenId = openid;
        get().mRealName = isRealName;
        get().mAge = age;
    }

    /** For tests only: the next payV2 ends with code (0 paid, -1 cancelled); not answered, the game never hears of it. */
    public static void setNextPayResult(int code, boolean answered) {
        get().mNextPayCode = code;
        get().mNextPayAnswered = answered;
    }

    public static VivoPayInfo getLastPayInfo() {
        return get().mLastPayInfo;
    }

    public static VivoConstants.JumpType getLastJump() {
        return get().mLastJump;
    }

    public static void onPrivacyAgreed(Context context) {
        // the stand-in gathers nothing, so consent starts nothing further
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        get().mMissOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        get().mAccountCallback = callback;
    }

    public static void login(Activity activity) {
        VivoUnionSDK sdk = get();
        if (sdk.mAccountCallback == null) {
            return;
        }
        if (sdk.mOpenId == null) {
            sdk.mAccountCallback.onVivoAccountLoginCancel();
        } else {
            sdk.mAccountCallback.onVivoAccountLogin(sdk.mName, sdk.mOpenId, UUID.randomUUID().toString());
        }
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (get().mOpenId == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(get().mRealName, get().mAge);
        }
    }

    public static void jumpTo(VivoConstants.JumpType jumpType) {
        get().mLastJump = jumpType;
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        VivoUnionSDK sdk = get();
        int code = sdk.mNextPayCode;
        boolean answered = sdk.mNextPayAnswered;
        sdk.mNextPayCode = PAY_UNPAID;
        sdk.mNextPayAnswered = true;
        sdk.mLastPayInfo = payInfo;
        String transNo = null;
        if (code == 0) {
            transNo = UUID.randomUUID().toString().replace("-", "");
            sdk.mUnreportedOrders.put(transNo, payInfo);
        }
        if (answered) {
            callback.onVivoPayResult(code, new OrderResultInfo(transNo, payInfo.getCpOrderNo()));
        }
    }

    public static void queryMissOrderResult(String openid) {
        List<OrderResultInfo> orders = new ArrayList<>();
        for (Map.Entry<String, VivoPayInfo> entry : get().mUnreportedOrders.entrySet()) {
            if (openid.equals(entry.getValue().getExtUid())) {
                orders.add(new OrderResultInfo(entry.getKey(), entry.getValue().getCpOrderNo()));
            }
        }
        if (get().mMissOrderEventHandler != null) {
            get().mMissOrderEventHandler.process(orders);
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        for (String transNo : transNos) {
            get().mUnreportedOrders.remove(transNo);
        }
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
