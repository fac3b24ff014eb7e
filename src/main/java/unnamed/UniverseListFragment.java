/*
 * Lists the available universes and reports the chosen one to the host activity, which must
 * implement OnUniverseSelectedListener. Each onResume reloads the list through RestClient. On
 * tablets the list is single-choice, and a universe is picked automatically once data arrives.
 * Each row's thumbnail takes two requests: first the replay URL for the universe's first content
 * link, then that XML feed. ThumbnailHandler then loads the first item's large image, if the row
 * still shows the same universe.
 */
package unnamed;

import android.app.Activity;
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

public final class UniverseListFragment extends TrackedFragment {

    /**
     * Implemented by the host activity and called with the universe to show, either after a tap or
     * automatically on tablets once the list loads.
     */
    public interface OnUniverseSelectedListener {
        void onUniverseSelected(Universe universe);
    }

    private ListView listView;
    private ErrorMessageView errorView;

    private final UniverseAdapter adapter = new UniverseAdapter();
    /**
     * Starts empty so getCount is zero before the first response; each response replaces it whole.
     */
    public List<Universe> universes = Collections.emptyList();

    private OnUniverseSelectedListener listener;

    @Override
    public final void onStart() {
        super.onStart();
        PageTracking.trackPage(getActivity(),
                getString(R.string.screen_name_uv_list), null, null,
                null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Read before the request so the tablet selection survives a reload; ListView gives -1
        // when nothing is checked.
        final int checkedPosition = listView.getCheckedItemPosition();

        // Load available universes
        RestClient.getListOfUniverses(getActivity(),
                new RestClient.RestClientUrlHandler() {
                    @Override
                    public final void handle(final Object response) {
                        // The response is cast without a check to a list of universes.
                        universes = (List<Universe>) response;
                        adapter.notifyDataSetChanged();
                        // Phones never auto-select; a tablet with at least one universe always
                        // does.
                        if (!App.isPhone() && universes.size() > 0) {
                            // On tablet, select a universe
                            final int position;
                            // Keeps the earlier checked row while it still exists, else falls back
                            // to the first. A checked position of 4 with only 3 universes now, or
                            // -1 with nothing checked, both give 0.
                            if (checkedPosition >= 0
                                    && checkedPosition < universes.size()) {
                                position = checkedPosition;
                            } else {
                                position = 0;
                            }
                            if (!App.isPhone()) {
                                listView.setItemChecked(position, true);
                            }
                            // The listener comes from onAttach, and the call is skipped while none
                            // is set.
                            if (listener != null) {
                                listener.onUniverseSelected(universes
                                        .get(position));
                            }
                        }
                    }

                    @Override
                    public final void onFailure(final Throwable e,
                            final String content) {
                        // The error view appears only when nothing is listed, so a failed refresh
                        // keeps showing earlier results.
                        if (adapter.getCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnUniverseSelectedListener.
        listener = (OnUniverseSelectedListener) activity;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // Phones use fragment_list and tablets fragment_grid; each is expected to hold a ListView
        // with id list, since the lookup below casts to ListView.
        final View view = inflater
                .inflate(App.isPhone() ? R.layout.fragment_list
                        : R.layout.fragment_grid, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        if (!App.isPhone()) {
            // Only tablets keep a checked row.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        listView.setOnItemClickListener(adapter);

        errorView = (ErrorMessageView) view.findViewById(R.id.errorView);

        return view;
    }

    @Override
    public final String getTrackingKey() {
        return getString(R.string.screen_name_uv_list);
    }

    final class UniverseAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        @Override
        public final int getCount() {
            return universes.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getUniverse(position);
        }

        private Universe getUniverse(final int position) {
            return universes.get(position);
        }

        @Override
        public final long getItemId(final int i) {
            return i;
        }

        @Override
        public final View getView(final int i, final View convertView,
                final ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.view_universe, null);
            }
            // The first row gets no top separator, and the bottom separator shows only on tablets.
            view.findViewById(R.id.separator).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.universeBottomSeparator).setVisibility(App.isPhone() ? View.GONE : View.VISIBLE);

            final Universe universe = getUniverse(i);
            Typeface tf;
            tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Auxilia-Bold.otf");
            Typeface tfTrade;
            tfTrade = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Trade_Gothic.otf");
            ((TextView) view.findViewById(R.id.drawerItemTitle))
                    .setText(universe.getTitle());
            ((TextView) view.findViewById(R.id.drawerItemTitle))
                    .setAllCaps(true);
            if (getActivity().getPackageName().contains("d8")) {
                ((TextView) view.findViewById(R.id.drawerItemTitle))
                        .setTypeface(tfTrade);
            } else {
                ((TextView) view.findViewById(R.id.drawerItemTitle))
                        .setTypeface(tf);
            }

            final ImageView thumbnail = (ImageView) view
                    .findViewById(R.id.universeThumbnail);
            // The row's universe, so that a thumbnail coming after the row is recycled is dropped.
            thumbnail.setTag(universe);
            // Only the first UniverseContent's target URL is used; a universe with no content gets
            // no placeholder and no thumbnail request.
            String contentLink = null;
            if (universe.getContent().size() > 0) {
                final UniverseContent content = universe.getContent().get(0);
                contentLink = content.getTargetURL();
            }
            if (contentLink != null) {
                // The placeholder logo is set at once while the two requests run.
                Picasso.with(getActivity())
                        .load(R.drawable.picturedefaut_logo)
                        .into(thumbnail, null);
                // The content link is turned into a replay URL, which is then fetched; its XML
                // goes to a ThumbnailHandler bound to this row's ImageView and universe.
                RestClient.getUrlForReplayVideos(getActivity(),
                        new RestClient.RestClientUrlHandler() {
                            @Override
                            public final void handle(final Object urlObject) {
                                // Query last replay link
                                final String url = (String) urlObject;
                                RestClient.get(getActivity(), url, new ThumbnailHandler(thumbnail, universe));
                            }

                            @Override
                            public final void onFailure(final Throwable e,
                                    final String content) {
                                // A failed lookup shows the error view only when the list is
                                // empty, matching the list-load failure.
                                if (adapter.getCount() == 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, contentLink);
            }

            return view;
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent,
                final View view, final int position, final long id) {

            final Universe hitUniverse = getUniverse(position);
            // Universes without content ignore taps, with no check mark and no listener call.
            if (hitUniverse.getContent().size() > 0) {
                if (!App.isPhone()) {
                    listView.setItemChecked(position, true);
                }
                if (listener != null) {
                    listener.onUniverseSelected(universes.get(position));
                }
            }
        }

        /**
         * Fills one row's thumbnail from a content XML feed. It keeps the ImageView and the
         * universe it was requested for, compared by reference against the view's tag, so a
         * recycled row can be told apart.
         */
        final class ThumbnailHandler extends XMLHttpResponseHandler {
            private ImageView imageView;
            private Universe universe;

            public ThumbnailHandler(ImageView imageView, Universe universe) {
                this.imageView = imageView;
                this.universe = universe;
            }

            @Override
            public final void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException {
                final List<Content> contents = Content
                        .contentsFromXml(parser);
                // An empty feed is reported through onFailure and leaves the placeholder.
                if (contents.size() == 0) {
                    onFailure(new RuntimeException("No content available"), contents.toString());
                    return;
                }
                // Only the first content's image is considered.
                final Content content = contents.get(0);
                // An empty or null image URL leaves the placeholder in place, and so does a row
                // that now shows another universe.
                if (imageView.getTag() == universe && !TextUtils.isEmpty(content.getImage().getGrande())) {
                    Picasso.with(getActivity())
                            .load(content.getImage()
                                    .getGrande())
                            .into(imageView, null);
                }
            }
        }
    }
}
