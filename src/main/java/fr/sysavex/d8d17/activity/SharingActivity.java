/*
 * Base for activities that share through a menu item: it inflates the common menu, sends the share
 * action to the subclass's shareContent, and offers loadVideoUrl to turn a video id into a
 * playable URL with two chained requests. A Facebook UiLifecycleHelper is created in onCreate and
 * receives each lifecycle callback and activity result, so subclasses overriding these methods
 * must call the super versions. An error reported by a Facebook dialog shows a long share-error
 * toast.
 */
package fr.sysavex.d8d17.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SharingActivity extends ActionBarActivity {
    /**
     * Created in onCreate; the other lifecycle methods use it, so they rely on onCreate having run
     * first.
     */
    private UiLifecycleHelper uiLifecycleHelper;
    /**
     * Set only when the inflated menu has an action_share item; null before the menu is created or
     * if that item is absent.
     */
    protected ShareActionProvider shareActionProvider;

    /**
     * Called when the action_share item is chosen; each subclass decides what is shared.
     */
    protected abstract void shareContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session status callback is empty; the helper is kept for its lifecycle handling.
        uiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public final void call(Session session, SessionState state, Exception exception) {
            }
        });
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Of the dialog outcomes only errors give feedback, since onComplete is empty.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public final void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Toast.makeText(SharingActivity.this, R.string.share_error, Toast.LENGTH_LONG).show();
                new StringBuilder().append(String.format("Error: %s", error.toString())).append(data);
            }
            @Override
            public final void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu, menu);

        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
        }
        // Returns true so the menu is shown even when it has no share item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only action_share is handled here; any other item goes to the parent implementation.
        switch (item.getItemId()) {
        case R.id.action_share:
            shareContent();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Two requests: resolve the detail URL for videoId, then fetch and parse that XML. Only the
     * first VIDEOS/VIDEO entry's URL is passed on. An empty list calls nothing back and, like a
     * failed request, hides the loading indicator and shows a short share-error toast.
     */
    protected final void loadVideoUrl(final ShareCallback callback, String videoId) {
        App.showLoading(this);
        // The loading indicator stays up until one of the three outcome paths below hides it.
        RestClient.getUrlForVideoDetail(this, videoId, new RestClient.RestClientUrlHandler() {
            // url arrives as Object and is cast to String, so a value of another type would throw
            // ClassCastException.
            public final void handle(final Object url) {
                RestClient.get(SharingActivity.this, (String)url, new XMLHttpResponseHandler() {
                    public final void onSuccess(int statusCode, Header[] headers, XmlPullParser response) throws XmlPullParserException, IOException {
                        List<ContentMEA> contents = ContentMEA.contentsFromXml(response, "VIDEOS", "VIDEO");
                        if (contents.size() > 0) {
                            ContentMEA content = contents.get(0);
                            // The callback runs before the loading indicator is hidden.
                            callback.onUrlReady(content.getUrl());
                            App.hideLoading();
                        } else {
                            // The empty case goes through the same failure handler, which ignores
                            // the exception and the null data it is given.
                            onFailure(new RuntimeException("No video available"), null);
                        }
                    }

                    public final void onFailure(Throwable exception, String data) {
                        App.hideLoading();
                        Toast.makeText(SharingActivity.this, R.string.share_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A failure to resolve the detail URL hides the loading indicator and shows a short
            // share-error toast.
            public final void onFailure(Throwable exception, String data) {
                App.hideLoading();
                Toast.makeText(SharingActivity.this, R.string.share_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the resolved video URL, and only on success.
     */
    public interface ShareCallback
    {
        void onUrlReady(String url);
    }
}
