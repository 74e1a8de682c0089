/*
 * Checks vivo payment through VivoSDK: the order signature, the VivoPayInfo handed to
 * VivoUnionSDK.payV2, how results reach the pay listener, and an order cache kept in ZeusCache
 * under ZEUS_VIVO_ORDERS_INFO, which the tests read back as JSON. VivoUnionSDK.setNextPayResult
 * sets how the next payV2 ends (paid, cancelled, or the default unpaid) and whether its callback
 * fires at all. That lets a test leave a paid order unreported and recover it by querying after a
 * fresh login. Pay and query listeners append to one mResults list in arrival order, so assertions
 * index into it by position.
 */
package com.zeus.vivo;

import com.alibaba.fastjson.JSON;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.ZeusTestBase;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.OnQueryPayOrderInfoListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.pay.impl.ifc.entity.PayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VivoPayTest extends ZeusTestBase {
    /**
     * Filled by both pay and query listeners. JUnit 4 makes a new test instance per test method,
     * so the list starts empty in each test.
     */
    private final List<String> mResults = new ArrayList<>();

    @Test
    public void signLeavesOutEmptyValuesSortsKeysAndAppendsTheAppKeyMd5() {
        // extInfo is empty, so it must not appear in the signed string. HashMap iteration order is
        // arbitrary, so matching the fixed hash also shows that the keys are sorted.
        Map<String, String> params = new HashMap<>();
        params.put("productName", "gem");
        params.put("extInfo", "");
        params.put("appId", "a1");
        params.put("cpOrderNumber", "o1");
        // md5 of "appId=a1&cpOrderNumber=o1&productName=gem&" + md5("k"), worked out with md5sum
        assertEquals("fdb5ff5a9151b0f980b758089b425c42", VivoSignUtils.getVivoSign(params, "k"));
    }

    @Test
    public void payHandsVivoASignedOrderThatStaysCachedWhileUnpaid() {
        loggedIn();
        // No result is set, so payV2 answers PAY_UNPAID. The listener must get failure 12003 with
        // a JSON body of that code and the zeus order id, while the order stays cached. The extUid
        // passed on is the openid from login, which queryMissOrderResult later matches against.
        pay("zeus-order-1");

        VivoPayInfo vivoPayInfo = VivoUnionSDK.getLastPayInfo();
        assertEquals("test-app-id zeus-order-1 Gems A bag of gems 600 openid-1 http://localhost/notify payload-1",
                vivoPayInfo.getAppId() + " " + vivoPayInfo.getCpOrderNo() + " " + vivoPayInfo.getProductName() + " "
                        + vivoPayInfo.getProductDesc() + " " + vivoPayInfo.getOrderAmount() + " " + vivoPayInfo.getExtUid()
                        + " " + vivoPayInfo.getNotifyUrl() + " " + vivoPayInfo.getExtInfo());
        assertEquals("233c5c476221d95e5954a25b1f79b398", vivoPayInfo.getVivoSignature());
        assertEquals("[failed 12003 {\"code\":" + VivoUnionSDK.PAY_UNPAID + ",\"cpOrderNumber\":\"zeus-order-1\"}]", mResults.toString());
        PayInfo cached = cachedOrders().get(0);
        assertEquals("zeus-order-1 gems_60 600", cached.getZeusOrderId() + " " + cached.getPayParams().getProductId()
                + " " + cached.getPayParams().getPrice());
        assertTrue(payAnalyticsLog().contains("event=channel_pay_failed"));

        // a corrupt order cache makes pay throw: the failure reaches this pay's own listener
        ZeusCache.getInstance().saveString("ZEUS_VIVO_ORDERS_INFO", "not json");
        pay("zeus-order-2");
        // The message is passed as the assertion text, so a mismatch prints the actual failure.
        assertTrue(mResults.get(1), mResults.get(1).startsWith("failed 12003 pay failed. exception:"));
    }

    @Test
    public void paidOrderIsReportedToVivoAndPaidOrCancelledOrdersLeaveTheCache() {
        loggedIn();
        // Code 0 makes payV2 create a 32-character trans number and answer at once. Success must
        // empty the cache, and with nothing pending the query is expected to fail with 12001.
        VivoUnionSDK.setNextPayResult(0, true);
        pay("zeus-order-1");
        assertEquals("[paid zeus-order-1 game-order-1 600 gems_60 Gems payload-1]", mResults.toString());
        assertTrue(cachedOrders().isEmpty());
        query();
        assertEquals("query failed 12001", mResults.get(1));

        // Code -1 is a cancel. The cancelled order must leave the cache too, and the analytics log
        // must hold both the success and the cancel events.
        VivoUnionSDK.setNextPayResult(-1, true);
        pay("zeus-order-2");
        assertEquals("cancelled", mResults.get(2));
        assertTrue(cachedOrders().isEmpty());
        String log = payAnalyticsLog();
        assertTrue(log.contains("event=channel_return_success") && log.contains("event=channel_pay_cancel"));
    }

    @Test
    public void secondPayWhileOneIsPendingOnlyShowsAToast() {
        loggedIn();
        // An unanswered payV2 leaves the first order pending. The second pay must stop at a toast:
        // the last pay info is still order 1, and neither listener fires.
        VivoUnionSDK.setNextPayResult(0, false);
        pay("zeus-order-1");
        pay("zeus-order-2");
        assertEquals("支付结果确认中，请勿重复调用支付！", ShadowToast.getTextOfLatestToast());
        assertEquals("zeus-order-1", VivoUnionSDK.getLastPayInfo().getCpOrderNo());
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void paidOrderWhoseResultWasLostIsFoundByTheQueryAfterTheNextLogin() throws Exception {
        loggedIn();
        // The order is paid but unanswered, so payV2 keeps it as unreported under a new trans
        // number while the game hears nothing.
        VivoUnionSDK.setNextPayResult(0, false);
        pay("zeus-order-1");

        restartProcess();
        startVivo();
        // Before login, the query must deliver nothing, not even a failure. The login then lets
        // VivoSDK find the order by openid and report it to this same query listener as found,
        // after which the cache is empty.
        query();
        assertTrue(mResults.isEmpty());
        VivoAccountTest.login();
        assertEquals("[found zeus-order-1 game-order-1 600 gems_60 Gems payload-1]", mResults.toString());
        assertTrue(cachedOrders().isEmpty());
        query();
        assertEquals("query failed 12001", mResults.get(1));
    }

    private void loggedIn() {
        // Signs in before login so that pay has an openid to pass as extUid.
        startVivo();
        VivoUnionSDK.signIn("Player One", "openid-1", true, 20);
        VivoAccountTest.login();
    }

    private void pay(String zeusOrderId) {
        // Every order uses these same fields. Only the zeus order id varies, and the price of 600
        // is expected back as the order amount "600".
        PayParams payParams = new PayParams();
        payParams.setOrderId("game-order-1");
        payParams.setProductId("gems_60");
        payParams.setProductName("Gems");
        payParams.setProductDesc("A bag of gems");
        payParams.setPrice(600);
        payParams.setDeveloperPayload("payload-1");
        PayInfo payInfo = new PayInfo();
        payInfo.setZeusOrderId(zeusOrderId);
        payInfo.setPayParams(payParams);
        VivoSDK.getInstance().pay(payInfo, new OnChannelPayListener() {
            @Override
            public void onPaySuccess(ChannelPayResult channelPayResult) {
                mResults.add("paid " + describe(channelPayResult));
            }

            @Override
            public void onPayCancel() {
                mResults.add("cancelled");
            }

            @Override
            public void onPayFailed(int code, String msg) {
                mResults.add("failed " + code + " " + msg);
            }
        });
    }

    private void query() {
        VivoSDK.getInstance().queryPayOrderInfo(new OnQueryPayOrderInfoListener() {
            @Override
            public void onQuerySuccess(List<ChannelPayResult> channelPayResults) {
                for (ChannelPayResult channelPayResult : channelPayResults) {
                    mResults.add("found " + describe(channelPayResult));
                }
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                mResults.add("query failed " + code);
            }
        });
    }

    /** The result's fields; vivo's trans no only as present, since the stand-in makes it up. */
    private static String describe(ChannelPayResult result) {
        // 32 is the count of hex digits in a UUID once payV2 strips its dashes.
        assertEquals(32, result.getChannelOrderId().length());
        return result.getZeusOrderId() + " " + result.getOrderId() + " " + result.getPrice() + " " + result.getProductId()
                + " " + result.getProductName() + " " + result.getDeveloperPayload();
    }

    private static List<PayInfo> cachedOrders() {
        // Reads the cache as VivoSDK wrote it. Tests call this only while the cache holds valid
        // JSON, never after writing "not json" into it.
        return JSON.parseArray(ZeusCache.getInstance().getString("ZEUS_VIVO_ORDERS_INFO"), PayInfo.class);
    }

    private static String payAnalyticsLog() {
        StringBuilder log = new StringBuilder();
        // Joins every message logged under ChannelPayAnalytics's class name as its tag, one per
        // line, so that contains checks for an event can match any of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ChannelPayAnalytics.class.getName())) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }
}
