/*
 * Shows the detail screen of one replay item and lets the user share it or open it in the player.
 * The item either comes as a serialized "content" extra or is fetched from a content id in two
 * steps: the id is resolved to a URL, and the XML at that URL is parsed. The field content is
 * shared by showContent, shareContent and the image tap handler, so showContent must only run
 * after content is set. If neither extra is usable, or the fetch returns no items, the activity
 * finishes.
 */
package fr.sysavex.d8d17.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;
import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.TrackingHitBuilder;

public class TVGuideReplayActivity extends SharingActivity {
    /**
     * Null until onResume sets it, either from the intent or from the first fetched item;
     * showContent, shareContent and the player launch all read it.
     */
    ContentMEA content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_detail_fragment);

    }

    @Override
    protected void onResume() {
        // Loading runs in onResume, not onCreate, so it repeats each time the screen comes back to
        // the foreground; in the id case that means a new network fetch each time.
        super.onResume();
        // A serialized item takes priority over an id; the id branch also needs the extra's string
        // to be non-null.
        if (getIntent().hasExtra("content")) {
            content = (ContentMEA) getIntent().getSerializableExtra("content");
            showContent();
        } else if (getIntent().hasExtra("EXTRA_KEY_CONTENT_ID")
                && getIntent().getStringExtra("EXTRA_KEY_CONTENT_ID") != null) {

            // The dialog cannot be closed by touching outside it, so it stays up until one of the
            // three callbacks below dismisses it.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // First step: turn the content id into a detail URL; the handler then GETs that URL
            // and parses the XML it returns.
            RestClient.getUrlForVideoDetail(this,
                    getIntent().getStringExtra("EXTRA_KEY_CONTENT_ID"),
                    new RestClient.RestClientUrlHandler() {

                        @Override
                        public final void handle(Object resultURL) {
                            RestClient.get(TVGuideReplayActivity.this, (String) resultURL, new
                                    XMLHttpResponseHandler() {
                                @Override
                                public final void onSuccess(int statusCode, final Header[]
                                        headers, final XmlPullParser parser) throws
                                        XmlPullParserException, IOException {
                                    // The response is read as VIDEOS elements holding VIDEO
                                    // entries; only the first entry is used.
                                    List<ContentMEA> contents = ContentMEA.contentsFromXml
                                            (parser, "VIDEOS", "VIDEO");
                                    // The dialog is closed whether or not any video came back.
                                    dialog.dismiss();
                                    if (contents != null && contents.size() > 0) {
                                        content = contents.get(0);
                                        showContent();
                                        // The analytics event is only sent when the intent sets
                                        // the comes-from-push flag to true (it defaults to false),
                                        // and its label is the item's title.
                                        if (getIntent().getBooleanExtra(MainActivity.EXTRA_KEY_COMES_FROM_PUSH,
                                                false)) {
                                            App.getTracker().send(TrackingHitBuilder.createEvent(getString(R.string.GA_category_replay), getString
                                                    (R.string.GA_tracking_action_open_from_push),
                                                    content.getInfos()
                                                            .getTitrage().getTitre(), null).build());
                                        }

                                    } else {
                                        // An empty or null result closes the screen without
                                        // showing any message.
                                        TVGuideReplayActivity.this.finish();
                                    }
                                }

                                // A failed fetch of the item closes the dialog and shows a short
                                // error toast, as a failed lookup does.
                                @Override
                                public void onFailure(final Throwable e, final String content) {
                                    dialog.dismiss();
                                    Toast.makeText(TVGuideReplayActivity.this, R.string.error_http, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }


                        // Failure of the URL lookup: the dialog closes and a short error toast
                        // shows.
                        @Override
                        public void onFailure(final Throwable e, final String errorResponse) {
                            dialog.dismiss();
                            Toast.makeText(TVGuideReplayActivity.this, R.string.error_http, Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            // With neither a "content" extra nor a non-null id, there is nothing to show, so the
            // activity closes.
            this.finish();
        }
    }

    @Override
    protected final void shareContent() {
        String shareContent;
        // The sharing tag depends on whether the app's package name contains "d8"; the text is the
        // item URL plus the tag, e.g. "<url> via @NorthChannel app".
        if (getPackageName().contains("d8")) {
            shareContent = content.getUrl() + " via @NorthChannel app";
        } else {
            shareContent = content.getUrl() + " via @SouthChannel app";
        }
        // An implicit ACTION_SEND with plain text, which lets the system pick the receiving app.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, shareContent);
        i.setType("text/plain");
        startActivity(i);
    }

    /**
     * Fills the shared detail layout from content. It hides the keywords view, shows the like
     * count, and loads the large image only when its URL is non-empty; otherwise the image view
     * keeps what it already had.
     */
    final void showContent() {
        ((TextView) findViewById(R.id.episode_subtitle)).setText(R.string.replay);
        ((TextView) findViewById(R.id.episode_title)).setText(content.getInfos().getTitrage()
                .getTitre());
        findViewById(R.id.episode_keywords).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.episode_description)).setText(content.getInfos()
                .getDescription());
        ((TextView) findViewById(R.id.episode_subject)).setText(getString(R.string.like_number,
                content
                        .getInfos().getNbLikes()));
        // The like line is shown whatever the count, unlike the top-news screen, which shows it
        // only for a non-zero count.
        findViewById(R.id.episode_subject).setVisibility(View.VISIBLE);
        ImageView image = (ImageView) findViewById(R.id.content_details_image);
        if (!TextUtils.isEmpty(content.getMedia().getImages().getGrande())) {
            Picasso.with(TVGuideReplayActivity.this).load(content.getMedia().getImages()
                    .getGrande()).into(image, null);
        }
        // Each call to showContent installs a new listener, which replaces the previous one on the
        // image.
        findViewById(R.id.content_details_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                RestClient.getUrlForLiveContent(TVGuideReplayActivity.this, new RestClient
                        .RestClientUrlHandler() {

                    @Override
                    public void onFailure(final Throwable e, final String errorResponse) {
                        Toast.makeText(TVGuideReplayActivity.this, R.string.error_http, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void handle(Object resultURL) {
                        // The tap event, labelled with the title, is only sent once the live URL
                        // lookup succeeds, and before the player starts.
                        App.getTracker().send(TrackingHitBuilder.createEvent(getString(R.string.GA_tracking_category_player),
                                getString(R.string.GA_tracking_action_tap_video),
                                content.getInfos().getTitrage().getTitre(),
                                null).build());

                        Intent intent = new Intent(TVGuideReplayActivity.this, PlayerActivity.class);
                        // The player gets the whole serialized item under
                        // PlayerActivity.contentMeaExtra.
                        intent.putExtra(PlayerActivity.contentMeaExtra, content);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
