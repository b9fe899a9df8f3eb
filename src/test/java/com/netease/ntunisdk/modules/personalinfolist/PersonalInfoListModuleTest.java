/*
 * Robolectric tests of PersonalInfoListModule.extendFunc. It replies with a JSON code and, for
 * uploadPersonalInfoEventDirectly, posts the event JSON to an upload URL. Both upload URLs point
 * at a MockWebServer, so each test can see whether a request went out and to which path.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoListModuleTest {
    private static final String EVENT = "{\"methodId\":\"uploadPersonalInfoEventDirectly\",\"event\":\"read_contacts\"}";
    private final MockWebServer server = new MockWebServer();
    private PersonalInfoListModule module;

    @Before
    public void setUp() throws Exception {
        server.start();
        // These static URLs are overwritten before every test, each with its own path, so the
        // assertion can tell which one was used.
        PILConstant.UPLOAD_URL = server.url("/upload").toString();
        PILConstant.UPLOAD_URL_OVERSEA = server.url("/upload-oversea").toString();
        // the test assets' ntunisdk_config holds EB 1
        module = new PersonalInfoListModule(RuntimeEnvironment.getApplication(), new IModulesCall() {
        });
    }

    @After
    public void tearDown() throws Exception {
        // isReport is static and sendsNothingWhenReportingIsOff clears it, so it is restored here
        // for the next test.
        PILConstant.isReport = true;
        server.shutdown();
    }

    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getInt("code");
    }

    @Test
    public void uploadsTheEventToTheOverseaUrl() throws Exception {
        // takeRequest waits up to five seconds, so the upload need not have finished when
        // extendFunc returns.
        String reply = module.extendFunc("", "", EVENT);
        assertEquals(PILConstant.PILExtendCode.SUCCESS.code, code(reply));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/upload-oversea", request.getPath());
        // The posted body is the caller's JSON unchanged, methodId included.
        assertEquals(EVENT, request.getBody().readUtf8());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.getHeader("X-Package-Name"));
        assertEquals("1.0.2", module.getVersion());
    }

    @Test
    public void sendsNothingWhenReportingIsOff() throws Exception {
        PILConstant.isReport = false;
        // With reporting off the reply is still SUCCESS, and the 500 ms wait confirms that nothing
        // was sent.
        assertEquals(PILConstant.PILExtendCode.SUCCESS.code, code(module.extendFunc("", "", EVENT)));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void otherMethodsAndMalformedJson() throws Exception {
        assertEquals(PILConstant.PILExtendCode.NO_EXIST_METHOD.code, code(module.extendFunc("", "", "{\"methodId\":\"other\"}")));
        // Unparseable input produces UNKNOWN_ERROR as a reply rather than an exception.
        assertEquals(PILConstant.PILExtendCode.UNKNOWN_ERROR.code, code(module.extendFunc("", "", "{methodId")));
        assertEquals(0, server.getRequestCount());
    }
}
