/*
 * Handles the XML guide response for a TvGuideFragment. It parses the day's diffusions straight
 * into the fragment's fields, refreshes the list, hides the error view and scrolls to the program
 * airing now. A failure shows the error view instead.
 */
package unnamed;

import android.view.View;

import com.selnozo.library.XMLHttpResponseHandler;

import fr.sysavex.d8d17.model.Diffusion;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class GuideResponseHandler extends XMLHttpResponseHandler {
    final GuideUrlHandler urlHandler;

    GuideResponseHandler(
            final GuideUrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException {
        urlHandler.fragment.diffusions = Diffusion
                .diffusionsFromChannel(parser);
        urlHandler.fragment.adapter.notifyDataSetChanged();
        urlHandler.fragment.errorView.setVisibility(View.GONE);

        // Scroll to currently airing program
        final Date currentDate = new Date();
        // The loop starts at 1 and selects the row before the airing one, so the previous program
        // stays in view and the selection is never -1. For example, a program airing at index 3
        // selects row 2. A program airing at index 0 is never matched, and with none airing the
        // list keeps its position.
        for (int i = 1; i < urlHandler.fragment.diffusions.size(); i++) {
            final Diffusion diffusion = urlHandler.fragment.diffusions
                    .get(i);
            if (diffusion.getEndDate().after(currentDate)
                    && diffusion.getStartDate().before(currentDate)) {
                urlHandler.fragment.listView.setSelection(i - 1);
                break;
            }
        }
    }

    @Override
    public final void onFailure(final Throwable e, final String content) {
        urlHandler.fragment.errorView.setVisibility(View.VISIBLE);
    }
}
