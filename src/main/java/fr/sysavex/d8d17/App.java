/*
 * Application subclass that keeps a static reference to itself so that static helpers can read
 * resources without a Context. The constructor sets that reference when the system creates the
 * application, and every helper that goes through instance depends on it. At launch onCreate
 * starts a one-shot fetch of the player configuration: the request runs on a new thread, the
 * result arrives on the main thread and is handed to ConfigurationHelper, and the subscription is
 * released on completion or error. The static helpers also give environment-dependent parameters,
 * screen-class checks, and a counted progress dialog that many callers can share.
 */
package fr.sysavex.d8d17;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import fr.sysavex.d8d17.model.ConfigurationHelper;
import fr.sysavex.d8d17.model.ConfigurationPlayer;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ActivityTracker;
import unnamed.ApiClient;
import unnamed.SdkInitializer;
import unnamed.SdkKit;
import unnamed.SubscriptionUtils;

public class App extends Application {

    private static App instance = null; // Référence à l'instance de l'application

    /**
     * One dialog shared across activities; null means no spinner is showing. The first showLoading
     * creates it, and a dismiss in hideLoading or a user cancel clears it.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Number of showLoading calls not yet matched by hideLoading; the dialog is dismissed only
     * when this falls to zero or below, and a user cancel resets it to zero.
     */
    private static int loadingCount = 0;

    /**
     * Static so that the anonymous subscriber's terminal callbacks can reach it and unsubscribe.
     */
    private static Subscription configSubscription;

    public App() { // Définit la référence de l'instance de l'application
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the SDK and API client below are touched.
        MultiDex.install(this);

        SdkInitializer.initialize(this, new SdkKit());

        // The URL comes from a string resource, not getConfigUrl; subscribeOn moves the request to
        // a fresh thread and observeOn moves delivery to the main thread.
        Observable<ConfigurationPlayer> configurationPlayerObservable =
                ApiClient.getInstance(
                        getApplicationContext())
                        .getConfigurationPlayer(getString(
                                R.string.PARAM_CONFIG_URL_START_ANDROID))
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        // Delivery is asynchronous, so the callbacks run after this assignment and find the
        // subscription already set.
        configSubscription =
                configurationPlayerObservable.subscribe(new Subscriber<ConfigurationPlayer>() {
                    @Override
                    public void onNext(final ConfigurationPlayer configurationPlayer) {
                        // Each received configuration goes to the shared ConfigurationHelper,
                        // where other code reads it.
                        ConfigurationHelper.getInstance().setConfigurationPlayer(configurationPlayer);
                    }
                    @Override
                    public void onCompleted() {
                        SubscriptionUtils.unsubscribe(configSubscription);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // On failure the subscription is released and no configuration is passed
                        // to the helper.
                        SubscriptionUtils.unsubscribe(configSubscription);
                        e.getMessage();
                    }
                });
    }

    /******************************************************************************************************
     * Niveau d'environnement utilisé pour l'application
     */
    public static final int environment = Environment.PROD;
    /**
     * Integer codes for the build environments; environment is fixed at PROD, so getConfigUrl,
     * getAppName, getTracker and getAnalyticsPrefix all take their production branch.
     */
    public static final class Environment {

        protected Environment () {

        }
        public static final int PROD = 1;
        public static final int PREPROD = 2;
        public static final int PLAYGROUND = 3;
        public static final int DEV = 4;
        private static final int VALUES[] = {
                PROD,
                PREPROD,
                PLAYGROUND,
                DEV
        };
    }

    /******************************************************************************************************
     * Paramètres de l'environnement courant
     */

