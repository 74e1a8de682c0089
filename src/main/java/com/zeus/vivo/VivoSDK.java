/*
 * Connects the host game framework to the vivo union SDK for login, real-name lookup, payment,
 * missed-order recovery and exit, all through one lazily created shared instance. init reads the
 * app credentials and hooks the activity lifecycle, but the vivo SDK itself starts only after
 * privacy consent, through onPrivacyPolicyAgree, and the account callback is registered once an
 * activity exists. A login or order query asked for too early is recorded in a flag and replayed
 * when startup or the login callback arrives. Each dispatched payment is appended to a JSON list
 * of PayInfo in ZeusCache, and entries leave that list on cancel or after a completion report.
 * Listeners sit in fields and are cleared once their single result is delivered.
 */
package com.zeus.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.OnQueryPayOrderInfoListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoSDK {
    private static final String TAG = VivoSDK.class.getName();
    
    /**
     * Returned by getPayPlatform and used as the channel name in login results, analytics and
     * debug logs.
     */
    private static final String PAY_PLATFORM = "vivo";
    /**
     * Cache key holding the pending orders as a fastjson array of PayInfo; pay appends to it,
     * checkOrders reads it, removeCacheOrder prunes it.
     */
    private static final String PREF_KEY = "ZEUS_VIVO_ORDERS_INFO";
    
    /**
     * Set once by initVivoSDK; until then login is deferred and forum, real-name and exit calls do
     * nothing.
     */
    private boolean mInit;
    // 初始化的回调会多次，避免处理多次
    private boolean mInitCallback;
    
    // 是否去登录了
    private boolean mToLogin;
    private String mCpId;
    /**
     * App id sent to vivo and included in the signed pay parameters.
     */
    private String mAppId;
    /**
     * Used only as the signing key passed to VivoSignUtils.
     */
    private String mAppKey;
    // 用户在该游戏下的唯一id
    private String mOpenId = "";
    /**
     * True from the payV2 dispatch until PayCallback gets any result code or pay throws; while
     * true, pay only shows a toast.
     */
    private boolean mPaying = false;
    private OnChannelPayListener mOnPayListener;
    /**
     * Pending query listener; answered once, by the missed-order handler or by checkOrders, then
     * set to null.
     */
    private OnQueryPayOrderInfoListener mOnQueryPayOrderListener;
    /**
     * Set when a query arrives with no openid; the login callback clears it and replays the query
     * with the saved listener.
     */
    private boolean mQueryPayOrderInfo;
    /**
     * Kept until a login success is delivered; a null listener passed to login leaves the earlier
     * one in place.
     */
    private OnChannelLoginListener mLoginListener;
    /**
     * Reused across login cancels while it belongs to the current activity.
     */
    private ZeusDefaultDialog mZeusDefaultDialog;
    /**
     * True from login() until vivo reports a login, logout or cancel; it blocks a second login and
     * decides whether a cancel re-prompts the user.
     */
    private boolean mLogining = false;
    private boolean mOnResume = true;
    private static VivoSDK sInstance;
    
    /**
     * Delivered at most once, either straight from the cached state in realNameCertification or
     * from the getRealNameInfo callback.
     */
    private OnChannelRealNameCertificationListener mOnChannelRealNameCertificationListener;
    
    /**
     * Receives vivo's missed-order results after queryPayOrderInfo asks for them; a non-empty list
     * goes to checkOrders for matching, and an empty or null list fails the pending query with
     * code 12001.
     */
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        
        @Override
        public void process(List<OrderResultInfo> orderResultInfos) {
            LogUtils.d(TAG, "[MissOrderEventHandler process] " + orderResultInfos);
            if(orderResultInfos != null && orderResultInfos.size() > 0) {
                checkOrders(orderResultInfos);
            }else {
                if(mOnQueryPayOrderListener != null) {
                    mOnQueryPayOrderListener.onQueryFailed(12001, "query no vivo order");
                    mOnQueryPayOrderListener = null;
                }
            }
        }
    };
    
    /**
     * Creates the instance lazily, taking the class lock only while it is still null, so later
     * calls return the same object without locking.
     */
    public static VivoSDK getInstance() {
        if(sInstance == null) {
            synchronized (VivoSDK.class) {
                if(sInstance == null) {
                    sInstance = new VivoSDK();
                }
            }
        }
        return sInstance;
    }

    public String getPayPlatform() {
        return PAY_PLATFORM;
    }

    /**
     * Reads credentials and installs lifecycle hooks on every call, but the vivo SDK starts here
     * only if consent was already given; otherwise startup waits for onPrivacyPolicyAgree.
     */
    public void init(Context context) {
        LogUtils.i(TAG, "[vivo plugin init] v4.0.7");
        ZeusSDK.getInstance().removePermission("android.permission.WRITE_EXTERNAL_STORAGE");
        parseSDKParams();
        // onCreate covers activities created after the SDK started, so the account callback gets
        // an activity; onResume refreshes real-name state whenever a user is logged in.
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onCreate(Activity activity) {
                if(mInit) {
                    initCallback(activity);
                }
            }
            
            @Override
            public void onResume() {
                mOnResume = true;
                if(!TextUtils.isEmpty(mOpenId)) {
                    getRealNameInfo();
                }
            }
            
            @Override
            public void onPause() {
                mOnResume = false;
            }
        });
        
        // 判断是否同意隐私协议
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            // Only the main process starts the vivo SDK, so other processes of the app never
            // register handlers.
            if (AppUtils.isMainProcess(context)) {
                onPrivacyPolicyAgree();
            }
        }
    }

    /**
     * These values must be present before pay runs, since the app id and key go into every signed
     * order.
     */
    private void parseSDKParams() {
        mCpId = ParamsUtils.getString("Vivo_CpID");
        mAppId = ParamsUtils.getString("Vivo_AppID");
        mAppKey = ParamsUtils.getString("Vivo_AppKey");
    }

    /**
     * Starts the SDK with the application context first, so the missed-order handler is registered
     * before vivo is told consent was given.
     */
    public void onPrivacyPolicyAgree() {
        Context applicationContext = ZeusSDK.getInstance().getContext();
        initVivoSDK(applicationContext);
        VivoUnionSDK.onPrivacyAgreed(applicationContext);
    }

    /**
     * Guarded by mInit, so repeated consent or init calls start the SDK only once.
     */
    private void initVivoSDK(final Context context) {
        if(!mInit) {
            LogUtils.i(TAG, "[vivo sdk init] ");
            DebugLogManager.log(LogType.PAY_PLAT, LogResult.OK,  getPayPlatform() + "初始化成功");
            VivoUnionSDK.registerMissOrderEventHandler(context, mMissOrderEventHandler);
            // Must be set before the deferred login below; otherwise login would see the SDK as
            // not started and just set mToLogin again.
            mInit = true;
            // With no current activity yet, the lifecycle onCreate hook registers the account
            // callback later.
            Activity activity = ZeusPlatform.getInstance().getActivity();
            if(activity != null) {
                initCallback(activity);
            }
            // Replays a login requested before startup, using the listener saved at that time.
            if(mToLogin) {
                mToLogin = false;
                login(mLoginListener);
            }
        }
    }

    /**
     * Registers the vivo account callback only once per instance, whichever of initVivoSDK or
     * onCreate reaches it first.
     */
    public void initCallback(final Activity activity) {
        if(!mInitCallback) {
            mInitCallback = true;
            LogUtils.i(TAG, "[initCallback] " + activity);
            VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
                @Override
                public void onVivoAccountLogin(String name, String openid, String authToken) {
                    LogUtils.i(TAG, "[onVivoAccountLogin] name=" + name + ", openid=" + openid);
                    mOpenId = openid;
                    String extraInfo = encodeLoginResult(openid, name, authToken);
                    // Login-return analytics are sent only when login() started this login; a
                    // login reported without one skips them but still updates mOpenId.
                    if(mLogining) {
                        mLogining = false;
                        LoginEvent loginEvent = new LoginEvent();
                        loginEvent.setUserId("");
                        loginEvent.setEvent("channel_login_return_success");
                        ChannelLoginAnalytics.loginAnalytics(loginEvent);
                    }
                    if(mLoginListener != null) {
                        ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                        channelUserInfo.setChannelName(getPayPlatform());
                        channelUserInfo.setChannelUserId(openid);
                        channelUserInfo.setChannelUserName(name);
                        channelUserInfo.setChannelExtraInfo(extraInfo);
                        mLoginListener.onLoginSuccess(channelUserInfo);
                        mLoginListener = null;
                    }
                    // Refreshes the cached real-name flag and age, and answers any certification
                    // request still waiting.
                    getRealNameInfo();
                    // Passing the field back in keeps the saved listener, because
                    // queryPayOrderInfo only replaces it when the argument is non-null.
                    if(mQueryPayOrderInfo) {
                        mQueryPayOrderInfo = false;
                        queryPayOrderInfo(mOnQueryPayOrderListener);
                    }
                }
    
                @Override
                public void onVivoAccountLogout(int code) {
                    LogUtils.i(TAG, "[onVivoAccountLogout] code=" + code);
                    mLogining = false;
                    mOpenId = "";
                }
    
                @Override
                public void onVivoAccountLoginCancel() {
                    LogUtils.i(TAG, "[onVivoAccountLoginCancel] ");
                    LoginEvent loginEvent = new LoginEvent();
                    loginEvent.setUserId("");
                    loginEvent.setEvent("channel_login_return_cancel");
                    loginEvent.setDetail("onVivoAccountLoginCancel");
                    ChannelLoginAnalytics.loginAnalytics(loginEvent);
                    if (mLogining) {
                        mLogining = false;
                        // 第一次登录，点击取消按钮，一直弹
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("进入游戏前请先登录vivo账号噢~");
                                Activity activity = ZeusPlatform.getInstance().getActivity();
                                if (activity != null) {
                                    // A new dialog is built when none exists or the old one
                                    // belongs to another activity, so it is never shown over a
                                    // stale activity.
                                    if (mZeusDefaultDialog == null || mZeusDefaultDialog.getOwnerActivity() != activity) {
                                        mZeusDefaultDialog = new ZeusDefaultDialog.Builder(activity)
                                                .isShowClose(true)
                                                .setCancelable(false)
                                                .setTitle("提示")
                                                .setMessage("亲爱的玩家，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，进入游戏前，需要登录VIVO账号，如果您的VIVO账号还未完成实名认证，则还需要填写身份信息完成实名认证后，才能继续游戏。")
                                                .setConfirmButton("登录VIVO账号", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Cleared again before retrying so the in-progress
                                                                // guard in login does not drop the retry.
                                                                mLogining = false;
                                                                login(mLoginListener);
                                                            }
                                                        }, 500);
                                                    }
                                                })
                                                .setCloseButtonListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mLogining = false;
                                                                login(mLoginListener);
                                                            }
                                                        }, 500);
                                                    }
                                                })
                                                .build();
                                    }
                                    // Skips show when the dialog is still visible from an earlier
                                    // cancel.
                                    if (mZeusDefaultDialog != null && !mZeusDefaultDialog.isShowing()) {
                                        mZeusDefaultDialog.show();
                                    }
                                } else {
                                    // With no activity there is nothing to show the dialog on, so
                                    // login is retried straight away.
                                    mLogining = false;
                                    login(mLoginListener);
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Opens the vivo forum only after startup; earlier calls are ignored.
     */
    public void gameForum() {
        if(mInit) {
            VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
        }
    }
    
    /**
     * The listener is stored before the init check, so if the SDK has not started it stays pending
     * and a later getRealNameInfo (on login or resume) answers it.
     */
    public void realNameCertification(OnChannelRealNameCertificationListener listener) {
        mOnChannelRealNameCertificationListener = listener;
        if(mInit) {
            boolean isRealNameCertification = ZeusSDK.getInstance().isRealNameCertification();
            // When the framework already holds a certified result, the cached age is returned
            // without asking vivo.
            if(isRealNameCertification) {
                int playerAge = ZeusSDK.getInstance().getPlayerAge();
                if(mOnChannelRealNameCertificationListener != null) {
                    mOnChannelRealNameCertificationListener.onCertificationSuccess(playerAge);
                    mOnChannelRealNameCertificationListener = null;
                }
            }else {
                getRealNameInfo();
            }
        }
    }

    /**
     * Asks vivo about the current user's real-name state through the current activity and writes
     * the answer into the framework's cached flag and age.
     */
    private void getRealNameInfo() {
        VivoUnionSDK.getRealNameInfo(ZeusPlatform.getInstance().getActivity(), new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName,int age) {
                // isRealName true 是实名用户 false 不是实名用户
                LogUtils.d(TAG, "[onGetRealNameInfoSucc] isRealName=" + isRealName + ", age=" + age);
                if(isRealName) {
                    ZeusSDK.getInstance().setRealNameCertification(true);
                    // An age of 0 or less leaves the earlier stored age in place; for example a
                    // real-name reply with age 0 still sets the flag but reports 0 to the
                    // listener.
                    if (age > 0) {
                        ZeusSDK.getInstance().setPlayerAge(age);
                    }
                    if(mOnChannelRealNameCertificationListener != null) {
                        mOnChannelRealNameCertificationListener.onCertificationSuccess(age);
                        mOnChannelRealNameCertificationListener = null;
                    }
                }else {
                    // A user without real name gets age -1 stored, so a later
                    // realNameCertification will ask vivo again.
                    ZeusSDK.getInstance().setRealNameCertification(false);
                    ZeusSDK.getInstance().setPlayerAge(-1);
                    if(mOnChannelRealNameCertificationListener != null) {
                        mOnChannelRealNameCertificationListener.onCertificationFailed();
                        mOnChannelRealNameCertificationListener = null;
                    }
                }
            }
    
            @Override
            public void onGetRealNameInfoFailed() {
                LogUtils.e(TAG, "[onGetRealNameInfoFailed] ");
                if(mOnChannelRealNameCertificationListener != null) {
                    mOnChannelRealNameCertificationListener.onCertificationFailed();
                    mOnChannelRealNameCertificationListener = null;
                }
            }
        });
    }

    /**
     * Three outcomes: before startup the request is deferred through mToLogin; while a login is
     * running it is ignored; otherwise start analytics are sent and vivo's login UI is opened.
     */
    public void login(OnChannelLoginListener listener) {
        if(listener != null) {
            mLoginListener = listener;
        }
        if(!mInit) {
            mToLogin = true;
            return;
        }
        if(mLogining) {
            LogUtils.w(TAG, "[logining...] ");
            return;
        }
        mLogining = true;
        LogUtils.i(TAG, "[login vivo account] ");
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("channel_login_start");
        ChannelLoginAnalytics.loginAnalytics(loginEvent);
        loginVivo();
    }
    
    /**
     * With no current activity nothing is opened, and mLogining stays true until vivo reports a
     * result.
     */
    private void loginVivo() {
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if(activity != null) {
            VivoUnionSDK.login(activity);
        }
    }

    /**
     * Builds the extra info, for example {"openid":"a1","name":"p","token":"t"}; a null argument
     * leaves its key out, since org.json's put drops a key whose value is null.
     */
    private String encodeLoginResult(String openid, String name, String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", openid);
            jsonObject.put("name", name);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return jsonObject.toString();
    }

    /**
     * While a payment is awaiting its result, a new call only shows a toast and its listener is
     * neither stored nor called.
     */
    public void pay(final PayInfo payInfo, OnChannelPayListener onChannelPayListener) {
        try {
            if(mPaying) {
                Toast.makeText(ZeusSDK.getInstance().getContext(), "支付结果确认中，请勿重复调用支付！", Toast.LENGTH_LONG).show();
            }else {
                if(onChannelPayListener != null) {
                    mOnPayListener = onChannelPayListener;
                }
                LogUtils.d(TAG, "[extension] " + payInfo.getExtension());
                String notifyUrl = ZeusSDK.getInstance().getNotifyUrl();
                // For the game named "ark" the framework's notify URL is replaced with a fixed
                // one.
                if("ark".equals(ZeusSDK.getInstance().getGameName())) {
                    notifyUrl = "http://pay-server.example:20005/game/pay/vivo/notify";
                }
                LogUtils.d(TAG, "[notifyUrl] " + notifyUrl);
                String zeusOrderId = payInfo.getZeusOrderId();
                String productName = payInfo.getPayParams().getProductName();
                String productDesc = payInfo.getPayParams().getProductDesc();
                int price = payInfo.getPayParams().getPrice();
                String developerPayload = payInfo.getPayParams().getDeveloperPayload();
                //保存到本地，以便补单时查询
                String orderInfos = ZeusCache.getInstance().getString(PREF_KEY);
                // The order is cached before vivo is called, so a later missed-order query can
                // match it by cpOrderNumber; if the cached text parses to null, this order is not
                // cached.
                List<PayInfo> payInfos;
                if (!TextUtils.isEmpty(orderInfos)) {
                    LogUtils.d(TAG, "[cache order list] " + orderInfos);
                    payInfos = JSON.parseArray(orderInfos, PayInfo.class);
                }else {
                    payInfos = new ArrayList<PayInfo>();
                }
                if(payInfos != null) {
                    payInfos.add(payInfo);
                    ZeusCache.getInstance().saveString(PREF_KEY, JSON.toJSONString(payInfos));
                }
                
                // The same values must go into both the signed map and VivoPayInfo; for example a
                // price of 600 becomes orderAmount "600" in both, and any mismatch would no longer
                // match the signature.
                Map<String, String> params = new HashMap<>();
                params.put("appId", mAppId);
                params.put("cpOrderNumber", zeusOrderId);
                // 商品名称
                params.put("productName", productName);
                params.put("productDesc", productDesc);
                params.put("orderAmount", String.valueOf(price));
                params.put("notifyUrl", notifyUrl);
                params.put("extInfo", developerPayload);
                String signature = VivoSignUtils.getVivoSign(params, mAppKey);
                LogUtils.d(TAG, "[sign] " + signature);
                VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                        .setAppId(mAppId)
                        .setCpOrderNo(zeusOrderId)
                        .setProductName(productName)
                        .setProductDesc(productDesc)
                        .setOrderAmount(String.valueOf(price))
                        .setVivoSignature(signature)
                        .setExtUid(mOpenId)
                        .setNotifyUrl(notifyUrl)
                        .setExtInfo(developerPayload)
                        .build();

                // Set just before dispatch, so an exception raised while building the order leaves
                // it false.
                mPaying = true;
                VivoUnionSDK.payV2(ZeusPlatform.getInstance().getActivity(), vivoPayInfo, new PayCallback(payInfo));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
            if (mOnPayListener != null) {
                mOnPayListener.onPayFailed(12003, "pay failed. exception:" + e.getMessage());
                mOnPayListener = null;
            }
            mPaying = false;
        }
    }

    /**
     * Rewrites the cached list without the first entry whose id matches; for example [A,B,C] with
     * B gives [A,C], and an empty id removes nothing but still saves the list again.
     */
    private void removeCacheOrder(String zeusOrderId) {
        String orderInfos = ZeusCache.getInstance().getString(PREF_KEY);
        LogUtils.d(TAG, "[removeCacheOrder] cache order list=" + orderInfos);
        if(!TextUtils.isEmpty(orderInfos)) {
            List<PayInfo> payInfos = JSON.parseArray(orderInfos, PayInfo.class);
            if (payInfos != null) {
                for(int i = 0; i < payInfos.size(); i++) {
                    PayInfo payInfo = payInfos.get(i);
                    if(payInfo != null && !TextUtils.isEmpty(zeusOrderId) && payInfo.getZeusOrderId().equals(zeusOrderId)) {
                        LogUtils.d(TAG, "[removeCacheOrder] PayInfo=" + payInfo);
                        payInfos.remove(i);
                        break;
                    }
                }
                ZeusCache.getInstance().saveString(PREF_KEY, JSON.toJSONString(payInfos));
            }
        }
    }
    
    /**
     * Matches each vivo order against each cached order by id and builds a pay result for each
     * match, sending analytics and reporting it complete to vivo with isReOrder true.
     */
    private void checkOrders(List<OrderResultInfo> orderResultInfos) {
        String orderInfos = ZeusCache.getInstance().getString(PREF_KEY);
        if(!TextUtils.isEmpty(orderInfos)) {
            LogUtils.d(TAG, "[checkOrders] cache order list=" + orderInfos);
            // The loops walk this parsed local list, so the cache rewrite done by
            // reportOrderComplete inside the loop does not disturb the iteration.
            List<PayInfo> payInfos = JSON.parseArray(orderInfos, PayInfo.class);
            if (payInfos != null && payInfos.size() > 0) {
                List<ChannelPayResult> channelPayResultList = new ArrayList<>();
                for (OrderResultInfo orderResultInfo : orderResultInfos) {
                    for (PayInfo payInfo : payInfos) {
                        if (payInfo.getZeusOrderId().equals(orderResultInfo.getCpOrderNumber())) {
                            String resultJson = null;
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("transNo", orderResultInfo.getTransNo());
                                jsonObject.put("cpOrderNumber", orderResultInfo.getCpOrderNumber());
                                resultJson = jsonObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ChannelPayResult channelPayResult = new ChannelPayResult();
                            channelPayResult.setOrderId(payInfo.getPayParams().getOrderId());
                            channelPayResult.setZeusOrderId(payInfo.getZeusOrderId());
                            channelPayResult.setChannelOrderId(orderResultInfo.getTransNo());
                            channelPayResult.setPrice(payInfo.getPayParams().getPrice());
                            channelPayResult.setProductId(payInfo.getPayParams().getProductId());
                            channelPayResult.setProductName(payInfo.getPayParams().getProductName());
                            channelPayResult.setDeveloperPayload(payInfo.getPayParams().getDeveloperPayload());
                            channelPayResultList.add(channelPayResult);
                            ChannelPayAnalytics.payAnalytics(getPayPlatform(), "channel_query_pay_success", payInfo, resultJson);
                            reportOrderComplete(channelPayResult.getZeusOrderId(), channelPayResult.getChannelOrderId(), true);
                        }
                    }
                }
                LogUtils.d(TAG, "[checkOrders] PayOrderInfo list=" + channelPayResultList);
                // The listener gets every match in one list, or code 12001 when nothing matched,
                // and is then released.
                if(mOnQueryPayOrderListener != null) {
                    if(channelPayResultList.size() > 0) {
                        mOnQueryPayOrderListener.onQuerySuccess(channelPayResultList);
                    }else {
                        mOnQueryPayOrderListener.onQueryFailed(12001, "未查到掉单信息");
                    }
                    mOnQueryPayOrderListener = null;
                }
                return;
            }
        }
        // Reached when the cache is empty or holds an empty list; the query fails with code 12001.
        LogUtils.d(TAG, "[checkOrders] 本地无缓存订单");
        if(mOnQueryPayOrderListener != null) {
            mOnQueryPayOrderListener.onQueryFailed(12001, "未查到订单信息");
            mOnQueryPayOrderListener = null;
        }
    }

    /**
     * With an openid, vivo is asked for missed orders and the answer arrives in
     * mMissOrderEventHandler; without one, the query waits for the next login success.
     */
    public void queryPayOrderInfo(OnQueryPayOrderInfoListener queryPayOrderInfoListener) {
        LogUtils.d(TAG, "[queryPayOrderInfo] " + mOpenId);
        if(queryPayOrderInfoListener != null) {
            mOnQueryPayOrderListener = queryPayOrderInfoListener;
        }
        if(!TextUtils.isEmpty(mOpenId)) {
            VivoUnionSDK.queryMissOrderResult(mOpenId);
        }else {
            mQueryPayOrderInfo = true;
        }
    }

    /**
     * Both ids are required; if either is empty only a log is written and the cached order stays.
     */
    public void reportOrderComplete(String zeusOrderId, String channelOrderId, boolean isReOrder) {
        if(TextUtils.isEmpty(zeusOrderId)) {
            LogUtils.d(TAG, "[reportOrderComplete] zeusOrderId is null");
        } else if(TextUtils.isEmpty(channelOrderId)) {
            LogUtils.d(TAG, "[reportOrderComplete] channelOrderId is null");
        } else {
            LogUtils.d(TAG, "[reportOrderComplete] transNo = " + channelOrderId);
            List<String> uorderNumbers = new ArrayList<>();
            // vivo receives a single-item list holding the transNo, and the matching cache entry
            // is removed afterwards.
            uorderNumbers.add(channelOrderId);
            // 补单完成上报vivo,如果是补单约定结果isReOrder传true,如果不是传false
            VivoUnionSDK.reportOrderComplete(uorderNumbers, isReOrder);
            removeCacheOrder(zeusOrderId);
        }
    }

    /**
     * Ties each vivo pay result to the PayInfo that started it, so the result is reported against
     * the right cached order even though the pay listener is shared.
     */
    private class PayCallback implements VivoPayCallback {
        private PayInfo mPayInfo;
        PayCallback(PayInfo payInfo){
            mPayInfo = payInfo;
        }

        @Override
        public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
            LogUtils.d(TAG, "[Vivo pay result] code=" + code + " ,orderResultInfo=" + orderResultInfo);
            String resultJson = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("transNo", orderResultInfo.getTransNo());
                jsonObject.put("code",code);
                jsonObject.put("cpOrderNumber", orderResultInfo.getCpOrderNumber());
                resultJson = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(code == 0) {
                // 支付成功
                if (mOnPayListener != null) {
                    ChannelPayResult channelPayResult = new ChannelPayResult();
                    channelPayResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                    channelPayResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                    channelPayResult.setChannelOrderId(orderResultInfo.getTransNo());
                    channelPayResult.setPrice(mPayInfo.getPayParams().getPrice());
                    channelPayResult.setProductId(mPayInfo.getPayParams().getProductId());
                    channelPayResult.setProductName(mPayInfo.getPayParams().getProductName());
                    channelPayResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
                    mOnPayListener.onPaySuccess(channelPayResult);
                    mOnPayListener = null;
                }
                // The channel order id is stored on the PayInfo before analytics so the success
                // event carries it.
                mPayInfo.setChannelOrderId(orderResultInfo.getTransNo());
                ChannelPayAnalytics.payAnalytics(getPayPlatform(), "channel_return_success", mPayInfo, resultJson);
                mPaying = false;
                // Reports completion with isReOrder false, which also drops the cached order once
                // the transNo is present.
                reportOrderComplete(mPayInfo.getZeusOrderId(), orderResultInfo.getTransNo(), false);
            } else if (code == -1) {
                // 支付取消
                if (mOnPayListener != null) {
                    mOnPayListener.onPayCancel();
                    mOnPayListener = null;
                }
                ChannelPayAnalytics.payAnalytics(getPayPlatform(), "channel_pay_cancel", mPayInfo, resultJson);
                mPaying = false;
                // A cancelled order is removed from the cache directly, with no report sent to
                // vivo.
                removeCacheOrder(mPayInfo.getZeusOrderId());
            } else {
                // 支付失败
                if (mOnPayListener != null) {
                    mOnPayListener.onPayFailed(12003, resultJson);
                    mOnPayListener = null;
                }
                ChannelPayAnalytics.payAnalytics(getPayPlatform(), "channel_pay_failed", mPayInfo, resultJson);
                // A failed payment keeps its cached order, so a later queryPayOrderInfo can still
                // match it.
                mPaying = false;
            }
        }
    }

    /**
     * Before startup nothing happens; afterwards vivo's exit dialog is shown, confirming exits the
     * app and cancelling leaves it running.
     */
    public void sdkExit() {
        if(mInit) {
            VivoUnionSDK.exit(ZeusPlatform.getInstance().getActivity(),
                    new VivoExitCallback() {
                        @Override
                        public void onExitConfirm() {
                            AppUtils.exitApp();
                        }

                        @Override
                        public void onExitCancel() {
                        }
                    });
        }
    }
}
