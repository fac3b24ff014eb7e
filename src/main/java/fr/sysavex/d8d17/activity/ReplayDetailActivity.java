/*
 * Shows one replay item passed in the launching intent: its large image, title, description, like
 * count and an optional second-screen link, with fonts chosen by whether the package name contains
 * "d8". Tapping the image starts PlayerActivity with the same content when a network is active,
 * after a page-tracking call; with no network it replaces the preview with an error message.
 * Sharing from the inherited menu resolves the video URL through SharingActivity.loadVideoUrl and
 * sends the title and URL as a plain-text ACTION_SEND intent.
 */
package fr.sysavex.d8d17.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.UniverseContent;
import fr.sysavex.d8d17.model.content.Content;

import unnamed.PageTracking;

public class ReplayDetailActivity extends SharingActivity {
    private Content content;
    private ConnectivityManager connectivityManager;

    /**
     * Builds the launch intent. content and universeContent go in as Serializable extras, and
     * universe and rubrique are read back in this class only for page tracking. onCreate
     * dereferences the content extra without a null check, so callers must pass a non-null
     * content.
     */
    public static Intent newIntent(Context context,
                            Content content,
                            UniverseContent universeContent,
                            String universe,
                            String rubrique) {
        Intent intent = new Intent(context, ReplayDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("universeContent", universeContent);
        intent.putExtra("universe", universe);
        intent.putExtra("rubrique", rubrique);
        return intent;
    }

    @Override
    protected final void shareContent() {
        // The URL is resolved asynchronously; if the lookup fails or finds no video, the callback
        // never runs and nothing is sent.
        loadVideoUrl(new ShareCallback() {
            @Override
            public final void onUrlReady(final String url) {
                String shareText;
                // The package-name test picks which account handle ends the text, e.g. title "Ep
                // 3" and URL U give "Ep 3 - U via @ExampleTvOne app" when the package contains
                // "d8".
                if (getPackageName().contains("d8")) {
                    shareText = content.getTitre() + " - " + url + " via @ExampleTvOne app";
                } else {
                    shareText = content.getTitre() + " - " + url + " via @ExampleTvTwo app";
                }
                getString(R.string.share_facebook_additional_text, url);
                Intent linkIntent = new Intent();
                linkIntent.setAction(Intent.ACTION_SEND);
                linkIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                linkIntent.setType("text/plain");
                startActivity(linkIntent);
            }
        }, this.content.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_detail);
        // Both getExtras() and the content extra must be present, or the first use below throws a
        // NullPointerException; content.getImage() must also be non-null for the image check.
        content = (Content) getIntent().getExtras().getSerializable("content");
        ImageView imageView = (ImageView)findViewById(R.id.first_screen_imageview);
        // Picasso is asked to load only when the large-image URL is non-empty; otherwise the
        // ImageView keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(content.getImage().getGrande())) {
            Picasso.with(this).load(content.getImage().getGrande()).into(imageView, null);
        }
        ((TextView)findViewById(R.id.detail_description)).setText(content.getDescription());
        ((TextView)findViewById(R.id.detail_title)).setText(content.getTitre());
        Typeface auxiliaBold = Typeface.createFromAsset(this.getAssets(), "fonts/Auxilia-Bold.otf");
        Typeface auxilia = Typeface.createFromAsset(this.getAssets(), "fonts/Auxilia.otf");
        Typeface tradeGothic = Typeface.createFromAsset(this.getAssets(), "fonts/Trade_Gothic.otf");
        // Packages containing "d8" use the Trade_Gothic asset for both texts; others use
        // Auxilia-Bold for the title and Auxilia for the description.
        if (this.getPackageName().contains("d8")) {
            ((TextView)findViewById(R.id.detail_title)).setTypeface(tradeGothic);
            ((TextView)findViewById(R.id.detail_description)).setTypeface(tradeGothic);
        } else {
            ((TextView)findViewById(R.id.detail_title)).setTypeface(auxiliaBold);
            ((TextView)findViewById(R.id.detail_description)).setTypeface(auxilia);
        }
        ((TextView)findViewById(R.id.nb_likes)).setText(this.getString(R.string.nb_likes, this.content.getNbLikes()));
        // With zero likes the label keeps the visibility set in the layout.
        if (this.content.getNbLikes() != 0) {
            this.findViewById(R.id.nb_likes).setVisibility(View.VISIBLE);
        }
        final TextView textView = (TextView)findViewById(R.id.second_screen_text);
        // Hidden first so the link stays hidden when there is no universe content or no
        // second-screen data.
        textView.setVisibility(View.GONE);
        // This extra is optional, so it is null-checked before use.
        final UniverseContent universeContent = (UniverseContent)getIntent().getExtras().getSerializable("universeContent");
        if (universeContent != null && universeContent.getSecondScreen() != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(universeContent.getSecondScreen().getTitle());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The second-screen URL is read at click time from the captured
                    // universeContent and opened by whichever app handles ACTION_VIEW.
                    intent.setData(Uri.parse(universeContent.getSecondScreen().getUrl()));
                    startActivity(intent);
                }
            });
        }
        // Kept in a field so the click listener checks connectivity at tap time, not at creation.
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        findViewById(R.id.first_screen_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A null active network info is treated as offline.
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    // Tracking runs before the player starts and names the page "Lecture "
                    // followed by the title.
                    PageTracking.trackPage(ReplayDetailActivity.this, 
                            "Replay", 
                            getIntent().getStringExtra("universe"), 
                            getIntent().getStringExtra("rubrique"), 
                            "Lecture " + content.getTitre());

                    Intent intent = new Intent(ReplayDetailActivity.this, PlayerActivity.class);
                    // The Content read from this activity's extras is handed on to the player
                    // unchanged.
                    intent.putExtra(PlayerActivity.contentExtra, content);
                    startActivity(intent);
                } else {
                    // No network: hide the player preview and show the error message
                    findViewById(R.id.first_screen_imageview).setVisibility(View.GONE);
                    // Nothing in this class makes these views visible again.
                    findViewById(R.id.play_icon).setVisibility(View.GONE);
                    findViewById(R.id.play_label).setVisibility(View.GONE);
                    findViewById(R.id.network_error_textview).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
