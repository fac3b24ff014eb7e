package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Map;

/**
 * Static holder for the push options and application context; start must run before PushRegistrar
 * reads them.
 */
public class PushConfig {
	private static Map<String, String> options;
	private static Context appContext;
	/**
	 * Getter des options globales de l'application
	 * @return Map
	 */
	static Map<String, String> getOptions() { return options; }

	/**
	 * Getter du context de l'application
	 * @return Context
	 */
	static Context getContext() { return appContext; }

	/**
	 * Getter de l'applicationId chargé depuis les options globales
	 * @return String
	 */
	static String getApplicationId() {
		// Returns an empty string when start has not stored any options yet.
		String applicationId = "";

		if (options != null) {
			assert options.get("CanalMultiPushManagerApplicationIdentifierKey") != null : 
				"L'identifiant de l'application défini sur le backoffice de push est manquant";
			applicationId = options.get("CanalMultiPushManagerApplicationIdentifierKey");
		}

		return applicationId;
	}

	/**
	 * Getter de l'url du serveur du backoffice de push chargé depuis les options globales
	 * @return String
	 */
	static String getServerUrl() {
		// Unlike getApplicationId, options is read directly here, so calling this before start
		// throws NullPointerException.
		assert options.get("CanalMultiPushManagerServerURLKey") != null : 
			"L'url du backoffice de push est manquante" ;
		return options.get("CanalMultiPushManagerServerURLKey");
	}
	
	/**
	 * Lancement du manager de push, les options sont également vérifiées
	 * @param options Options globales de l'application, doit contenir les clés du backoffice de push
	 * @param context Context de l'application
	 */
	public static void start(Map<String, String> options, Context context, PushRegistrar.SubscriptionCallback callback) {
		// Stored before the checks below, so they stay set even when a later check throws.
		PushConfig.options = options;
		PushConfig.appContext = context;

		// These asserts only run when assertions are enabled; otherwise missing keys are not
		// caught here.
		assert PushConfig.options != null : 
			"Le paramètre options ne peut être nul";

		assert PushConfig.appContext != null : 
			"Le paramètre context ne peut être nul";

		assert PushConfig.options.get("CanalMultiPushManagerServerURLKey") != null : 
			"L'url du backoffice de push est manquante des options de démarrage";

		assert PushConfig.options.get("CanalMultiPushManagerApplicationIdentifierKey") != null : 
			"L'identifiant de l'application défini sur le backoffice de push est manquant des options de démarrage";

		assert PushConfig.options.get("CanalMultiPushManagerGCMApplicationIdKey") != null : 
			"L'identifiant de l'application défini par google est manquant des options de démarrage";

		// Vérification de la version de l'OS
		int oSVersion = Build.VERSION.SDK_INT;
		// FROYO is API level 8, matching the message.
		if (oSVersion < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + oSVersion + ")");
		}

		// Vérification de la présence des services Google
		PackageManager pm = context.getPackageManager();
		try {
			// Only the presence of the package is checked; if it is missing, start aborts with
			// UnsupportedOperationException.
			pm.getPackageInfo("com.google.android.gsf", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
		}

		// Storage must be initialized before the stored registration id is read.
		PushStorage.initialize(context);
		String registrationId = PushStorage.getRegistrationId(context);

		// An empty stored id means no earlier registration, so one is requested with the sender id
		// from options; otherwise the stored id is sent to the backoffice again.
		if (registrationId.equals("")) {
			String[] senderIds = {options.get("CanalMultiPushManagerGCMApplicationIdKey")};
			PushStorage.prepareRegistration(context);
			PushStorage.register(context, senderIds);
		} else {
			PushRegistrar.getInstance();
			// No callback is passed on this path.
			PushRegistrar.register(registrationId, null);
		}
	}
}
