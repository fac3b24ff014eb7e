/*
 * Shows the replay videos of one UniverseContent as a list, and opens a ReplayDetailActivity for
 * the row the user taps. onCreate reads the content and the universe from the hosting activity's
 * intent extras. onResume reloads the list each time the fragment returns: it first asks
 * RestClient for a URL, then fetches XML from that URL and parses it. The inner ShowsAdapter both
 * draws the rows and handles taps, reading the fragment's shared contents list, which loadVideos
 * replaces. Page views and tap events go through PageTracking and the app tracker, keyed by
 * getTrackingKey.
 */
package fr.sysavex.d8d17.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;
import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.ReplayDetailActivity;
import fr.sysavex.d8d17.model.Universe;
import fr.sysavex.d8d17.model.UniverseContent;
import fr.sysavex.d8d17.model.content.Content;
import fr.sysavex.d8d17.view.ErrorMessageView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.PageTracking;
import unnamed.TrackedFragment;
import unnamed.TrackingHitBuilder;

public class ReplayEmissionShowsFragment extends TrackedFragment {

    /**
     * Either extra may be absent, so onStart, onResume and getTrackingKey check for null first.
     * The menu actions skip the check because this fragment inflates the menu only when mContent
     * is set.
     */
    public UniverseContent mContent;
    private Universe universe;
    /**
     * Shown when either request fails or a load returns no items; hidden when a load succeeds with
     * items.
     */
    ErrorMessageView errorView;

    /**
     * One instance serves as both the list's adapter and its click listener. It is created with
     * the fragment, so it already exists when onCreateView binds it.
     */
    final ShowsAdapter mShowsAdapter = new ShowsAdapter();
    /**
     * Starts as an empty list rather than null, so getCount returns 0 before the first load.
     * loadVideos swaps in a new list instead of changing this one.
     */
    List<Content> contents = Collections.emptyList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        // getExtras() is used directly, so the activity must be started with an extras bundle. A
        // missing "content" key leaves mContent null, which turns off both the menu and loading.
        mContent = (UniverseContent) getActivity().getIntent().getExtras().getSerializable("content");
        universe = (Universe) getActivity().getIntent().getExtras().getSerializable("universe");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(universe != null && mContent != null) {
            PageTracking.trackPage(getActivity(), "Replay", universe.getTitle(), mContent.getTitle(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_replay, container, false);

        errorView = (ErrorMessageView) v.findViewById(R.id.error_view);
        ListView listView = (ListView) v.findViewById(R.id.list_emission_shows);
        // List dividers are turned off; each row draws its own separator, which getView hides on
        // the first row.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(mShowsAdapter);
        listView.setOnItemClickListener(mShowsAdapter);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each optional action is removed when its target is null, so onOptionsItemSelected can
        // dereference getFacebook() and getSecondScreen() without checks.
        if(mContent != null) {
            inflater.inflate(R.menu.chaines, menu);
            if (mContent.getFacebook() == null) {
                menu.removeItem(R.id.action_facebook);
            }

            if (mContent.getSecondScreen() == null) {
                menu.removeItem(R.id.action_second_screen);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_facebook:
                // getPackageInfo throws when that package is not installed, which sends control to
                // the web URL. Because the catch takes any Exception, a failure to start the app
                // link also falls back to the web page.
                try {
                    // if FB app is installed open FB app page with the intent
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    String webUrl = "fb://page/"+ mContent.getFacebook()+"/";
                    Intent goToPage = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    startActivity(goToPage);
                } catch (Exception e) {
                    String webUrl = "https://www.facebook.com/"+ mContent.getFacebook();
                    Intent goToPage = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    startActivity(goToPage);
                }
                return true;
            case R.id.action_second_screen:
                // This item exists only when getSecondScreen() was non-null at the time the menu
                // was created.
                String webUrlSS = this.mContent.getSecondScreen().getUrl();
                Intent goToWebSS = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrlSS));
                startActivity(goToWebSS);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mContent != null) {
            // Runs on every resume, so coming back from the detail screen fetches the list again.
            loadVideos();
        }
    }

