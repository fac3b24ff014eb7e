/*
 * Lists the contents of one replay universe; each row shows a title and a thumbnail fetched in two
 * network steps. The universe comes from the host intent's "contents" extra or from
 * onUniverseSelected, and the adapter reads the shared contents field. onAttach decides the host's
 * role: MainActivity gets onReplayReady each time the fragment resumes, while any other host must
 * take item selections. A tap opens the shows screen on phones; on tablets it opens the list
 * screen when this fragment is the tagged master, and otherwise selects the row in place.
 * isStandalone decides both the layout and this tap behaviour by checking whether this fragment is
 * registered under the detail tag.
 */
package fr.sysavex.d8d17.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.activity.ReplayEmissionListActivity;
import fr.sysavex.d8d17.activity.ReplayEmissionShowsActivity;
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
import unnamed.UniverseListFragment;

public class ReplayEmissionListFragment extends TrackedFragment implements UniverseListFragment.OnUniverseSelectedListener {
    /**
     * A single adapter both supplies the rows and handles taps on them.
     */
    private final ContentAdapter adapter = new ContentAdapter();
    /**
     * Starts as an empty list, so getCount returns 0 until a universe is known.
     */
    private List<UniverseContent> contents = Collections.emptyList();
    private Universe universe = null;
    private ListView listView;
    /**
     * onAttach sets either this field or mainCallbacks, depending on the host; with a MainActivity
     * host this one stays null, and selectItem does nothing.
     */
    private ItemSelectedListener itemListener;
    private ErrorMessageView errorView;
    private MainCallbacks mainCallbacks;

    public interface ItemSelectedListener {
        public void onItemSelected(UniverseContent content);
    }

