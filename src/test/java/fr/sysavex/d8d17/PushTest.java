/*
 * Checks push set-up from start to finish against the stub server and a stubbed GCM service.
 * PushConfig.start registers with GCM and then posts the stored token to the back office. The test
 * reads the id the back office answers with from the registrar's private registrationId field.
 * Each test clears the PushRegistrar singleton and installs GCM with its send permission, so the
 * first start in a test has to take the full registration path. A second start only posts the
 * stored token again. Removing the GCM package makes start throw.
 */
package fr.sysavex.d8d17;

import android.app.Application;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.GcmService;
import stubs.StubServer;
import unnamed.PushConfig;
import unnamed.PushRegistrar;
import unnamed.PushStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App comes into the build with the app core
public class PushTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server if needed and clears its recorded requests, so get(0) below is
        // this test's first post.
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Without this reset, an id left by an earlier test would make subscriberId() non-null
        // before any registration happens.
        ReflectionHelpers.setStaticField(PushRegistrar.class, "instance", null);
        GcmService.install(app);
        // GCM's permission, which the app's receiver (D8D17BroadcastReceiver) asks of the sender
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    /** The settings SplashActivity.configurePush builds in PROD when the service info names no push server. */
    private Map<String, String> settings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("CanalMultiPushManagerApplicationIdentifierKey", app.getString(R.string.push_key_prod));
        settings.put("CanalMultiPushManagerGCMApplicationIdKey", app.getString(R.string.push_gcm_id_prod));
        settings.put("CanalMultiPushManagerServerURLKey", app.getString(R.string.push_server_prod));
        return settings;
    }

    private String subscriberId() {
        // Stays null until the back office has answered a subscription post.
        return ReflectionHelpers.getField(PushRegistrar.getInstance(), "registrationId");
    }

    @Test
    public void startRegistersWithGcmAndTheBackOfficeThenResendsTheStoredId() throws Exception {
        PushConfig.start(settings(), app, null);
        // GCM is delivered on every pass because the registration only completes once the stub
        // delivers; waitFor idles the main looper between passes.
        TestSupport.waitFor(() -> {
            GcmService.deliver(app);
            return subscriberId() != null;
        });
        String token = PushStorage.getRegistrationId(app);
        // The token in the posted JSON is the one the registration stored, so the expected body is
        // built from storage rather than written out.
        String body = "{\"appid\":\"DEMO\",\"proto\":\"gcm\",\"token\":\"" + token + "\"}";
        assertEquals(body, server.requests("/subscribers").get(0).body);
        assertEquals("1", subscriberId());

        // The second start finds a stored token, so it only posts it again; the back office
        // answers "2" to this second subscription.
        PushConfig.start(settings(), app, null);
        TestSupport.waitFor(() -> "2".equals(subscriberId()));
        // No service is started for this second start, which shows that GCM is not asked for a
        // token again.
        assertNull(shadowOf(app).getNextStartedService());
        List<StubServer.Request> posts = server.requests("/subscribers");
        assertEquals(body, posts.get(1).body);
        assertEquals("push.backoffice.example", posts.get(1).host);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void startRefusesADeviceWithoutGoogleServices() {
        // Without the GCM package the device has no Google services, and start throws before any
        // request is made.
        shadowOf(app.getPackageManager()).removePackage(GcmService.PACKAGE);
        PushConfig.start(settings(), app, null);
    }
}
