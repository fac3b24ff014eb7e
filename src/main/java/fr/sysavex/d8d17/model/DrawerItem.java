/*
 * Supplies the drawer menu's fixed resources. baseTitles and baseImages are parallel arrays: index
 * i of one pairs with index i of the other. The SECTION_ constants 0 to 4 match those indexes,
 * while SECTION_CONNECT (-1) lies outside both arrays. Each of the four drawable helpers returns
 * the same grey square.
 */
package fr.sysavex.d8d17.model;

import fr.sysavex.d8d17.R;

/**
 * Model representing items in the drawer menu.
 *
 */
public class DrawerItem {

    public static final int baseTitles[] = new int[] {
        R.string.home,
        R.string.live,
        R.string.replay,
        R.string.chaines,
        R.string.second_screen
    };

    public static final int baseImages[] = new int[] {
            R.drawable.ic_home,
            R.drawable.ic_stream,
            R.drawable.ic_curved_tv,
            R.drawable.ic_tv_2,
            R.drawable.ic_smartphone
    };

    public static final int SECTION_CONNECT = -1;
    public static final int SECTION_TOP_NEWS = 0;
    public static final int SECTION_LIVE = 1;
    public static final int SECTION_REPLAY = 2;
    public static final int SECTION_TV_GUIDE = 3;
    public static final int SECTION_SECOND_SCREEN = 4;

    public static int secondScreenDefaultDrawableId() {
        return R.drawable.grey_square;
    }

    public static int fingersDrawableId() {
        return R.drawable.grey_square;
    }

    public static int arrowsDrawableId() {
        return R.drawable.grey_square;
    }

    public static int starDrawableId() {
        return R.drawable.grey_square;
    }
}
