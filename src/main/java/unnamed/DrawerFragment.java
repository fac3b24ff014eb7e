/*
 * Builds the navigation drawer as a single-choice list whose rows pair a title with an icon. The
 * rows come from DrawerItem's base menu tables and from the second screens that ServiceInfo
 * returns. DrawerAdapter owns three lists (titles, icons, secondScreens) that must stay
 * index-aligned, and the fragment's selectedIndex decides which row is drawn checked. A click
 * stores the new index, redraws the list and asks MainActivity to show that section. Rows past the
 * base entries also pass along their matching second screen.
 */
package unnamed;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.model.DrawerItem;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfoSecondScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DrawerFragment extends Fragment {

    /**
     * Row drawn as selected; getView compares every row against it, so a change only shows after a
     * redraw.
     */
    private int selectedIndex = 0;
    private ListView listView;
    private DrawerAdapter adapter;

    /**
     * May be called before onCreateView; with no adapter yet the index is just kept and applied
     * when the list is first drawn.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list,
                container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // A new adapter is built each time the view is created, so the menu is rebuilt and
        // ServiceInfo queried again each time.
        adapter = new DrawerAdapter();
        listView.setAdapter(adapter);
        // The adapter is also the click listener, so clicks reach its lists directly.
        listView.setOnItemClickListener(adapter);
        listView.setDivider(new ColorDrawable(getActivity().getResources()
                .getColor(R.color.drawer_dividers)));
        listView.setDividerHeight(1);
        // Single choice mode lets setItemChecked in getView keep at most one row checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;
    }

    /**
     * Keeps titles and icons as parallel lists indexed by row position, while secondScreens is
     * indexed by row minus (titleIds.length - 1).
     */
    final class DrawerAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        private final int[] titleIds = DrawerItem.baseTitles;
        private final int[] imageIds = DrawerItem.baseImages;
        private List<String> titles = new ArrayList<String>();
        private List<Integer> icons = new ArrayList<Integer>();
        private List<ServiceInfoSecondScreen> secondScreens;

        public DrawerAdapter() {
            // Starts empty so onItemClick and the Feedback filter see no second screens until the
            // ServiceInfo handler replaces the list.
            secondScreens = Collections.emptyList();
            // A length mismatch between the two tables is only logged; building carries on with
            // titleIds' length.
            if (titleIds.length != imageIds.length) {
                Logger.log("Error : Menu has different numbers of titles and images !");
            }

            // Populate the drawer with base menu
            for (int i = 0; i < titleIds.length - 1; i++) {
                // Every base entry except the last is added here; with 6 base titles, rows 0 to 4
                // come from this loop.
                titles.add(getString(titleIds[i]));
                icons.add(imageIds[i]);
            }

            // Get second screens and populate drawer
            ServiceInfo.getInfo(getActivity(),
                    new ServiceInfo.ServiceInfoHandler() {
                        @Override
                        public final void handle(ServiceInfo serviceInfo) {
                            // List all second screens
                            secondScreens = serviceInfo.getSecondScreens();
                            // Each second screen adds one title and exactly one icon, keeping the
                            // lists paired; a missing or unknown icon name falls back to the
                            // default second-screen drawable.
                            for (ServiceInfoSecondScreen secondScreen : secondScreens) {
                                titles.add(secondScreen.getTitle());
                                // Associate icons
                                final String iconName = secondScreen
                                        .getIconName();
                                if (iconName != null) {
                                    if ("arrows".equals(iconName)) {
                                        icons.add(DrawerItem.arrowsDrawableId());
                                    } else if ("star".equals(iconName)) {
                                        icons.add(DrawerItem.starDrawableId());
                                    } else if ("fingers".equals(iconName)) {
                                        icons.add(DrawerItem.fingersDrawableId());
                                    } else {
                                        icons.add(DrawerItem.secondScreenDefaultDrawableId());
                                    }
                                } else {
                                    icons.add(DrawerItem.secondScreenDefaultDrawableId());
                                }
                                // Refreshes after each appended screen rather than once after the
                                // loop.
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public final void onFailure(final Throwable e,
                                final String content) {
                            // On failure only a toast is shown, and the drawer keeps its base
                            // rows.
                            Toast.makeText(getActivity(), R.string.error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

            // The last base entry is appended after the request is issued, so whether it lands
            // before or after the second screens depends on when handle runs relative to this
            // line.
            titles.add(getString(titleIds[titleIds.length - 1]));
            icons.add(imageIds[imageIds.length - 1]);

            // Rows whose title contains "Feedback" are dropped, removing the title and the icon at
            // the same index so the lists stay paired, and a second screen's row takes its second
            // screen along, so that onItemClick still finds each row's own one. The index then
            // stays put, as the next row has moved into it.
            for (int i = 0; i < titles.size(); i++) {
                final String title = titles.get(i);
                if (title.contains("Feedback")) {
                    titles.remove(i);
                    icons.remove(i);
                    if (i >= titleIds.length - 1 && i - titleIds.length + 1 < secondScreens.size()) {
                        secondScreens.remove(i - titleIds.length + 1);
                    }
                    i--;
                }
            }
        }

        @Override
        public final int getCount() {
            // Checked on each count query; a mismatch is only logged and titles.size() still sets
            // the row count, so icons.get in getView would throw for rows beyond the shorter icons
            // list.
            if (titles.size() != icons.size()) {
                Logger.log("Error : Menu has different numbers of titles and images !");
            }
            return titles.size();
        }

        @Override
        public final Object getItem(int i) {
            // Items are identified by position alone; getView reads each row's data from titles
            // and icons.
            return i;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            Typeface tf;
            Typeface tfTrade;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(
                        R.layout.drawer_item_main, null);
            }

            // Keeps the ListView's checked state in step with selectedIndex as rows are bound.
            listView.setItemChecked(pos, pos == selectedIndex);
            // Both fonts are read from assets on every bind, and only one is applied, chosen by
            // whether the package name contains "d8".
            tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Auxilia-Bold.otf");
            tfTrade = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Trade_Gothic.otf");
            ImageView image = (ImageView) view.findViewById(R.id.drawerIcon);
            image.setImageResource(icons.get(pos));
            image.setSelected(pos == selectedIndex);
            TextView textView = (TextView) view
                    .findViewById(R.id.drawerItemTitle);
            textView.setText(titles.get(pos));
            textView.setSelected(pos == selectedIndex);
            textView.setTextColor(Color.WHITE);
            textView.setAllCaps(true);
            if (getActivity().getPackageName().contains("d8")) {
                textView.setTypeface(tfTrade);
            } else {
                textView.setTypeface(tf);
            }
            return view;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Stored before the redraw so getView marks the clicked row.
            selectedIndex = position;
            adapter.notifyDataSetChanged();

            // Stays null for base rows, so showSection receives extras only for second screens.
            Bundle secondScreenBundle = null;
            // Rows from titleIds.length - 1 on count as second screens: with 6 base titles,
            // position 5 maps to secondScreens index 0 and position 6 to index 1.
            if (position >= (titleIds.length - 1)) { // second screen section
                secondScreenBundle = new Bundle();
                secondScreenBundle.putInt(
                        MainActivity.EXTRA_KEY_SECTION_INDEX,
                        DrawerItem.SECTION_SECOND_SCREEN);
                secondScreenBundle.putSerializable(
                        MainActivity.EXTRA_KEY_SECOND_SCREEN_SERVICE_INFO,
                        secondScreens.get(position - titleIds.length + 1));
            }

            ((MainActivity) getActivity()).showSection(position,
                    titles.get(position), secondScreenBundle);
        }
    }
}
