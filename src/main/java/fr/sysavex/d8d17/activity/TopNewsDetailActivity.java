/*
 * Shows one top-news item that arrives as the serialized "content" extra, an intent that
 * createIntent builds. onCreate fills the shared detail layout once and picks one of two asset
 * fonts based on the package name. Tapping the image opens the player, or shows an app-install
 * dialog when the intent marks the item as belonging to another channel. Sharing asks loadVideoUrl
 * for a URL matching the item's id, then sends the title, the URL and a channel tag as plain text.
 */
package fr.sysavex.d8d17.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;

import unnamed.HighlightsFragment;

public class TopNewsDetailActivity extends SharingActivity {
    private ContentMEA content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_detail_fragment);
        // The item is read once, here, so the intent must carry a "content" extra, as createIntent
        // makes sure.
        content = (ContentMEA) getIntent().getExtras().getSerializable("content");

        ImageView contentImage =  (ImageView) findViewById(R.id.content_details_image);
    // The large image is only requested when its URL is non-empty.
    if (!TextUtils.isEmpty(content.getMedia().getImages().getGrande())) {
        Picasso.with(this).load(content.getMedia().getImages()
        	.getGrande()).into(contentImage, null);
    }

        // Both fonts are loaded from assets on every create, but only one of them is applied
        // below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Auxilia-Bold.otf");
        Typeface tfGothic = Typeface.createFromAsset(getAssets(), "fonts/Trade_Gothic.otf");

        TextView programTitle = (TextView) findViewById(R.id.episode_subtitle);

        // INVISIBLE rather than GONE, so the hidden subtitle still takes up its space in the
        // layout.
        programTitle.setVisibility(View.INVISIBLE);
        TextView contentDescription = (TextView) findViewById(R.id.episode_description);
        contentDescription.setText(content.getInfos().getDescription());

        TextView contentTitle = (TextView) findViewById(R.id.episode_title);
        contentTitle.setText(content.getInfos().getTitrage().getTitre());

        // The keywords view is reused for a fixed "comes from" label, and the origin view below
        // shows the item's subtitle.
        TextView contentSubStitle = (TextView) findViewById(R.id.episode_keywords);
        contentSubStitle.setVisibility(View.VISIBLE);
        contentSubStitle.setText(getString(R.string.episode_come_from));

        TextView contentOrigin = (TextView) findViewById(R.id.episode_origin);
        contentOrigin.setVisibility(View.VISIBLE);
        contentOrigin.setText(content.getInfos().getTitrage().getSousTitre());

        TextView likeInfo = (TextView) findViewById(R.id.episode_subject);
        likeInfo.setText(getString(R.string.like_number, content.getInfos().getNbLikes()));

        // The same package-name test as in sharing: a name containing "d8" gets the Gothic font,
        // any other gets the bold font.
        if (getPackageName().contains("d8")) {
            contentDescription.setTypeface(tfGothic);
            contentTitle.setTypeface(tfGothic);
            contentSubStitle.setTypeface(tfGothic);
            contentSubStitle.setTypeface(tfGothic);
            contentOrigin.setTypeface(tfGothic);
            likeInfo.setTypeface(tfGothic);

        } else {

            contentDescription.setTypeface(tf);
            contentTitle.setTypeface(tf);
            contentSubStitle.setTypeface(tf);
            contentSubStitle.setTypeface(tf);
            contentOrigin.setTypeface(tf);
            likeInfo.setTypeface(tf);

        }

        // The like text is always set, but this code only makes it visible when the count is
        // non-zero; at zero, the layout's default visibility applies.
        if (content.getInfos().getNbLikes() != 0 ){
            findViewById(R.id.episode_subject).setVisibility(View.VISIBLE);
        }

        // The name view is hidden, so the title text set on it is not seen.
        TextView contentName = (TextView) findViewById(R.id.episode_name);
        contentName.setVisibility(View.GONE);
        contentName.setText(R.string.top_news_title);

        findViewById(R.id.content_details_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The "isOtherChannel" flag defaults to false, so without it the player opens.
                if (getIntent().getBooleanExtra("isOtherChannel", false)) {
                    HighlightsFragment.showAppInstallDialog(TopNewsDetailActivity.this);
                } else {
                    Intent intent = new Intent(TopNewsDetailActivity.this, PlayerActivity.class);
                    intent.putExtra(PlayerActivity.contentMeaExtra, content);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected final void shareContent() {
        // The share text is built only after loadVideoUrl calls back with a URL for this id, e.g.
        // "Title - <url> via @SouthChannel app" when the package name lacks "d8".
        final String contentId = content.getId();
        loadVideoUrl(new ShareCallback() {
            @Override
            public void onUrlReady(final String url) {
                String shareContent;
                if (getPackageName().contains("d8")) {
                    shareContent = content.getInfos().getTitrage().getTitre() + " - " + url
                            + " via @NorthChannel app";
                } else {
                    shareContent = content.getInfos().getTitrage().getTitre() + " - " + url
                            + " via @SouthChannel app";
                }
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, shareContent);
                i.setType("text/plain");
                startActivity(i);
            }
        }, contentId);
    }

    /**
     * Builds the intent that onCreate expects, with the item under the "content" key.
     */
    public static Intent createIntent(Context context, final ContentMEA content) {
        Intent intent = new Intent(context, TopNewsDetailActivity.class);
        intent.putExtra("content", content);
        return intent;
    }


}
