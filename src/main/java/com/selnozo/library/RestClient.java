/*
 * Sends GET requests through one shared asynchronous HTTP client, and builds service addresses and
 * settings out of a ServiceInfo that arrives through a callback. Each lookup method calls
 * ServiceInfo.getInfo, builds one value from the info's fields in the handle callback, and passes
 * it to the caller's RestClientUrlHandler. Failures are passed to onFailure unchanged. Results
 * come only through these callbacks, never as return values, so callers must do their follow-up
 * work inside them. get holds each handler in the pending set until release is called, and
 * XMLHttpResponseHandler calls release from its onFinish.
 */
package com.selnozo.library;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestClient {
	
	/**
	 * Callback pair for the lookups below: handle gets the built value, and onFailure gets the
	 * error and content from ServiceInfo exactly as they came.
	 */
	public abstract static class RestClientUrlHandler<T> {
		public abstract void handle(T url);
		public abstract void onFailure(Throwable error, String content);
	}
	
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// Each request gets a context of its own over the client's shared one. Requests that run
		// side by side in one context read each other's connection from it, and one of them then
		// fails with "Connection has been shut down".
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	
	/**
	 * loopj hands each answer to its handler through a weak reference, so a handler nobody else
	 * holds could be collected before its answer comes, and the answer would be lost. get keeps
	 * each handler here until it is released once finished.
	 */
	private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void get(Context context, String urlString, AsyncHttpResponseHandler handler) {
		// The handler is added before the request starts, so it is already held when the answer
		// arrives. The set keeps one entry per handler, so one release undoes any number of get
		// calls with the same handler. A handler that never calls release stays in the set for the
		// life of the process.
		pending.add(handler);
		client.get(context, urlString, handler);
	}

	public static void release(AsyncHttpResponseHandler handler) {
		// Removing a handler that is not in the set does nothing, so calling release twice does no
		// harm.
		pending.remove(handler);
	}
	
	public static void getUrlForHighlightedContent(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// The three parts are joined with no separator. For example, "R", "W" and "M"
				// become "RWM", so any slash must already be in the field values. String.format
				// writes a null field as the text "null".
				handler.handle(String.format("%s%s%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getWsMEA(),
						info.getAndroidPhone().getMEANew()));
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}
	
	public static void getUrlForOtherChannelHighlightedContent(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// Uses the same first two parts as getUrlForHighlightedContent and differs only in
				// the last part, getRedirNew.
				handler.handle(String.format("%s%s%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getWsMEA(),
						info.getAndroidPhone().getRedirNew()));
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}
	
	public static void getUrlForOtherChannelApp(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// The field is passed on as it is, with nothing joined to it.
				handler.handle(info.getAndroidPhone().getUrlRedir());
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForLiveContent(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getAndroidPhone().getUrlLive());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForUpdate(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getApplicationVersion().getUrlUpdate());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForProgramList(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// Plain concatenation with no separator, so a null field becomes "null" inside the
				// URL.
				handler.handle(info.getAndroidPhone().getUrlRacineLive() + info.getAndroidPhone().getDetailLive());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForLiveDetail(Activity activity, final RestClientUrlHandler<String> handler, final String id) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// A slash is added only before the id. For example, root "R", diff "D" and id "42"
				// give "RD/42". The id is inserted as given, without encoding.
				handler.handle(String.format("%s%s/%s",
						info.getAndroidPhone().getUrlRacineLive(),
						info.getAndroidPhone().getDiffID(), 
						id));
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForReplay(Activity activity,final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// A slash is added only between getWsURC and getNomChaine, so the result is root +
				// service + "/" + name.
				handler.handle(String.format("%s%s/%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getWsURC(),
						info.getAndroidPhone().getNomChaine()));
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForTVGuide(Activity activity, final RestClientUrlHandler<String> handler, final String date) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// The date string is appended as given. Its format is not checked here, so the
				// caller must pass whatever form the service expects.
				handler.handle(info.getAndroidPhone().getWsTVGuide() + date);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getListOfUniverses(Activity activity, final RestClientUrlHandler<List<Universe>> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// Hands over the list from getNomenclature itself, not a copy, so any change the
				// caller makes is visible to others holding the same ServiceInfo.
				handler.handle(info.getNomenclature());
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForReplayVideos(Activity activity, final RestClientUrlHandler<String> handler, final String target) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// Slashes go before getNomChaine and before target. For example, "R", "L", "C" and
				// "t" give "RL/C/t".
				handler.handle(String.format("%s%s/%s/%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getWsListeVideos(),
						info.getAndroidPhone().getNomChaine(),
						target));
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getFacebookProfile(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getGeneralSettings().getFacebookProfile());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getLinkForLive(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getAndroidPhone().getLinkLive());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getLinkForTVGuide(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getAndroidPhone().getLinkTVGuide());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	/**
	 * The id comes before the handler in this signature, unlike getUrlForLiveDetail. The URL has
	 * the same shape as getUrlForReplayVideos, but uses getWsGetVideos.
	 */
	public static void getUrlForVideoDetail(Activity activity, final String id, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(String.format("%s%s/%s/%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getWsGetVideos(),
						info.getAndroidPhone().getNomChaine(),
						id));
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForVideoDetailWithDiffID(Activity activity, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// No id is appended here, unlike getUrlForLiveDetail. Callers must add any further
				// path themselves.
				handler.handle(info.getAndroidPhone().getUrlRacine() +
						info.getAndroidPhone().getDiffID());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getUrlForIdentifierRetrieval(Activity activity, final String recoveryID, final RestClientUrlHandler<String> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// recoveryID is appended directly after getCid with no separator and no encoding.
				handler.handle(String.format("%s%s%s",
						info.getAndroidPhone().getUrlRacine(),
						info.getAndroidPhone().getCid(),
						recoveryID));
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getDisplaySmartAd(Activity activity, final RestClientUrlHandler<Boolean> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				// The setting value is passed straight to the handler. No default is used if it is
				// missing.
				handler.handle(info.getGeneralSettings().getSmartActivation());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void getDisplayKarbon(Activity activity, final RestClientUrlHandler<Boolean> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getGeneralSettings().getKarbonActivation());
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}

	public static void isSNAPDetection(Activity activity, final RestClientUrlHandler<Boolean> handler) {
		ServiceInfo.getInfo(activity, new ServiceInfo.ServiceInfoHandler() {
			@Override
			public void handle(ServiceInfo info) {
				handler.handle(info.getAndroidPhone().isSNAPDetection());
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}
		});
	}
}
