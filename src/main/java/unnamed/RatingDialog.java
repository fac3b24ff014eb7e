package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RatingBar;
import android.widget.TextView;

import fr.sysavex.d8d17.R;

/**
 * Dialog to propose the user to rate the application.
 * 
 */
public class RatingDialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = RatingDialog.class.getSimpleName();

	private RatingCallback listener;
	private RatingBar.OnRatingBarChangeListener ratingChangeListener;
    private TextView rateButton;
    private String otherInformation;
	private int rating = 0;

    /**
     * Displays the dialog if conditions are set.
     *
     * @param context           The application context.
     * @param fragmentManager   An instance of {@link FragmentManager}.
     * @param title             The title of the {@link RatingDialog}, or null to use resources listed in {@link R.string}
     * @param message           The message of the {@link RatingDialog}, or null to use resources listed in {@link R.string}
     * @param rateMessage       The 'Goto the store' message of the {@link RatingDialog}, or null to use resources listed in {@link R.string}
     * @param minimumAppLaunch  Not used; the dialog is shown once the launch count reaches 5.
     * @param otherInformations Extra text appended to the feedback mail.
     * @param listener          The {@link RatingCallback} event listener.
     */
    public static void showRatingDialog(Context context, FragmentManager fragmentManager, @Nullable String title, @Nullable String message,
                                        @Nullable String rateMessage, int minimumAppLaunch, final String otherInformations, final RatingCallback
                                                listener) {
        if(TextUtils.isEmpty(title)) {
            title = context.getString(R.string.appratingdialog_note_title);
        }
        if(TextUtils.isEmpty(message)) {
            message = context.getString(R.string.appratingdialog_note_message, getAppName(context));
        }
        if(TextUtils.isEmpty(rateMessage)) {
			rateMessage = context.getString(R.string.appratingdialog_note_button);
		}

        // The flag defaults to true and is set to false only by RatingPrefs.disableRatingPrompt.
        // Once it is false, launches are no longer counted and the dialog is never shown.
        boolean mayDisplayDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dialog_can_tell_user", true);
        if (mayDisplayDialog) {
            // The count is read before it is incremented. Calls that read 0 to 4 only count, so
            // the dialog first shows on the sixth call, which reads 5. The count keeps rising
            // until it is reset.
            int launchCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_dialog_launch", 0);
            // Increase the launch count every time this is called
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("pref_dialog_launch", launchCount + 1).apply();

            // Only show the dialog once the launch count reaches 5
			if (launchCount >= 5) {
				RatingDialog dialog = new RatingDialog();
				// The listener is held only in this field, not in the arguments, so a dialog
				// recreated after a rotation has none. When it is null, the button handlers skip
				// the callback but still open the store or mail and update the preferences.
				dialog.listener = listener;
				Bundle bundle = new Bundle();
				bundle.putString("argument_title", title);
				bundle.putString("argument_message", message);
				bundle.putString("argument_rate_text_message", rateMessage);
                bundle.putString("argument_other_information", otherInformations);

				dialog.setArguments(bundle);
				dialog.show(fragmentManager, TAG);
            }
        }
    }

	/**
	 * Open the application Google Play Store if rate > 3<br /> If the rating dialog rate is 3 or less, open the feedback by mail.
	 *
	 * @param rate The value of the rating.
	 */
    private static void openStoreOrFeedback(final Context context, int rate, int maxRateToDisplay, String otherInformation) {
		// Only ratings of 4 and 5 go to the store. Ratings of 3 or less open a feedback mail
		// instead.
		if (rate > 3) {
			final String packageName = context.getPackageName();
			final String urlMarket = "market://details?id=" + packageName;
			final String urlHttp = "https://play.google.com/store/apps/details?id=" + packageName;

			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket)));
			} catch (ActivityNotFoundException anfe) {
				try {
					anfe.getMessage();

					final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					// Change the toolbar color (colorPrimary)
                                        builder.setToolbarColor(getThemeColor(context, R.attr.colorPrimary));
                                            // Change the secondary toolbar color (colorAccent)
                                            builder.setSecondaryToolbarColor(getThemeColor(context, R.attr.colorAccent));
					builder.setStartAnimations(context, R.anim.appratingdialog_action_reveal_from_bottom, 0);
					builder.setExitAnimations(context, 0, R.anim.appratingdialog_action_hide_to_bottom);
					final CustomTabsIntent customTabsIntent = builder.build();
					customTabsIntent.launchUrl(context, Uri.parse(urlHttp));
				} catch (Exception e) {
					e.getMessage();
				}
			}
		} else {
			try {
				final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// A newline is added only when extra text exists, so an empty value adds no blank
				// line to the body.
				String otherInformationWithNewLine = TextUtils.isEmpty(otherInformation) ? "" : "\n" + otherInformation;
				Uri uri = Uri.parse("mailto:" + context.getString(R.string.appratingdialog_android_support_mail) +
						"?subject=" + context.getString(R.string.appratingdialog_rating_mail_subject, getAppName(context)) +
						"&body=" + context.getString(R.string.appratingdialog_rating_user_message, getAppName(context), rate) + "\n"
						+ context.getString(R.string.appratingdialog_appareil) + " : " + Build.MANUFACTURER + " " + Build.MODEL + " - " + Build.DEVICE + " - Android " + Build.VERSION.RELEASE + "\n"
						+ context.getString(R.string.appratingdialog_version) + " : " + pInfo.versionName + " (" + pInfo.versionCode + ")" +  otherInformationWithNewLine + "\n\n\n");

				// ACTION_SENDTO with mailto data limits the chooser to mail apps.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				context.startActivity(sendIntent);
			} catch (PackageManager.NameNotFoundException e) {
				e.getMessage();
			} catch (ActivityNotFoundException e) {
				// No mail app is installed.
				e.getMessage();
			}
		}
	}

    /**
     * Gets a color accordingly to a theme style.
     *
     * @param context The application context.
     * @param attr    The theme style to look for.
     * @return The color of the theme style value.
     */
    private static int getThemeColor(Context context, int attr) {
        // Resolves the attribute against the context's theme. getColor falls back to 0 when the
        // attribute is not set.
        TypedArray typedArray = context.obtainStyledAttributes(new TypedValue().data, new int[]{attr});
        int color = typedArray.getColor(0, 0);
        // TypedArray instances are pooled, so the array must be recycled after its value is read.
        typedArray.recycle();
        return color;
    }

    /**
     * Creates the layout of the rating dialog.
     *
     * @param inflater           The layout inflater.
     * @param container          The Fragment root view.
     * @param savedInstanceState The previous state of the Fragment.
     * @return The rating dialog root view.
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appratingdialog_dialog_rating, container, false);
        Bundle arguments = getArguments();

		// These keys match the ones written in showRatingDialog.
		String title = arguments.getString("argument_title");
		String message = arguments.getString("argument_message");
		String rateMessage = arguments.getString("argument_rate_text_message");
        otherInformation = arguments.getString("argument_other_information");

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        rateButton = (TextView) view.findViewById(R.id.rating_rate);
		TextView noButton = (TextView) view.findViewById(R.id.rating_no_thanks);
		TextView laterButton = (TextView) view.findViewById(R.id.rating_later);
		TextView titleTextView = (TextView) view.findViewById(R.id.rating_title);
		TextView messageTextView = (TextView) view.findViewById(R.id.rating_message);

		rateButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		noButton.setEnabled(true);
		laterButton.setOnClickListener(this);

        titleTextView.setText(title);
		messageTextView.setText(message);
		rateButton.setText(rateMessage);

        // Runs once, because it removes itself. Returning false skips that frame, so the bar is
        // not drawn in its final state before the intro animation sets it up.
        ratingBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				ratingBar.getViewTreeObserver().removeOnPreDrawListener(this);
				animateRatingBar(ratingBar);
				return false;
			}
		});
		animateRatingBar(ratingBar);

		// This listener is attached only when the intro animation ends. The animated setRating
		// calls therefore do not change the stored rating or the button state.
		ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Fractional ratings are truncated, so 3.5 stars counts as 3.
				RatingDialog.this.rating = (int) rating;
				// Disabled the rate button as long as the rate is <= 0
				rateButton.setEnabled(RatingDialog.this.rating > 0);
			}
		};

		return view;
	}

    /**
     * When the user cancel the dialog.
     *
     * @param dialog The {@link DialogInterface}.
     */
	public void onCancel(DialogInterface dialog) {
		// Back or an outside tap counts as "later": the count restarts, so the dialog returns on
		// the sixth following call.
		RatingPrefs.resetLaunchCount(getContext());
		RatingDialog.this.dismiss();
	}

	public void onClick(final View v) {
		int id = v.getId();

		if (id == R.id.rating_rate) {

			// The order is callback, then store or mail, then disabling the prompt for good.
			if (listener != null) {
				listener.onRated(rating);
			}
			openStoreOrFeedback(getContext(), rating, 3, otherInformation);

			RatingPrefs.disableRatingPrompt(getContext());
			RatingDialog.this.dismiss();

		} else if (id == R.id.rating_no_thanks) {

			if (listener != null) {
				listener.onNoThanks();
			}
			RatingPrefs.disableRatingPrompt(v.getContext());
			RatingDialog.this.dismiss();

		} else if (id == R.id.rating_later) {

			if (listener != null) {
				listener.onRemindLater();
			}
			// The count restarts, so the dialog returns on the sixth following call.
			RatingPrefs.resetLaunchCount(v.getContext());
			RatingDialog.this.dismiss();
		}
		RatingDialog.this.dismiss();
	}

	private void animateRatingBar(final RatingBar ratingBar) {
		// Starts at half size and invisible, then grows with an overshoot over 1000 ms.
		ratingBar.setScaleX(0.5f);
		ratingBar.setScaleY(0.5f);
		ratingBar.setAlpha(0f);

		ratingBar.animate().alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(1000);
		// The five keyframes are evenly spaced over 2000 ms after a 200 ms delay. The stars fill
		// to 5 in 500 ms, hold for 500 ms, empty in 500 ms, then hold at 0.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5, 5, 0, 0);
		valueAnimator.setDuration(2000);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.setStartDelay(200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				ratingBar.setRating((int) valueAnimator.getAnimatedValue());
			}
		});
		valueAnimator.start();
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Do nothing
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// From here on, user touches update the rating and the rate button.
				ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Do nothing
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Do nothing
			}
		});
	}

    /**
     * Returns the name of the current application.
     *
     * @param context The application context.
     * @return The name of the current application.
     */
    private static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal string, held in
        // nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public interface RatingCallback {
        void onRated(int rating);

        void onNoThanks();

        void onRemindLater();
    }
}
