/*
 * Splash screen that fetches service info on each resume and decides whether the app may go on.
 * The OS release and installed app version are compared with the server's values through
 * isOlderVersion: a too-old OS or app gets a non-cancelable dialog that ends the activity, a newer
 * optional version gets a prompt whose dismissal is saved in shared preferences, and otherwise
 * push is configured and MainActivity starts after one second. A failed fetch shows an error
 * dialog that closes the screen. Delayed launches go through one Handler that onDestroy clears.
 */
package fr.sysavex.d8d17.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfoPush;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.Logger;
import unnamed.PushConfig;
import unnamed.TrackerSettings;

public class SplashActivity extends BaseActivity {
    /**
     * Used by both delayed MainActivity launches so onDestroy can cancel whichever is pending.
     */
    Handler handler = new Handler();
    private ProgressBar progressBar;

    static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Int constants for the outcome of the version checks; only MANDATORY_UPGRADE and
     * POSSIBLE_UPGRADE stop the default launch below.
     */
    static final class UpgradeState
    {
        public static final int NONE = 1;
        public static final int POSSIBLE_UPGRADE = 2;
        public static final int MANDATORY_UPGRADE = 3;
        public static final int DISMISSED = 4;

        protected UpgradeState() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar)findViewById(R.id.loading_progressbar);
        // The progress bar fades in only after 1.5 seconds, so a fast startup never shows it.
        progressBar.setAlpha(0.0f);
        progressBar.animate().alpha(1.0f).setStartDelay(1500);
        // Sets the analytics tracker's prefix and domain before the service request starts in
        // onResume.
        TrackerSettings settings = AnalyticsTracker.getSettings(this);
        settings.setPrefix(App.getAnalyticsPrefix(this));
        settings.domain = "stats.broadcaster.example/";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to the splash repeats the checks and can show a
        // dialog again.
        ServiceInfo.getInfo(this, new ServiceInfo.ServiceInfoHandler() {
            @Override
            public final void handle(final ServiceInfo info) {
                // Nothing is shown or started once the user has left this screen, as on failure.
                if (SplashActivity.this.isFinishing()) {
                    return;
                }
                try {
                    String minOsVer = info.getApplicationVersion().getMinimalOS();
                    // Release strings are compared part by part, e.g. "4.4.2" against a minimum of
                    // "5.0" is older, so the dialog shows and no launch follows.
                    if (isOlderVersion(Build.VERSION.RELEASE, minOsVer)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                        String osUrl = null;
                        builder.setMessage(info.getApplicationVersion().getMandatoryUpgradeOSFailureLabel());
                        // osUrl is null here, so the button reads OK and its click only finishes
                        // the activity.
                        String actionLabel = osUrl != null ? getString(R.string.download) : getString(R.string.ok);
                        builder.setPositiveButton(actionLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                if (osUrl != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(osUrl));
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }).setCancelable(false);
                        builder.show();
                        return;
                    }
                    // versionName of this package; if the lookup fails the exception is only
                    // logged and the splash stays open with no launch.
                    String pkgVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                    int status = UpgradeState.NONE;
                    final String upgradeUrl = info.getApplicationVersion().getUrlUpdate();
                    // This dialog cannot be cancelled and its button always ends the activity,
                    // opening the update URL first only when one exists.
                    if (isOlderVersion(pkgVer, info.getApplicationVersion().getMinimalAppVersion())) {
                        status = UpgradeState.MANDATORY_UPGRADE;
                        String message = info.getApplicationVersion().getMandatoryUpgradeLabel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                        builder.setMessage(message);
                        String actionLabel = upgradeUrl != null ? getString(R.string.download) : getString(R.string.ok);
                        builder.setPositiveButton(actionLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                if (upgradeUrl != null) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(upgradeUrl));
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }).setCancelable(false);
                        builder.show();
                    } else if (isOlderVersion(pkgVer, info.getApplicationVersion().getCurrentAppVersion())) {
                        final String version = info.getApplicationVersion().getCurrentAppVersion();

                        // "0" means nothing was ever dismissed. A prompt appears unless the
                        // dismissed version is newer than the installed one. Example: dismissed
                        // "2.1", installed "2.0" gives no prompt; once "2.1" is installed, the
                        // next offered version prompts again.
                        if (!isOlderVersion(pkgVer, getSharedPreferences("D8D17PrefsFile", MODE_PRIVATE).getString("lastUpdateDismissed", "0"))) {
                            status = UpgradeState.POSSIBLE_UPGRADE;
                            String message = info.getApplicationVersion().getPossibleUpgradeLabel();
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);

                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    // As on the mandatory path, the store opens only when there is
                                    // an update URL.
                                    if (upgradeUrl != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(upgradeUrl));
                                        startActivity(intent);
                                    }
                                    SplashActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    SharedPreferences.Editor editor = SplashActivity.this.getSharedPreferences("D8D17PrefsFile", MODE_PRIVATE).edit();
                                    editor.putString("lastUpdateDismissed", version);
                                    editor.apply();
                                }
                            }).setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    // Dismiss and Remind me later both cancel the dialog, as can
                                    // the back key since this dialog is cancelable, and each route
                                    // ends here to start MainActivity after one second. Download
                                    // finishes the activity without this launch.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            overridePendingTransition(0, 0);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 1000L);
                                }
                            });
                            builder.show();
                        } else {
                            // A saved dismissal newer than the installed version suppresses the
                            // prompt and falls through to the normal launch.
                            status = UpgradeState.DISMISSED;
                        }
                    }
                    // Only NONE and DISMISSED reach this launch; after a possible-upgrade prompt
                    // MainActivity starts from its cancel listener, and push is not configured on
                    // that path.
                    if (status != UpgradeState.MANDATORY_UPGRADE && status != UpgradeState.POSSIBLE_UPGRADE) {
                        configurePush(info.getPush());
                        // Waits 1000 ms; FLAG_ACTIVITY_NO_ANIMATION and
                        // overridePendingTransition(0, 0) suppress the transition.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000L);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.logException(TAG, e);
                }
            }

            @Override
            public final void onFailure(Throwable error, String data) {
                // No dialog if the activity is already finishing. Cancel and OK both finish it, so
                // the app closes without reaching MainActivity.
                if (!SplashActivity.this.isFinishing()) {
                    AlertDialog.Builder builder;

                    // On Lollipop and later the dialog uses the light Material alert theme;
                    // earlier versions get the default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(SplashActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(SplashActivity.this);
                    }
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            SplashActivity.this.finish();
                        }
                    });
                    builder.setTitle(R.string.webservice_error_title)
                           .setMessage(R.string.webservice_error_message)
                           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public final void onClick(DialogInterface dialog, int id) {
                                   SplashActivity.this.finish();
                               }
                           }).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages cancels a pending MainActivity launch, so none
        // starts after this activity is destroyed.
        progressBar.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True when source is an older dotted version than target. Parts are compared as integers from
     * the left and the first difference decides, e.g. "2.0" vs "2.1" is true and "2.10" vs "2.9"
     * is false. When all shared parts match, source is older only if target has more parts: "2.1"
     * vs "2.1.0" is true, "2.1.3" vs "2.1" is false, and equal strings give false. A non-numeric
     * or empty part throws NumberFormatException.
     */
    static boolean isOlderVersion(String source, String target) {
        String[] s_parts = source.split("\\.");
        String[] t_parts = target.split("\\.");
        
        int minLen = Math.min(s_parts.length, t_parts.length);

        for (int i = 0; i < minLen; i++) {
            if (Integer.parseInt(s_parts[i]) > Integer.parseInt(t_parts[i])) {
                return false;
            }
            if (Integer.parseInt(s_parts[i]) < Integer.parseInt(t_parts[i])) {
                return true;
            }
        }
        if (t_parts.length > s_parts.length) {
            return true;
        }

        return false;
    }

    // Server-provided push settings win; otherwise the defaults of the current environment are used.
    private void configurePush(ServiceInfoPush push) {
        Map<String, String> pushSettings = new HashMap<>();
        // push must be non-null, since its getters are called without a check.
        String pushKey = push.getPushKey();
        String pushServer = push.getPushServer();
        // Each default is chosen by App.environment: DEV and PROD have their own resources, and
        // any other value uses the preprod one.
        String defaultPushKey = getString(App.environment == App.Environment.DEV ? R.string.push_key_dev
                : App.environment == App.Environment.PROD ? R.string.push_key_prod : R.string.push_key_preprod);
        // The GCM id always comes from resources; the server response has no say in it.
        String gcmId = getString(App.environment == App.Environment.DEV ? R.string.push_gcm_id_dev
                : App.environment == App.Environment.PROD ? R.string.push_gcm_id_prod : R.string.push_gcm_id_preprod);
        String defaultPushServer = getString(App.environment == App.Environment.DEV ? R.string.push_server_dev
                : App.environment == App.Environment.PROD ? R.string.push_server_prod : R.string.push_server_preprod);
        // A null or empty server value falls back to the environment default, e.g. an empty push
        // key uses defaultPushKey.
        pushSettings.put("CanalMultiPushManagerApplicationIdentifierKey",
                pushKey != null && pushKey.length() > 0 ? pushKey : defaultPushKey);
        pushSettings.put("CanalMultiPushManagerGCMApplicationIdKey", gcmId);
        pushSettings.put("CanalMultiPushManagerServerURLKey",
                pushServer != null && pushServer.length() > 0 ? pushServer : defaultPushServer);
        PushConfig.start(pushSettings, this, null);
    }
}
