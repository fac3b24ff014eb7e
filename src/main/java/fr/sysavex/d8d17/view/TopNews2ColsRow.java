/*
 * A row view with two cells. Its getters look up the left and right TopNewsCell children by id on
 * every call. A missing id gives null, and a view of another type throws ClassCastException.
 */
package fr.sysavex.d8d17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.sysavex.d8d17.R;

/**
 * A list row of two highlight cells (root of top_news_2_cols_row).
 */
public class TopNews2ColsRow extends LinearLayout {

    public TopNews2ColsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopNewsCell getLeftCell() {
        return (TopNewsCell) findViewById(R.id.left_cell);
    }

    public TopNewsCell getRightCell() {
        return (TopNewsCell) findViewById(R.id.right_cell);
    }
}
