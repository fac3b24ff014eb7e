/*
 * Receives the guide URL resolved for a TvGuideFragment and fetches it, handing the XML to
 * GuideResponseHandler; a failed lookup shows the fragment's error view.
 */
package unnamed;

import android.view.View;

import com.selnozo.library.RestClient;

final class GuideUrlHandler extends RestClient.RestClientUrlHandler {
    final TvGuideFragment fragment;

    GuideUrlHandler(final TvGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handle(final Object urlObject) {
        final String url = (String) urlObject;
        RestClient.get(fragment.getActivity(), url, new GuideResponseHandler(this));
    }

    @Override
    public final void onFailure(final Throwable e, final String content) {
        fragment.errorView.setVisibility(View.VISIBLE);
    }
}
