package fr.sysavex.d8d17;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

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

    /** Does GCMIntentService's registration part until that class comes into the build with the screens. */
    public static class PushService extends GCMBaseIntentService {
        @Override
        protected void a(String registrationId) {
            PushRegistrar.register(registrationId, null);
        }

        @Override
        protected void onMessage(Context context, Intent intent) {
        }
    }

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PushRegistrar.class, "instance", null);
        GcmService.install(app);
        // Stands for D8D17BroadcastReceiver, which starts GCMIntentService
        app.registerReceiver(new GCMBroadcastReceiver() {
            @Override
            protected String getGCMIntentServiceClassName(Context context) {
                return PushService.class.getName();
            }
        }, new IntentFilter("com.google.android.c2dm.intent.REGISTRATION"), Context.RECEIVER_EXPORTED);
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
        return ReflectionHelpers.getField(PushRegistrar.getInstance(), "registrationId");
    }

    @Test
    public void startRegistersWithGcmAndTheBackOfficeThenResendsTheStoredId() throws Exception {
        PushConfig.start(settings(), app, null);
        TestSupport.waitFor(() -> {
            GcmService.deliver(app);
            return subscriberId() != null;
        });
        String token = PushStorage.getRegistrationId(app);
        String body = "{\"appid\":\"DEMO\",\"proto\":\"gcm\",\"token\":\"" + token + "\"}";
        assertEquals(body, server.requests("/subscribers").get(0).body);
        assertEquals("1", subscriberId());

        PushConfig.start(settings(), app, null);
        TestSupport.waitFor(() -> "2".equals(subscriberId()));
        assertNull(shadowOf(app).getNextStartedService());
        List<StubServer.Request> posts = server.requests("/subscribers");
        assertEquals(body, posts.get(1).body);
        assertEquals("push.backoffice.example", posts.get(1).host);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void startRefusesADeviceWithoutGoogleServices() {
        shadowOf(app.getPackageManager()).removePackage(GcmService.PACKAGE);
        PushConfig.start(settings(), app, null);
    }
}
