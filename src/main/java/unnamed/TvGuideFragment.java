/*
 * Shows one day's TV program guide and lets the user step a day back or forward. onResume picks
 * today on phones and calls loadGuide. loadGuide updates the date label and arrows, empties the
 * list and asks RestClient for selectedDate's guide URL. GuideUrlHandler and GuideResponseHandler
 * then write diffusions, errorView and listView and refresh adapter, which is why these fields are
 * package-private. DiffusionAdapter colours each program by whether it is past, live or upcoming,
 * and tapping the live one opens the live section.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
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
import com.squareup.picasso.Picasso;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.MainActivity;
import fr.sysavex.d8d17.model.Diffusion;
import fr.sysavex.d8d17.model.DrawerItem;
import fr.sysavex.d8d17.model.serviceinfos.ServiceInfo;
import fr.sysavex.d8d17.view.ErrorMessageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TvGuideFragment extends FacebookFragment {

    /**
     * Turns selectedDate into the yyyyMMdd day key sent with the guide URL request; it is static,
     * so every instance shares this one formatter.
     */
    private static DateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.FRANCE);

    ListView listView;
    /**
     * Starts empty rather than null, so getCount works before the first response.
     */
    List<Diffusion> diffusions = Collections.emptyList();
    ErrorMessageView errorView;
    /**
     * Built with the fragment rather than in onCreateView, so it exists whenever the response
     * handlers refresh it.
     */
    final DiffusionAdapter adapter = new DiffusionAdapter();
    /**
     * Public and null until set; on phones onResume fills it with now, and otherwise loadGuide
     * does nothing while it stays null.
     */
    public Date selectedDate = null;
    private View previousDayButton;
    private View nextDayButton;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_tv_guide, container, false);

        // The day arrows and their label are shown only on phones.
        view.findViewById(R.id.previousNextButtonContainer).setVisibility(
                App.isPhone() ? View.VISIBLE : View.GONE);

        errorView = (ErrorMessageView) view.findViewById(R.id.tvGuideErrorView);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Sets the tracker's screen name field before sending the app-view hit, so the hit is
        // counted for the TV guide screen.
        App.getTracker().set("&cd",
                getString(R.string.screen_name_tv_guide));
        App.getTracker().send(TrackingHitBuilder.createAppView().build());
    	PageTracking.trackPage(getActivity(),
                "Grille TV", null, null, null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only the first phone resume sets today; a later resume keeps the day the user stepped
        // to.
        if (selectedDate == null && App.isPhone()) {
            // Initialize on current date on phone
            selectedDate = new Date();
        }
        // Runs before the arrows are looked up below, so on the first resume both button fields
        // are still null and loadGuide skips their visibility; later calls update them.
        loadGuide();

        previousDayButton = getView().findViewById(R.id.previousDayButton);
        previousDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Steps by a fixed 86,400,000 ms (24 × 3600 × 1000, within int range) rather than
                // by calendar day; the next-day button does the same forward.
                selectedDate = new Date(selectedDate.getTime() - 24 * 3600 * 1000);
                loadGuide();
            }
        });
        nextDayButton = getView().findViewById(R.id.nextDayButton);
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
            	selectedDate = new Date(selectedDate.getTime() + 24 * 3600 * 1000);
                loadGuide();
            }
        });
    }

    public void loadGuide() {
        // Needs both a day and an inflated view; otherwise it returns without clearing the list or
        // sending a request.
        if (selectedDate != null && getView() != null) {

            Typeface tf, tfTrade;
            // Both fonts are loaded from assets on every call, and only the one matching the
            // package name is applied to the label.
            tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Auxilia-Bold.otf");
            tfTrade = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Trade_Gothic.otf");
            ((TextView) getView().findViewById(
                    R.id.previousNextButtonLabel))
                    .setText(TextFormatter
                            .format(new SimpleDateFormat(
                                    "EEEE d MMMM yyyy", Locale.getDefault())
                                    .format(selectedDate)));
            if (getActivity().getPackageName().contains("d8")) {
                ((TextView) getView().findViewById(
                        R.id.previousNextButtonLabel)).setTypeface(tfTrade);
            } else {
                ((TextView) getView().findViewById(
                        R.id.previousNextButtonLabel)).setTypeface(tf);
            }

            if (previousDayButton != null) {
                // The back arrow stays while the selected day is less than 172,800,000 ms (two
                // days) behind now. One step back from today is about 86,400,000 ms behind and
                // keeps it, while a second step reaches 172,800,000 ms plus the elapsed time and
                // hides it. INVISIBLE keeps the arrow's space, so the label does not shift.
                final boolean previousDayAvailable = new Date().getTime()
                        - selectedDate.getTime() < 3600 * 1000 * 24 * 2;
                previousDayButton.setVisibility(previousDayAvailable ? View.VISIBLE
                        : View.INVISIBLE);
            }
            if (nextDayButton != null) {
                // The forward arrow hides once the selected day is 777,600,000 ms (nine days,
                // still within int range) or more ahead of now.
                final boolean nextDayAvailable = selectedDate.getTime()
                        - new Date().getTime() < 3600 * 1000 * 24 * 9;
                nextDayButton.setVisibility(nextDayAvailable ? View.VISIBLE
                        : View.INVISIBLE);
            }

            // The previous day's rows are cleared before the request, so they never show under the
            // new date.
            diffusions = Collections.emptyList();
            adapter.notifyDataSetChanged();

            // Query guide url
            RestClient.getUrlForTVGuide(getActivity(), new GuideUrlHandler(
                    this), dateFormat.format(selectedDate));
        }
    }

    @Override
    protected final void onShareSelected() {
        // ServiceInfo is fetched on each share. The phone guide link, with a suffix chosen by
        // package name, is then sent through a plain-text ACTION_SEND intent.
        ServiceInfo.getInfo(getActivity(),
                new ServiceInfo.ServiceInfoHandler() {
                    @Override
                    public final void handle(
                            final ServiceInfo serviceInfo) {
                        final String share;
                        if (getActivity().getPackageName().contains("d8")) {
                            share = serviceInfo.getAndroidPhone()
                                    .getLinkTVGuide() + " via @C8TV app";
                        } else {
                            share = serviceInfo.getAndroidPhone()
                                    .getLinkTVGuide()
                                    + " via @CSTAR app";
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    }

                    @Override
                    public final void onFailure(
                            final Throwable error, final String content) {
                        // A failed lookup shows the error view, and nothing is shared.
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reads the fragment's diffusions field directly, so replacing that list and calling
     * notifyDataSetChanged is all a reload needs.
     */
    final class DiffusionAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        @Override
        public final int getCount() {
            return diffusions.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getDiffusion(position);
        }

        private Diffusion getDiffusion(final int position) {
            return diffusions.get(position);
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
                        R.layout.view_program, null);
            }
            // tf and tfAuxBold load the same asset, so the non-d8 branch gives all three texts the
            // same face; all three fonts are read on every bind.
            Typeface tf = Typeface.createFromAsset(getActivity()
                    .getAssets(), "fonts/Auxilia-Bold.otf");
            Typeface tfAuxBold = Typeface.createFromAsset(
                    getActivity().getAssets(),
                    "fonts/Auxilia-Bold.otf");
            Typeface tfTrade = Typeface.createFromAsset(getActivity()
                    .getAssets(), "fonts/Trade_Gothic.otf");

            final TextView programTitle = (TextView) view
                    .findViewById(R.id.programTitle);
            final TextView programTime = (TextView) view
                    .findViewById(R.id.programTime);
            final TextView programBeginning = (TextView) view
                    .findViewById(R.id.programBeginning);
            final ImageView liveIcon = (ImageView) view
                    .findViewById(R.id.liveIcon);

            if (getActivity().getPackageName().contains("d8")) {
                programTitle.setTypeface(tfTrade);
                programTime.setTypeface(tfTrade);
                programBeginning.setTypeface(tfTrade);
            } else {
                programTitle.setTypeface(tf);
                programTime.setTypeface(tfAuxBold);
                programBeginning.setTypeface(tfAuxBold);
            }

            final Diffusion diffusion = getDiffusion(i);

            // Fill data
            final Date currentDate = new Date();
            final int blueColor = getActivity().getResources()
                    .getColor(R.color.home_color_1);
            // Programs fall into three states against now. Ended (end before now) is drawn gray on
            // white, and not started (start after now) gets dark text with a blue title. Anything
            // else is live: white on blue with the live icon. An end equal to now is not "before",
            // so such a row with an earlier start still counts as live.
            if (diffusion.getEndDate().before(currentDate)) {
                // Diffusion is over
                final int grayColor = getActivity().getResources()
                        .getColor(R.color.home_color_2);
                programBeginning.setTextColor(grayColor);
                programTime.setTextColor(grayColor);
                programTitle.setTextColor(grayColor);
                view.setBackgroundColor(Color.WHITE);
                liveIcon.setVisibility(View.INVISIBLE);
            } else if (diffusion.getStartDate().after(currentDate)) {
                // Diffusion hasn't started
                programBeginning.setTextColor(0xFF444548);
                programTime.setTextColor(0xFF444548);
                programTitle.setTextColor(blueColor);
                view.setBackgroundColor(Color.WHITE);
                liveIcon.setVisibility(View.INVISIBLE);
            } else {
                // Live diffusion
            	programBeginning.setTextColor(Color.WHITE);
                programTime.setTextColor(Color.WHITE);
                programTitle.setTextColor(Color.WHITE);
                view.setBackgroundColor(blueColor);
                liveIcon.setVisibility(View.VISIBLE);
                liveIcon.setImageResource(R.drawable.sm_live);   
            }

            programTitle.setText(diffusion.getTitre());
            final int minutes = diffusion.getDuree();
            // For example 135 minutes gives "2h15" and 60 gives "1h00", while 45 stays "45 min".
            if (minutes >= 60) {
                programTime.setText(String.format("%dh%02d", minutes / 60,
                        minutes % 60));
            } else {
                programTime.setText(String.format("%d min", minutes));
            }
            // The start time is shown as 24-hour HH:mm.
            programBeginning.setText(new SimpleDateFormat("HH:mm",
                    Locale.FRANCE).format(diffusion.getStartDate()));

            final ImageView programImage = (ImageView) view
                    .findViewById(R.id.programImage);
            // Rows without an image URL make no load request, and a recycled row drops the
            // previous program's picture.
            if (!TextUtils.isEmpty(diffusion.getImage())) {
                Picasso.with(getActivity())
                        .load(diffusion.getImage())
                        .into(programImage, null);
            } else {
                Picasso.with(getActivity()).cancelRequest(programImage);
                programImage.setImageDrawable(null);
            }

            return view;
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent,
                final View view, final int position, final long id) {
            final Diffusion hitDiffusion = getDiffusion(position);
            // Start live
            final Date now = new Date();
            // Only a program airing right now, judged with strict start and end checks, reacts to
            // a tap. It opens the live section titled drawer_menu_6 and logs the tap; other rows
            // do nothing.
            if (hitDiffusion.getEndDate().after(now)
                    && hitDiffusion.getStartDate().before(now)) {
            	MainActivity activity = (MainActivity) getActivity();
                activity.showSection(DrawerItem.SECTION_LIVE, getString(R.string.drawer_menu_6), null);
                App.getTracker().send(TrackingHitBuilder.createEvent(getString(R.string.screen_name_tv_guide),
                        getString(R.string.event_category_tv_guide), getString(R.string.event_action_click_live_tv_guide), null).build());
            	PageTracking.trackPage(getActivity(),
                        "Grille TV", "Live", null, null);
            }
        }
    }
}
