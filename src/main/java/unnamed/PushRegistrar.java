/*
 * Registers the device's push token with the push back office and keeps the server-side subscriber
 * id. register, on the shared singleton, creates a fresh HTTPConnector with the registrar as
 * listener and posts the token, or unregisters locally when the token is null. Replies come back
 * through onDataFetched, which tells connectors apart by identity: the registration reply yields
 * the subscriber id, and a 404 on the verify connector deletes that subscriber remotely and
 * locally. PushConfig.start must have run first, since options and context come from it.
 */
package unnamed;

import android.content.Context;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe chargée d'enregistrer l'appareil sur le backoffice de push grâce à l'api HTTPConnector
 *
 */
public class PushRegistrar implements HTTPConnectorListener {

	private static PushRegistrar instance;

	private HTTPConnector connector;
	private HTTPConnector verifyConnector;
	private HTTPConnector deleteConnector;
	private String registrationId;
	private SubscriptionCallback callback;

	private PushRegistrar() {}

	/**
	 * Creates the instance on the first call; later calls return the same one.
	 */
	public static PushRegistrar getInstance() {
		if (instance == null) {
			instance = new PushRegistrar();
		}
		return instance;
	}
	
	public static void register(String registrationId, SubscriptionCallback callback) {
		assert PushConfig.getOptions() != null && PushConfig.getContext() != null :
				"Le manager n'a pas été démarré";
		
		PushRegistrar registrar = PushRegistrar.getInstance();
		Context context = PushConfig.getContext();
		PushConfig.getOptions();
		// Each call replaces the connector, so a reply to an earlier request no longer matches
		// this.connector in onDataFetched and is ignored.
		registrar.connector = new HTTPConnector(registrar, context);
		registrar.callback = callback;

		if (registrationId != null) {
			List<NameValuePair> parameters = new LinkedList<NameValuePair>();
			// The application id comes from the options given to PushConfig.start; an empty string
			// is sent when options are missing.
			parameters.add(new BasicNameValuePair("appid", PushConfig.getApplicationId()));
			parameters.add(new BasicNameValuePair("proto", "gcm"));
			parameters.add(new BasicNameValuePair("token", registrationId));
			String url = PushConfig.getServerUrl() + "/subscribers";
			registrar.connector.postObjectAtUrl(url, parameters);
		} else {
			PushStorage.unregister(context);
		}
	}

	/**
	 * Implementation de l'interface HTTPConnectorListener
	 */
	@Override
	public void onDataFetched(HTTPConnector connector, byte[] body, HttpResponse response, byte[] cachedBody)
	{
		String content;
		if (connector == this.connector) {
			content = new String(body);
			try {
				JSONObject data = new JSONObject(content);
				// The stored id is the server's subscriber id, not the push token; a reply without
				// a valid id leaves the previous value in place.
				this.registrationId = data.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (connector == this.verifyConnector) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				if (this.registrationId != null) {
					// The delete uses the singular /subscriber path followed by the stored id.
					String url = String.format("%s/subscriber/%s", PushConfig.getServerUrl(), registrationId);
					// The delete connector is created once and reused; its own replies match
					// neither branch and are dropped.
					if (this.deleteConnector == null){
						this.deleteConnector = new HTTPConnector(this, PushConfig.getContext());
					}
					this.deleteConnector.deleteObjectAtUrl(url, null);
					PushStorage.unregister(PushConfig.getContext());
				}
				// The id is cleared on any 404, even when none was stored.
				this.registrationId = null;
			}
		} 
	}

	@Override
	public void onFailure(HTTPConnector connector) {
	}
	
	public interface SubscriptionCallback{
	}
}
