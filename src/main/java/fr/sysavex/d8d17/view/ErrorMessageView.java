package fr.sysavex.d8d17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The error message a screen shows in place of its content when nothing could be loaded. It is
 * declared in the layouts with its text and starts hidden; the screens only switch its visibility.
 */
public class ErrorMessageView extends TextView {

    public ErrorMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