    // URL du fichier de configuration dynamique
    public static String getConfigUrl() {
        // PLAYGROUND and PREPROD each have their own pattern, and every other value, PROD
        // included, gets the production one. PLAYGROUND fills one slot with "phone" or "tab". The
        // other two fill three slots: the brand name as is, the brand lower-cased with the French
        // locale, then "phone" or "tab"; for example, brand "Abc" on a tablet gives "Abc", "abc"
        // and "tab".
        return
                environment == Environment.PLAYGROUND ?
                        String.format("https://playground.config.example/D8/android%s_d8.json", isPhone() ? "phone" : "tab") :
                (environment == Environment.PREPROD ?
                String.format("http://static.config.example/config_applications/%s/preprodv1/%sstart_android%s.json", instance.getString(R.string.PARAM_BRAND_NAME), instance.getString(R.string.PARAM_BRAND_NAME).toLowerCase(Locale.FRANCE), isPhone() ? "phone" : "tab") :
                String.format("http://static.config.example/config_applications/%s/prodv1/%sstart_android%s.json", instance.getString(R.string.PARAM_BRAND_NAME), instance.getString(R.string.PARAM_BRAND_NAME).toLowerCase(Locale.FRANCE), isPhone() ? "phone" : "tab"));

    }


    // Nom de l'application
    public static String getAppName() {
        // Any environment other than PROD uses the preprod name resource.
        return environment == Environment.PROD ? instance.getString(R.string.PARAM_APP_NAME) : instance.getString(R.string.PARAM_APP_NAME_PREPROD);
    }

    // Code google analytics
    public static ActivityTracker getTracker() {
        // Same split as getAppName: PROD takes the production tracking id and every other
        // environment takes the preprod one.
        String gaTrackingId  = environment == Environment.PROD ? instance.getString(R.string.PARAM_GA_TRACKING_ID_PROD) : instance.getString(R.string.PARAM_GA_TRACKING_ID_PREPROD);
        ActivityTracker tracker = ActivityTracker.getInstance(instance);
        // The id is set again on the shared tracker on every call, so each caller gets it
        // configured for the current environment.
        tracker.set("&tid", gaTrackingId);
        return tracker;
    }

    /******************************************************************************************************
     * Helpers
     */

    public static void showLoading(Activity activity) {

        // Only the first of several overlapping calls builds the dialog, tied to the given
        // activity, and shows it; later calls only raise the count. For example, showLoading twice
        // then hideLoading once leaves the spinner up with a count of 1.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.PARAM_SPINNER_TEXT));
            progressDialog.setCancelable(true);

            // A back-press cancel skips hideLoading, so this listener zeroes the count and drops
            // the dialog; the next showLoading then builds a fresh one.
            progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loadingCount = 0;
                            progressDialog = null;
                        }
                    });
            progressDialog.show();
        }

        loadingCount++;
    }

    /**
     * Libère la vue du spinner
     */
    public static void hideLoading() {

        loadingCount--;

        // Surplus calls, such as after a cancel, would push the count below zero; it is clamped so
        // that the next showLoading starts again from 1.
        if (loadingCount <= 0) {

            loadingCount = 0;

            // Null after a user cancel, when there is nothing left to dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public static boolean isPhone() {
        // Masks out the size bits of screenLayout; small and normal count as phones, while large,
        // xlarge and undefined count as tablets.
        int screenSize = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isPortrait() {
        return instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getGridColumns() {
        // Reads one of two integer resources, chosen by isPhone.
        return instance.getResources().getInteger(isPhone() ? R.integer.projectionColumnCountForPhones:R.integer.projectionColumnCountForTablets);
    }

    public static String getDefaultSectionTitle() {
        return instance.getResources().getString(isPhone() ? R.string.para20_tabs : R.string.para20_slidingmenu);
    }

    public static String getAnalyticsPrefix(Context context) {
        // Joins four parts with no separator: "cplus", the lower-cased brand, "mobile" or
        // "tablette", then "prod" or "preprod". For example, brand "Abc" on a phone in PROD gives
        // "cplusabcmobileprod".
        return String.format("cplus%s%s%s", context.getString(R.string.PARAM_BRAND_NAME).toLowerCase(Locale.FRANCE), isPhone() ? "mobile" : "tablette", environment == Environment.PROD ? "prod" : "preprod");
    }
}