    public void loadVideos() {
        // Clears the list and notifies the adapter before fetching, so old rows disappear while
        // the loading indicator is shown.
        contents = Collections.emptyList();
        mShowsAdapter.notifyDataSetChanged();

        App.showLoading(getActivity());

        // Two requests in a row: this call turns mContent.getTargetURL() into the real feed URL,
        // which handle receives as an Object and casts to String before the second request.
        RestClient.getUrlForReplayVideos(getActivity(), new RestClient.RestClientUrlHandler() {
            @Override
            public void handle(Object response) {
                RestClient.get(getActivity(), (String) response, new XMLHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
                        // The loading indicator is hidden on every outcome: here, and in both
                        // onFailure callbacks.
                        App.hideLoading();
                        errorView.setVisibility(View.GONE);
                        contents = Content.contentsFromXml(xmlPullParser);
                        // An empty result needs no notify, because the adapter already showed zero
                        // rows after the clear at the start of loadVideos; only the error view is
                        // shown.
                        if(contents.size() > 0) {
                            mShowsAdapter.notifyDataSetChanged();
                        }
                        else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                        App.hideLoading();
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // A failure to resolve the URL is handled the same way as a failed fetch.
                App.hideLoading();
                errorView.setVisibility(View.VISIBLE);
            }
        }, mContent.getTargetURL());
    }

    @Override
    public final String getTrackingKey() {
        // With universe title "A" and content title "B", the key is the tracking_keys_replay
        // string followed by "/A/B". If either object is missing, the method returns null.
        if (universe != null && mContent != null) {
            return (new StringBuilder()).append(getString(R.string.tracking_keys_replay)).append("/").append(universe.getTitle()).append("/").append(mContent.getTitle()).toString();
        }
        return null;
    }

    final class ShowsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public final Object getItem(int position) {
            return getContentAt(position);
        }

        @Override
        public final int getCount() {
            return ReplayEmissionShowsFragment.this.contents.size();
        }

        private Content getContentAt(int position) {
            return ReplayEmissionShowsFragment.this.contents.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are list positions, so a given id points to a different item after a reload.
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row is inflated only once; the separator, texts and typefaces below are
            // set again on every call.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.grid_show_content_item, null);
            }
            // Position 0 hides the separator and every later position shows it, so no line appears
            // above the first row.
            view.findViewById(R.id.show_content_item_separator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            Content content = getContentAt(position);

            ((TextView) view.findViewById(R.id.title)).setText(content.getTitre());
            ((TextView) view.findViewById(R.id.subtitle)).setText(content.getSousTitre());

            // All three typefaces are created from assets on every getView call. If the package
            // name contains "d8", one font is used for both lines; otherwise the title is bold and
            // the subtitle regular.
            Typeface currentTypefaceB = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Auxilia-Bold.otf");
            Typeface currentTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Auxilia.otf");
            Typeface customTypefaceD8 = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Trade_Gothic.otf");
            if(getActivity().getPackageName().contains("d8")){
                ((TextView) view.findViewById(R.id.title)).setTypeface(customTypefaceD8);
                ((TextView) view.findViewById(R.id.subtitle)).setTypeface(customTypefaceD8);

            }else {
                ((TextView) view.findViewById(R.id.title)).setTypeface(currentTypefaceB);
                ((TextView) view.findViewById(R.id.subtitle)).setTypeface(currentTypeface);
            }

            ImageView image = (ImageView) view.findViewById(R.id.image);

            // An empty or null image string skips the load. Picasso loads the image asynchronously
            // into the ImageView, with no callback.
            if (!TextUtils.isEmpty(content.getImage().getGrande())) {
                 Picasso.with(getActivity()).load(content.getImage().getGrande())
                        .into(image, null);
            }

            return view;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A tap sends a display event, records a page view when both titles are known, and
            // then opens the detail screen.
            Content content = getContentAt(position);

            App.getTracker().send(
                    TrackingHitBuilder.createEvent(
                            getTrackingKey(),
                            getString(R.string.tracking_actions_display),
                            content.getTitre(),
                            null
                    ).build()
            );

            if(universe != null && mContent != null)
                PageTracking.trackPage(getActivity(), "Replay", universe.getTitle(), mContent.getTitle(), content.getTitre());

            // Passes the universe and content titles, using null for whichever object is missing.
            Intent intent = ReplayDetailActivity.newIntent(getActivity(), content, ReplayEmissionShowsFragment.this.mContent, universe != null ? universe.getTitle() : null, mContent != null ? mContent.getTitle() : null);
            startActivity(intent);
        }
    }
}
