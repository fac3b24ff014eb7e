package fr.sysavex.d8d17.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.TopNewsDetailActivity;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;

/**
 * One highlight of the list layout (root of top_news_cell): image, title and subtitle. A tap opens
 * the item's detail screen, flagged "isOtherChannel" for the other channel's highlight.
 */
public class TopNewsCell extends LinearLayout {

    public TopNewsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null content (a cell past the last item) leaves the cell empty, keeping its place in the row.
     */
    public void bind(final ContentMEA content, final Activity activity, final boolean isOtherChannel) {
        if (content == null) {
            setVisibility(View.INVISIBLE);
            setOnClickListener(null);
            return;
        }
        setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(content.getInfos().getTitrage().getTitre());
        ((TextView) findViewById(R.id.subtitle)).setText(content.getInfos().getTitrage().getSousTitre());
        // A recycled cell with no image URL is cleared (Picasso sets no image for a null path).
        String url = content.getMedia().getImages().getGrande();
        Picasso.with(activity).load(TextUtils.isEmpty(url) ? null : url).into((ImageView) findViewById(R.id.picture), null);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TopNewsDetailActivity.createIntent(activity, content);
                intent.putExtra("isOtherChannel", isOtherChannel);
                activity.startActivity(intent);
            }
        });
    }
}
