package com.dralatro.volleyapi;

import static com.dralatro.volleyapi.VolleyAPITest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralatro.app.MyApplication;
import com.dralatro.server.BackendStub;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleyAPILoginTest {

    @Test
    public void loginAnswerSavedGivesTheAppALoggedInAccountWithAWorkingSession() throws Exception {
        BackendStub.start();
        MyApplication app = MyApplication.getInstance();

        String answer = await((l, e) -> VolleyAPI.getInstance().postLogin("13800000001", "123456", "postLogin", l, e));
        LoginUtil.saveAccountInfo(new JSONObject(answer).getJSONObject("data"));

        assertTrue(app.isLogin());
        assertEquals(1001, app.getMyUid());
        String courses = await((l, e) -> VolleyAPI.getInstance().getUserCourses(app.getMyUid(), -1, 2, -1, 0, "t", l, e));
        assertEquals(JsonUtil.ResponseStatus.REQUEST_SUCCEED, JsonUtil.parseResponseStatusJson(courses));
        // As LoginActivity goes on: the account's profile comes encoded, and dataDecode opens it.
        String info = await((l, e) -> VolleyAPI.getInstance().getUidInfo(app.getMyUid(), app.getToken(), "getUidInfo", l, e));
        LoginUtil.saveGetUidInfo(VolleyAPI.dataDecode(new JSONObject(info).getString("data")));
        assertEquals("天河中学", app.getSchool());
        assertEquals("广州市", app.getCityName());
    }
}
