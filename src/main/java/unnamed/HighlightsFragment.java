/*
 * Fetches highlighted content on every resume and shows it either as a swipeable header with an
 * underline indicator or, when the layout has no pager, as a list of one-, two- and three-column
 * rows. Two independent requests fill the shared fields: the first replaces contents, and the
 * second sets highlight to the first item of another feed; after each success both adapters are
 * notified. Both adapters treat the slot at index contents.size() as the highlight, whose page or
 * cell leads to showAppInstallDialog. Failures show the error view only while the pager has no
 * pages, and sharing fetches the current page's video detail to send its URL.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.library.RestClient;
import com.selnozo.library.XMLHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;
import fr.sysavex.d8d17.activity.PlayerActivity;
import fr.sysavex.d8d17.activity.SharingActivity;
import fr.sysavex.d8d17.model.content.mea.ContentMEA;
import fr.sysavex.d8d17.view.ErrorMessageView;
import fr.sysavex.d8d17.view.TopNews2ColsRow;
import fr.sysavex.d8d17.view.TopNews3ColsRow;
import fr.sysavex.d8d17.view.TopNewsCell;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class HighlightsFragment extends FacebookFragment {
	
	// Objects
	ConnectivityManager connectivityManager;
	/**
	 * Starts as an empty list so both adapters report nothing before the first load; each
	 * successful main request replaces it whole.
	 */
	List<ContentMEA> contents = Collections.emptyList();
	/**
	 * Null until the second feed returns at least one item; the pager counts it only while
	 * contents is non-empty.
	 */
	ContentMEA highlight;
	HeaderPagerAdapter headerAdapter;
	TopNewsAdapter listAdapter;
	
	// Views
	ErrorMessageView errorView;
	UnderlinePageIndicator indicator;
	
	/**
	 * The adapters exist from construction, so the request callbacks can notify them and read
	 * their counts whether or not the views have been built.
	 */
	public HighlightsFragment() {
		this.headerAdapter = new HeaderPagerAdapter();
		this.listAdapter = new TopNewsAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(App.isPhone());
		
		// Kept for the header image clicks, which check for an active network before opening
		// anything.
		this.connectivityManager = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.highlights_fragment, container, false);
		
		ViewPager headerView = (ViewPager) view.findViewById(R.id.top_news_header_view);
		this.errorView = (ErrorMessageView) view.findViewById(R.id.top_news_error_view);
		// A layout with the pager gets the header mode and any other layout gets the list mode;
		// the indicator is looked up in the same layout as the pager.
		if (headerView != null) {
			headerView.setAdapter(this.headerAdapter);
			this.indicator = (UnderlinePageIndicator) view.findViewById(R.id.pager_indicator);
			this.indicator.setViewPager(headerView);
			this.indicator.setFades(false);
			this.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Position contents.size() is the highlight page: the activity's
					// sponsored_view is hidden there and shown on every other page. The view is
					// looked up in the activity, so a null result is tolerated.
					if (position == HighlightsFragment.this.contents.size()) {
						TextView sponsoredView = (TextView) HighlightsFragment.this.getActivity().findViewById(R.id.sponsored_view);
						if (sponsoredView != null) {
							sponsoredView.setVisibility(View.GONE);
						}
					} else {
						TextView sponsoredView = (TextView) HighlightsFragment.this.getActivity().findViewById(R.id.sponsored_view);
						if (sponsoredView != null) {
							sponsoredView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onPageSelected(int position) {
					// getString needs an attached fragment, so tracking is skipped once detached;
					// the label and the page name carry the selected position, for example "page
					// 3".
					if (HighlightsFragment.this.isAdded()) {
						App.getTracker().send(TrackingHitBuilder.createEvent(
								HighlightsFragment.this.getString(R.string.category_accueil),
								HighlightsFragment.this.getString(R.string.action_swipe),
								String.format(HighlightsFragment.this.getString(R.string.label_tag), position),
								null).build());

						PageTracking.trackPage(HighlightsFragment.this.getActivity(),
									"Une",
									"page " + position,
									null, null);
					}
				}
			});
		} else {
			ListView listView = (ListView) view.findViewById(R.id.top_news_list_view);

			View spacing = new View(this.getActivity()) ;
			// Converts 10 dp to pixels, adding 0.5 before truncation to round: density 2.0 gives
			// 20.5, so 20 px; density 1.5 gives 15.5, so 15 px.
			int spacingInPixels = (int) (10 * this.getResources().getDisplayMetrics().density + 0.5f) ;

			spacing.setMinimumHeight(spacingInPixels) ;
			// A view can sit in one place only, so the footer gets its own spacer.
			View footerSpacing = new View(this.getActivity()) ;
			footerSpacing.setMinimumHeight(spacingInPixels) ;
			// The spacers are added before setAdapter, which older ListView versions require for
			// header and footer views.
			listView.addHeaderView(spacing) ;
			listView.addFooterView(footerSpacing) ;

			listView.setAdapter(this.listAdapter);
		}

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Récupération des contenus mis en avant
		RestClient.getUrlForHighlightedContent(this.getActivity(), new RestClient.RestClientUrlHandler() {
			@Override
			public void handle(Object response) {
				String urlString = (String) response;
				
				RestClient.get(HighlightsFragment.this.getActivity(), urlString, new XMLHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException {
						// The new list replaces the old one before both adapters are notified, so
						// their counts and positions are read from it.
						HighlightsFragment.this.contents = ContentMEA.contentsFromXml(parser, "MEAS", "MEA");
						HighlightsFragment.this.headerAdapter.notifyDataSetChanged();
						HighlightsFragment.this.listAdapter.notifyDataSetChanged();

						// Logs the same event and page view as onPageSelected, with position 0,
						// for the page shown after a load; isAdded guards getString because the
						// response may arrive after detachment.
						if (HighlightsFragment.this.isAdded()) {
							App.getTracker().send(TrackingHitBuilder.createEvent(
									HighlightsFragment.this.getString(R.string.category_accueil),
									HighlightsFragment.this.getString(R.string.action_swipe),
									String.format(HighlightsFragment.this.getString(R.string.label_tag), 0),
									null).build());

							PageTracking.trackPage(HighlightsFragment.this.getActivity(),
									"Une",
									"page " + 0,
									null, null);
						}
						
						// On s'assure de bien afficher quelque chose
						if (HighlightsFragment.this.errorView != null) {
							// A success hides the error view even if an earlier failure showed it.
							HighlightsFragment.this.errorView.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						// The error view appears only while the pager count is zero, which
						// includes a loaded highlight with an empty contents list; content already
						// shown is kept on a later failure.
						if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
							if (HighlightsFragment.this.errorView != null) {
								HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
							}

							if (HighlightsFragment.this.indicator != null) {
								HighlightsFragment.this.indicator.setVisibility(View.GONE);
							}
						}
					}
				});
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure to resolve the URL is handled the same way as a failed fetch.
				if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
					if (HighlightsFragment.this.errorView != null) {
						HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
					}

					if (HighlightsFragment.this.indicator != null) {
						HighlightsFragment.this.indicator.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// Récupération du xml pour l'autre chaîne
		RestClient.getUrlForOtherChannelHighlightedContent(this.getActivity(), new RestClient.RestClientUrlHandler() {
			@Override
			public void handle(Object response) {
				String urlString = (String) response;

				RestClient.get(HighlightsFragment.this.getActivity(), urlString, new XMLHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException {
						List<ContentMEA> highlights = ContentMEA.contentsFromXml(parser, "MEAS", "MEA");

						// Reset first so an empty second feed also removes a highlight left from
						// an earlier load.
						HighlightsFragment.this.highlight = null;
						if (highlights.size() > 0) HighlightsFragment.this.highlight = highlights.get(0);

						// Both adapters are notified because the highlight can add a pager page
						// and fills the slot at contents.size() in the list.
						HighlightsFragment.this.headerAdapter.notifyDataSetChanged();
						HighlightsFragment.this.listAdapter.notifyDataSetChanged();

						// On s'assure de bien afficher quelque chose
						if (HighlightsFragment.this.errorView != null) {
							HighlightsFragment.this.errorView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
							if (HighlightsFragment.this.errorView != null) {
								HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
							}

							if (HighlightsFragment.this.indicator != null) {
								HighlightsFragment.this.indicator.setVisibility(View.GONE);
							}
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
					if (HighlightsFragment.this.errorView != null) {
						HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
					}

					if (HighlightsFragment.this.indicator != null) {
						HighlightsFragment.this.indicator.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	@Override
	protected void onShareSelected() {final SharingActivity.ShareCallback callback = new SharingActivity.ShareCallback() {
		@Override
		public void onUrlReady(String url) {
			String rawSharedText;
			
			if (HighlightsFragment.this.getActivity().getPackageName().contains("d8")) {
				rawSharedText = url + " via @C8TV app";
			} else {
				rawSharedText = url + " via @CSTAR app";
			}

			if (!rawSharedText.contains("null")) {
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				if (HighlightsFragment.this.getActivity() != null) {
					sharingIntent.putExtra(Intent.EXTRA_TEXT, rawSharedText);
				} else {
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
				}
				sharingIntent.setType("text/plain");
				HighlightsFragment.this.startActivity(sharingIntent);
			} else {
				Toast.makeText(HighlightsFragment.this.getActivity(), "Partage indisponible pour cet élément", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// On récupère la page du pager
	ViewPager headerView = (ViewPager) this.getView().findViewById(R.id.top_news_header_view);

	// Si vue existe, on interroge l'API pour le détail du contenu ciblé
	if (headerView != null) {
		// Pages below contents.size() are regular items, and the page at contents.size() is the
		// highlight, matching HeaderPagerAdapter.
		int position = headerView.getCurrentItem();
		ContentMEA content = null;

		if (position < this.contents.size()) {
			content = this.contents.get(position);
		} else {
			content = this.highlight;
		}

		// Nothing is requested, and no loading is shown, when there is no content or it has no id.
		if (content != null && content.getId() != null) {
			// Every path after this point hides the loading indicator: the success handler whether
			// or not the list is empty, and both failure handlers.
			App.showLoading(this.getActivity());
			RestClient.getUrlForVideoDetail(this.getActivity(), content.getId(), new RestClient.RestClientUrlHandler() {
				@Override
				public void handle(Object response) {
					String urlString = (String) response;

					RestClient.get(HighlightsFragment.this.getActivity(), urlString, new XMLHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException {
							// The detail feed uses VIDEOS and VIDEO elements; only the first
							// parsed item's URL reaches the callback, and an empty result shares
							// nothing.
							List<ContentMEA> contents = ContentMEA.contentsFromXml(parser, "VIDEOS", "VIDEO");

							if (contents != null && contents.size() > 0) {
								ContentMEA content = contents.get(0);
								callback.onUrlReady(content.getUrl());

								// On s'assure de bien afficher quelque chose si on pars pour un partage
								HighlightsFragment.this.errorView.setVisibility(View.GONE);
							}

							App.hideLoading();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							App.hideLoading();
							if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
								if (HighlightsFragment.this.errorView != null) {
									HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
								}

								if (HighlightsFragment.this.indicator != null) {
									HighlightsFragment.this.indicator.setVisibility(View.GONE);
								}
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable error, String content) {
					App.hideLoading();
					if (HighlightsFragment.this.headerAdapter.getCount() == 0) {
						if (HighlightsFragment.this.errorView != null) {
							HighlightsFragment.this.errorView.setVisibility(View.VISIBLE);
						}

						if (HighlightsFragment.this.indicator != null) {
							HighlightsFragment.this.indicator.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
}

	/**
	 * Lays out the same items as the pager in rows: view type 2 is a single full cell, type 0
	 * holds two items and type 1 holds three.
	 */
	private final class TopNewsAdapter extends BaseAdapter {
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getCount() {
			// Derived from the pager count N. Portrait has two single rows then pairs: N = 7 gives
			// ceil(5 / 2) + 2 = 5 rows. Landscape has one pair then triples: N = 8 gives ceil(6 /
			// 3) + 1 = 3 rows. With N = 0 both formulas give 1, so one row is shown, bound to the
			// highlight or null.
			int itemCount = HighlightsFragment.this.headerAdapter.getCount();
			if (App.isPortrait()) {
				itemCount = (int) Math.ceil((itemCount - 2) / 2.0) + 2;
			} else {
				itemCount = (int) Math.ceil((itemCount - 2.0) / 3) + 1;
			}
			return itemCount;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (App.isPortrait()) {
				// Portrait: rows 0 and 1 are single cells and the rest are pairs. Landscape: row 0
				// is a pair and the rest are triples. getCount and the index formulas in getView
				// depend on this split.
				return position <= 1 ? 2 : 0;
			} else {
				return position == 0 ? 0 : 1;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (this.getItemViewType(position)) {
				case 0: {
					TopNews2ColsRow cell = (TopNews2ColsRow) convertView;
					
					if (cell == null) {
						cell = (TopNews2ColsRow) HighlightsFragment.this.getActivity().getLayoutInflater()
								.inflate(R.layout.top_news_2_cols_row, parent, false);
					}
					
					// Première case
					int leftIndex = 0;
					if (App.isPortrait()) {
						// Portrait pairs start after the two single rows: row 2 covers items 2 and
						// 3, and row 4 covers items 6 and 7. Landscape uses this type only for row
						// 0, items 0 and 1.
						leftIndex = ((position - 2) * 2) + 2;
					}

					// Each slot gets a content item below contents.size(), the highlight at
					// exactly contents.size() and null beyond; the last argument marks the
					// highlight slot. With six contents and a highlight, portrait row 4 binds the
					// highlight on the left and null on the right.
					cell.getLeftCell().bind(
							HighlightsFragment.this.contents.size() > leftIndex ?
								HighlightsFragment.this.contents.get(leftIndex) :
								HighlightsFragment.this.contents.size() == leftIndex ?
								HighlightsFragment.this.highlight :
								null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == leftIndex);
					
					// Deuxième case
					cell.getRightCell().bind(
							HighlightsFragment.this.contents.size() > leftIndex + 1 ?
								HighlightsFragment.this.contents.get(leftIndex + 1) :
								HighlightsFragment.this.contents.size() == leftIndex + 1 ?
								HighlightsFragment.this.highlight :
								null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == leftIndex + 1);
					
					return cell;
				}
				case 1: {
					TopNews3ColsRow cell = (TopNews3ColsRow) convertView;
					
					if (cell == null) {
						cell = (TopNews3ColsRow) HighlightsFragment.this.getActivity().getLayoutInflater()
								.inflate(R.layout.top_news_3_cols_row, parent, false);
					}

					// Première case
					int leftIndex = ((position - 1) * 3) + 2;
					cell.getLeftCell().bind(
							HighlightsFragment.this.contents.size() > leftIndex ?
								HighlightsFragment.this.contents.get(leftIndex) :
								HighlightsFragment.this.contents.size() == leftIndex ?
								HighlightsFragment.this.highlight :
								null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == leftIndex);
					
					// Deuxième case
					cell.getMiddleCell().bind(
							HighlightsFragment.this.contents.size() > leftIndex + 1 ?
								HighlightsFragment.this.contents.get(leftIndex + 1) :
								HighlightsFragment.this.contents.size() == leftIndex + 1 ?
								HighlightsFragment.this.highlight :
								null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == leftIndex + 1);
					
					cell.getRightCell().bind(
							HighlightsFragment.this.contents.size() > leftIndex + 2 ?
								HighlightsFragment.this.contents.get(leftIndex + 2) :
								HighlightsFragment.this.contents.size() == leftIndex + 2 ?
								HighlightsFragment.this.highlight :
								null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == leftIndex + 2);
					
					return cell;
				}
				case 2: {
					TopNewsCell cell = (TopNewsCell) convertView;

					if (cell == null) {
						cell = (TopNewsCell) HighlightsFragment.this.getActivity().getLayoutInflater()
								.inflate(R.layout.top_news_cell, parent, false);
						// Padding is set only when the cell is inflated; a recycled cell keeps it.
						int padding = (int) HighlightsFragment.this.getResources().getDimension(R.dimen.highlights_padding);
						cell.setPadding(padding, padding, padding, padding);
					}

					// Single rows use the row position directly as the item index.
					cell.bind(
							HighlightsFragment.this.contents.size() > position ?
									HighlightsFragment.this.contents.get(position) :
									HighlightsFragment.this.contents.size() == position ?
											HighlightsFragment.this.highlight :
											null,
							HighlightsFragment.this.getActivity(),
							HighlightsFragment.this.contents.size() == position);

					return cell;
				}
				default: {
					new StringBuilder("Unexpected view type at position ").append(position).append("!");
					break;
				}
			}
			
			return convertView;
		}
		
	}
	
	private final class HeaderPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// One page per content, plus the highlight page only while contents is non-empty: five
			// contents and a highlight give six pages, the last at index 5; a highlight alone
			// gives none.
			return HighlightsFragment.this.contents.size() + (HighlightsFragment.this.highlight != null && HighlightsFragment.this.contents.size() > 0 ? 1 : 0);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page matches its key only by
			// identity.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;
			final ContentMEA content;

			// The highlight page uses its own layout, and its sponsored banner opens
			// showAppInstallDialog.
			if (position == HighlightsFragment.this.contents.size()) {
				// Inflate du layout
				view = HighlightsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.top_news_header_for_ad, container, false);
				content = HighlightsFragment.this.highlight;

				// Clic sur la vue sponsorisée
				View sponsorView = view.findViewById(R.id.sponsored_top);
				sponsorView.setVisibility(View.VISIBLE);
				sponsorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAppInstallDialog(getActivity());
					}
				});
			} else {
				// Inflate du layout
				view = HighlightsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.top_news_header, container, false);
				content = HighlightsFragment.this.contents.get(position);

				View sponsorView = view.findViewById(R.id.sponsored_top);
				sponsorView.setVisibility(View.INVISIBLE);
				// On sette la vue d'erreur
				HighlightsFragment.this.errorView = (ErrorMessageView) view.findViewById(R.id.top_news_error_view);
			}

			// Image
			ImageView imageView = (ImageView) view.findViewById(R.id.picture);
			// No image load starts when the large image URL is empty, and the inflated ImageView
			// is left as is.
			if (!TextUtils.isEmpty(content.getMedia().getImages().getGrande())) {
				Picasso.with(HighlightsFragment.this.getActivity()).load(content.getMedia().getImages().getGrande()).into(imageView, null);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an active network only a toast appears; with one, the highlight page
					// opens the install dialog and any other page opens PlayerActivity with the
					// content as an extra.
					if (connectivityManager.getActiveNetworkInfo() != null) {
						if (position == HighlightsFragment.this.contents.size()) {
							showAppInstallDialog(getActivity());
						} else {
							Intent playMea = new Intent(HighlightsFragment.this.getActivity(), PlayerActivity.class);
							playMea.putExtra(PlayerActivity.contentMeaExtra, content);
							HighlightsFragment.this.startActivity(playMea);
						}
					} else {
						Toast.makeText(HighlightsFragment.this.getActivity(), R.string.noNetwork, Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// The three typefaces are read from assets for every page built; a package name
			// containing "d8" puts customFont on the title and subtitle, and any other name uses
			// boldFont and regularFont.
			Typeface boldFont = Typeface.createFromAsset(HighlightsFragment.this.getActivity().getAssets(), "fonts/Auxilia-Bold.otf");
			Typeface regularFont = Typeface.createFromAsset(HighlightsFragment.this.getActivity().getAssets(), "fonts/Auxilia.otf");
	        Typeface customFont = Typeface.createFromAsset(HighlightsFragment.this.getActivity().getAssets(), "fonts/Trade_Gothic.otf");
			((TextView) view.findViewById(R.id.title)).setText(content.getInfos().getTitrage().getTitre());
			((TextView) view.findViewById(R.id.subtitle)).setText(content.getInfos().getTitrage().getSousTitre());

			if(HighlightsFragment.this.getActivity().getPackageName().contains("d8")){
				((TextView) view.findViewById(R.id.title)).setTypeface(customFont);
				((TextView) view.findViewById(R.id.subtitle)).setTypeface(customFont);
			}else{
				((TextView) view.findViewById(R.id.title)).setTypeface(boldFont);
				((TextView) view.findViewById(R.id.subtitle)).setTypeface(regularFont);
			}

			((TextView) view.findViewById(R.id.title)).setAllCaps(true);
			((TextView) view.findViewById(R.id.description)).setText(content.getInfos().getDescription());
			((TextView) view.findViewById(R.id.description)).setTypeface(regularFont);

			
			// Layout
			container.addView(view);
			
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
	}

	/**
	 * Reads the other app's package name from a string resource. If a launch intent exists, the
	 * dialog offers to start that app; otherwise it offers to open the store URL built from the
	 * package name. The cancel buttons do nothing beyond closing the dialog.
	 */
	public static void showAppInstallDialog(final Context context) {
		String localAppName = context.getString(R.string.about_other_app_name);
		final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(localAppName);
		
		// L'autre application est-elle déjà installée ?
		if (launchIntent != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.start_other_app_dialog_title);
			builder.setMessage(R.string.start_other_app_dialog_message);
			builder.setPositiveButton(R.string.start_other_app, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					context.startActivity(launchIntent);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.download_other_app_dialog_title);
			builder.setMessage(R.string.download_other_app_dialog_message);
			builder.setPositiveButton(R.string.download_other_app, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String packageName = context.getString(R.string.about_other_app_name);
					// The package name fills the placeholder in the store URL resource.
					String urlString = context.getString(R.string.app_store_url, packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					context.startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.create().show();
		}
	}

}
