package com.zeus.vivo;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.ZeusTestBase;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VivoLoginTest extends ZeusTestBase {

    @Test
    public void loginReportsTheSignedInVivoAccount() throws Exception {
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