    public interface MainCallbacks {
        public void onReplayReady();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The universe comes from the host intent's "contents" extra. When it is missing, the list
        // stays empty until onUniverseSelected.
        final Universe selectedUniverse = (Universe) getActivity().getIntent().getSerializableExtra("contents");
        // A missing extra leaves any universe already set as it is.
        if (selectedUniverse != null) {
            universe = selectedUniverse;
        }
        if (universe != null) {
            contents = universe.getContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page is only tracked once a universe is known.
        if (universe != null) {
            PageTracking.trackPage(getActivity(), "Replay", universe.getTitle(), null, null);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // This is an exact class match, so a subclass of MainActivity goes to the else branch. Any
        // host other than MainActivity must implement ItemSelectedListener, or the cast throws
        // ClassCastException.
        if (activity.getClass().equals(MainActivity.class)) {
            mainCallbacks = (MainCallbacks) activity;
        } else {
            itemListener = (ItemSelectedListener) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // The standalone and master layouts differ; the choice depends on the fragment manager, so
        // it needs the fragment to be attached.
        final View view = inflater.inflate(isStandalone() ? R.layout.replay_emission_list_fragment_standalone :
                R.layout.replay_emission_list_fragment_as_master, null);

        errorView = (ErrorMessageView) view.findViewById(R.id.error_tv_error_message);
        listView = (ListView) view.findViewById(R.id.replay_emission_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // Single-choice mode is only set on tablets in standalone mode, which is what lets
        // setItemChecked highlight a row there.
        if (!App.isPhone() && isStandalone()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        return view;
    }

    private boolean isStandalone() {
        // Standalone means this fragment is not the one registered under the detail tag.
        return getFragmentManager().findFragmentByTag("REPLAY_EMISSION_LIST_FRAGMENT_DETAIL_TAG") != this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainCallbacks != null) {
            mainCallbacks.onReplayReady();
        }
        // The intent's initial selection is only applied while no row is checked. For example,
        // selected_content=2 checks row 2 on a tablet and passes contents.get(2) to the listener;
        // the default of -1 skips this.
        if (listView.getCheckedItemPosition() < 0) {
            final int selectedContent = getActivity().getIntent().getIntExtra("selected_content", -1);
            if (selectedContent >= 0) {
                selectItem(selectedContent);
            }
        }
    }

    /**
     * The position must be inside contents, or get throws IndexOutOfBoundsException; the row is
     * only checked visually on tablets.
     */
    private void selectItem(final int selectedContent) {
        if (itemListener != null) {
            if (!App.isPhone()) {
                listView.setItemChecked(selectedContent, true);
            }

            itemListener.onItemSelected(contents.get(selectedContent));
        }
    }

    @Override
    public final String getTrackingKey() {
        // With category string C and universe title T, the key is "C/T"; without a universe it is
        // null.
        return universe != null ? (getString(R.string.GA_category_replay) + "/" + universe.getTitle()) : null;
    }

    @Override
    public final void onUniverseSelected(final Universe universe) {
        // Swaps in the new universe's list and redraws the rows; any checked position is not
        // cleared.
        this.universe = universe;
        this.contents = universe.getContent();
        adapter.notifyDataSetChanged();
    }

    final class ContentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public final Object getItem(final int position) {
            return getContent(position);
        }

        @Override
        public final int getCount() {
            return contents.size();
        }

        private UniverseContent getContent(final int position) {
            return contents.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public final View getView(final int position, final View view, final ViewGroup viewGroup) {
            View rowView = view;
            // Fonts, colour and caps are only set when a row view is first inflated; recycled rows
            // keep them.
            if (rowView == null) {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.universe_view, null);

                final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Auxilia-Bold.otf");
                final Typeface tfGothic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Trade_Gothic.otf");

                final TextView title = (TextView) rowView.findViewById(R.id.title_universe_tv);

                title.setTextColor(getActivity().getResources().getColorStateList(R.color.universe_item_title));
                title.setAllCaps(true);
                if (getActivity().getPackageName().contains("d8")) {
                    title.setTypeface(tfGothic);
                } else {
                    title.setTypeface(tf);
                }
            }

            // The first row has no upper separator.
            rowView.findViewById(R.id.upper_separator_view).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // The selection bullet only appears on tablets in standalone mode.
            rowView.findViewById(R.id.universe_selected_bullet).setVisibility(App.isPhone() || !isStandalone() ? View.GONE : View.VISIBLE);

            final UniverseContent content = getContent(position);
            final TextView title = (TextView) rowView.findViewById(R.id.title_universe_tv);
            title.setText(content.getTitle());

            final ImageView thumbnail = (ImageView) rowView.findViewById(R.id.universe_selected_thumbnail);
            // The thumbnail is tagged with the content it is bound to, so a late image of the row's
            // former content is not shown.
            thumbnail.setTag(content);

            // Only rows with a target URL fetch a thumbnail; the mask drawable is shown first as a
            // placeholder.
            if (content.getTargetURL() != null) {
                Picasso.with(getActivity()).load(R.drawable.universe_mask).into(thumbnail, null);

                // Two steps: the row's target URL is resolved to a replay-videos URL, then that
                // XML is fetched and handled by ThumbnailHandler. Every getView call, recycled
                // rows included, starts new requests.
                RestClient.getUrlForReplayVideos(getActivity(), new RestClient.RestClientUrlHandler() {
                    @Override
                    public void handle(final Object resultURL) {
                        RestClient.get(getActivity(), (String) resultURL, new ThumbnailHandler(thumbnail, content));
                    }

                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        // The error view is only shown when the list has no rows at all.
                        if (adapter.getCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, content.getTargetURL());
            }

            return rowView;
        }

        @Override
        public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            final UniverseContent content = getContent(position);

            // Phones always open the shows screen for the tapped content in its universe.
            if (App.isPhone()) {
                Intent intent = ReplayEmissionShowsActivity.newIntent(getActivity(), content, universe);
                startActivity(intent);
            } else {
                if (!isStandalone()) {
                    // The tagged master opens the full list screen and passes the tapped position,
                    // which the new screen's instance reads back as "selected_content" in
                    // onResume.
                    Intent intent = ReplayEmissionListActivity.newIntent(getActivity(), position, universe);
                    startActivity(intent);
                } else if (itemListener != null) {
                    selectItem(position);
                }
            }
        }

        /**
         * Remembers the image view and the content the row was bound to when the request started,
         * so the result can be checked against the view's current tag.
         */
        final class ThumbnailHandler extends XMLHttpResponseHandler {
            private final ImageView thumbnail;
            private final UniverseContent rowContent;

            public ThumbnailHandler(final ImageView thumbnail, final UniverseContent rowContent) {
                this.thumbnail = thumbnail;
                this.rowContent = rowContent;
            }

            @Override
            public final void onSuccess(final int statusCode, final Header[] headers,
                                        final XmlPullParser parser) throws XmlPullParserException, IOException {
                final List<Content> contents = Content.contentsFromXml(parser);
                if (contents.size() == 0) {
                    // An empty result is handed to onFailure as an error, and the mask stays in
                    // place.
                    onFailure(new RuntimeException("No content available"), contents.toString());

                } else {
                    // Only the first content's large image is used; an empty URL keeps the mask, and
                    // so does a row bound to another content since the request.
                    final Content content = contents.get(0);
                    if (!TextUtils.isEmpty(content.getImage().getGrande()) && thumbnail.getTag() == rowContent) {
                        Picasso.with(getActivity()).load(content.getImage().getGrande()).into(thumbnail, null);
                    }
                }
            }
        }
    }
}
