/*
 * Hosts the venue map as a child fragment beneath a sliding-up panel that shows one point of
 * interest's title, image, description and floor, with navigate and share buttons. The panel's
 * slide listener relays each panel state to the child map as a center point, a lock flag and a
 * focus change. RequestSlidingPanelEvent posts on the bus, received only while the fragment is
 * resumed, open, collapse or hide the panel. A loader fetches a social config once per fresh
 * creation, and the config is kept across recreation through saved state. When the config is
 * present, shared text gains store links and a hashtag, and sharing offers each target app either
 * an HTML or a plain-text intent.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.NavigationSelectEvent;
import com.dorvofen.lbs.library.event.RequestSlidingPanelEvent;
import com.dorvofen.lbs.library.loader.PwSocialConfigLoader;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.model.cme.PwSocialConfig;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.util.AdvertisingUtils;
import com.dorvofen.lbs.library.util.PwResolveInfo;
import com.dorvofen.lbs.library.util.PwShareUtils;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.lbs.library.widget.PwVenueSlidingUpPanelLayout;
import com.dorvofen.lbs.library.widget.SlidingUpPanelLayout;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.tapit.advertising.TapItBannerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends {@link com.dorvofen.lbs.library.ui.fragment.PwFragment} and displays the business logic
 * for adding functionality to the existing map fragment.
 */
public class MapContainerFragment extends PwFragment implements LoaderManager.LoaderCallbacks<PwSocialConfig> {
    public static final String TAG = MapContainerFragment.class.getSimpleName();
    /**
     * Saved-state key for the loaded social config. onSaveInstanceState writes it and onCreate
     * reads it back on recreation instead of restarting the loader.
     */
    private static final String ARG_KEY_SOCIAL_CONFIG = "ARG_KEY_SOCIAL_CONFIG";
    /**
     * Argument key, present only when newInstance received a non-null point. onStart checks for
     * its presence to decide whether to open the detail card at start.
     */
    private static final String ARG_KEY_POINT_OF_INTEREST = "ARG_KEY_POINT_OF_INTEREST";

    private TextView mPointOfInterestDetailTitleTextView;
    private TextView mPointOfInterestDetailDescriptionTextView;
    private TextView mPointOfInterestDetailFloorTitleTextView;
    private ImageView mPointOfInterestDetailImageView;
    private View mPointOfInterestDetailTitleLayout;
    private ImageButton mPointOfInterestDetailNavigationImageButton;
    private ImageButton mPointOfInterestDetailShareImageButton;
    private View mPointOfInterestDetailLayout;
    private PwVenueSlidingUpPanelLayout mSlidingUpPanelLayout;
    private PwSocialConfig mPwSocialConfig;

    /**
     * Fraction used as the panel's anchor point in onActivityCreated. The anchored callback also
     * passes it to the map as the center point, and expand requests open the panel to it.
     */
    static final float ONE_THIRD = 0.33333334f;

    /**
     * Packs the index through PwFragment.newInstance and the venue under ARG_KEY_VENUE. The venue
     * is read again when the child map is built, for floor names and for the share subject. The
     * point is optional and is only stored when non-null.
     */
    public static MapContainerFragment newInstance(int index, Venue venueData, PwPoint pointOfInterest) {
        MapContainerFragment fragment = new MapContainerFragment();
        Bundle args = new Bundle();
        PwFragment.newInstance(args, index);
        args.putParcelable("ARG_KEY_VENUE", venueData);

        if (pointOfInterest != null) {
            args.putParcelable(ARG_KEY_POINT_OF_INTEREST, pointOfInterest);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader starts only on a fresh creation. After recreation the config comes solely
        // from saved state, so it stays null if none had been saved.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(0, savedInstanceState, this);
        } else {
            mPwSocialConfig = savedInstanceState.getParcelable(ARG_KEY_SOCIAL_CONFIG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lbs_fragment_map_container, container, false);

        mSlidingUpPanelLayout = (PwVenueSlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mSlidingUpPanelLayout.setPanelSlideListener(simplePanelSlideListener);

        mPointOfInterestDetailLayout = view.findViewById(R.id.point_of_interest_detail_layout);
        mPointOfInterestDetailLayout.setBackgroundColor(Color.WHITE);
        mPointOfInterestDetailTitleLayout = view.findViewById(R.id.point_of_interest_detail_title_layout);
        mPointOfInterestDetailTitleTextView = (TextView) view.findViewById(R.id.point_of_interest_detail_title);
        mPointOfInterestDetailImageView = (ImageView) view.findViewById(R.id.point_of_interest_detail_imageView);
        mPointOfInterestDetailDescriptionTextView = (TextView) view.findViewById(R.id.point_of_interest_detail_description);
        mPointOfInterestDetailFloorTitleTextView = (TextView) view.findViewById(R.id.point_of_interest_detail_floor_title);

        mPointOfInterestDetailNavigationImageButton = (ImageButton) view.findViewById(R.id.point_of_interest_detail_navigation_imageButton);

        mPointOfInterestDetailShareImageButton = (ImageButton) view.findViewById(R.id.point_of_interest_detail_share_imageButton);


        // The child map is added only on first creation, because after recreation the child
        // fragment manager restores it itself. The map is created without a point; any argument
        // point is applied later in onStart. executePendingTransactions makes the child findable
        // by MapFragment.TAG immediately, and onStart and the slide listener both look it up that
        // way.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                                     .replace(R.id.content_frame,
                                             MapFragment.newInstance(getIndex(),
                                             getArguments().getParcelable("ARG_KEY_VENUE"),
                                             null),
                                             MapFragment.TAG)
                                     .commit();
            getChildFragmentManager().executePendingTransactions();
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title strip is set as the drag view, so the card is dragged by its title. The shadow
        // drawable and the draw-behind flag are applied before the first interaction.
        mSlidingUpPanelLayout.setDrawBehind(true);
        mSlidingUpPanelLayout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        mSlidingUpPanelLayout.setAnchorPoint(ONE_THIRD);
        mSlidingUpPanelLayout.setDragView(mPointOfInterestDetailTitleLayout);


        TapItBannerAdView bannerAdView = (TapItBannerAdView) getView().findViewById(R.id.banner_ad);
        AdvertisingUtils.showBannerAd(getActivity(), "poiDetailCardBanner", bannerAdView);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting to the panel defers the work until the panel's view is attached and laid out.
        // The card is then filled and expanded, and the map is told to focus the same point. This
        // runs on every start while the argument exists, so a return to the fragment reopens the
        // card for that point.
        if (getArguments().containsKey(ARG_KEY_POINT_OF_INTEREST)) {
            mSlidingUpPanelLayout.post(new Runnable() {
                @Override
                public void run() {
                    PwPoint pwPoint = getArguments().getParcelable(ARG_KEY_POINT_OF_INTEREST);
                    setupPointOfInterestDetail(pwPoint);
                    MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.TAG);
                    if (mapFragment != null) {
                        mapFragment.onPointOfInterestClickDelayed(pwPoint);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events arrive only between onResume and onPause, so onRequestSlidingPanelEvent never
        // runs before the panel view exists or after the fragment stops being resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no config is held. A recreated fragment then reads null in
        // onCreate, and share omits the links and hashtag.
        if (mPwSocialConfig != null) {
            outState.putParcelable(ARG_KEY_SOCIAL_CONFIG, mPwSocialConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cached views and the config so the destroyed fragment no longer references
        // them.
        mPointOfInterestDetailNavigationImageButton = null;
        mPointOfInterestDetailShareImageButton = null;
        mPointOfInterestDetailTitleTextView = null;
        mPointOfInterestDetailDescriptionTextView = null;
        mPointOfInterestDetailFloorTitleTextView = null;
        mPointOfInterestDetailLayout = null;
        mPointOfInterestDetailTitleLayout = null;
        mSlidingUpPanelLayout = null;
        mPwSocialConfig = null;
    }

    @Override
    public Loader<PwSocialConfig> onCreateLoader(int id, Bundle args) {
        // Passing the application context keeps the loader from holding a reference to the
        // activity.
        return new PwSocialConfigLoader(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<PwSocialConfig> loader, PwSocialConfig pwSocialConfig) {
        // A null result leaves the current value untouched, which may be a config restored from
        // saved state.
        if (pwSocialConfig != null) {
            mPwSocialConfig = pwSocialConfig;
        }
    }

    @Override
    public void onLoaderReset(Loader<PwSocialConfig> listLoader) {
    }

    /**
     * Maps panel state onto the map's center point. A slide passes the live offset, anchoring
     * passes the anchor fraction, expanding passes 0 and collapsing passes 1. Anchored and
     * expanded states lock the map. Collapsing unlocks it, recenters it, then clears markers and
     * the focused point. Each callback looks up the child by tag and does nothing if the child is
     * absent.
     */
    final SlidingUpPanelLayout.SimplePanelSlideListener simplePanelSlideListener =
            new SlidingUpPanelLayout.SimplePanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.TAG);

                    if (mapFragment != null) {
                        mapFragment.setCenterPoint(slideOffset);
                    }
                }

                @Override
                public void onPanelAnchored(View panel) {
                    MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.TAG);

                    if (mapFragment != null) {
                        mapFragment.setLock(true);
                        mapFragment.setCenterPoint(mSlidingUpPanelLayout.getAnchorPoint());
                        mapFragment.centerOnFocusedPoi();
                    }
                }

                @Override
                public void onPanelExpanded(View panel) {
                    MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.TAG);

                    if (mapFragment != null) {
                        mapFragment.setLock(true);
                        mapFragment.setCenterPoint(0.0f);
                    }
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.TAG);

                    if (mapFragment != null) {
                        mapFragment.setLock(false);
                        mapFragment.setCenterPoint(1.0f);
                        mapFragment.centerOnFocusedPoi();
                        mapFragment.clearMarkers();
                        mapFragment.setFocusedPoint(null);
                    }
                }
            };

    /**
     * Also called directly by setupPointOfInterestDetail, not only from the bus. expand passes the
     * anchor point to expandPane. collapse acts only when the panel is anchored. collapseOrHide
     * hides the panel in every other state, and hide always hides it.
     */
    @Subscribe
    public void onRequestSlidingPanelEvent(RequestSlidingPanelEvent requestSlidingPanelEvent) {
        RequestSlidingPanelEvent.EventType eventType = requestSlidingPanelEvent.getEventType();

        switch (eventType) {

            case expand:
                mSlidingUpPanelLayout.expandPane(mSlidingUpPanelLayout.getAnchorPoint());
                break;
            case collapse:
                if (mSlidingUpPanelLayout.isAnchored()) {
                    mSlidingUpPanelLayout.collapsePane();
                }
                break;
            case collapseOrHide:
                if (mSlidingUpPanelLayout.isAnchored()) {
                    mSlidingUpPanelLayout.collapsePane();
                } else {
                    mSlidingUpPanelLayout.hidePane();
                }
                break;
            case hide:
                mSlidingUpPanelLayout.hidePane();
                break;
        }
    }

    /**
     * Fills the card for one point and then opens the panel. It requires the views from
     * onCreateView and a Venue under ARG_KEY_VENUE in the arguments.
     */
    public void setupPointOfInterestDetail(final PwPoint pointOfInterest) {
        mPointOfInterestDetailTitleTextView.setText(pointOfInterest.getName());
        // An "imageUrl" metadata entry takes priority over getImageUrl. Picasso shows the default
        // banner until the chosen URL loads.
        String imageUrl = pointOfInterest.getMetaData("imageUrl");
        if (imageUrl == null) {
            imageUrl = pointOfInterest.getImageUrl();
        }

        Picasso.with(getActivity())
               .load(imageUrl)
               .placeholder(R.drawable.lbs_poi_banner_default)
               .into(mPointOfInterestDetailImageView);

        mPointOfInterestDetailDescriptionTextView.setText(pointOfInterest.getDescription());
        // The floor title is resolved by the point's floor id against the venue's map data.
        mPointOfInterestDetailFloorTitleTextView.setText(Utils.findFloorNameById(pointOfInterest.getFloorId(), ((Venue) getArguments().getParcelable("ARG_KEY_VENUE")).getMapData().getMap()));

        // Both listeners capture this point, so each call replaces them and the buttons always act
        // on the most recently shown point.
        mPointOfInterestDetailNavigationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new NavigationSelectEvent(pointOfInterest));
            }
        });

        mPointOfInterestDetailShareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Venue venueData = getArguments().getParcelable("ARG_KEY_VENUE");
                share(venueData.getMapName(), pointOfInterest);
            }
        });

        // When the panel is already anchored, the anchored handling is replayed directly so the
        // map locks, takes the anchor center and focuses the new point.
        if (mSlidingUpPanelLayout.isAnchored()) {
            simplePanelSlideListener.onPanelAnchored(mSlidingUpPanelLayout);
        }
        onRequestSlidingPanelEvent(new RequestSlidingPanelEvent(RequestSlidingPanelEvent.EventType.expand));
    }

    /**
     * Builds a rich and a plain message and resolves the apps able to receive each one. It merges
     * these into a single chooser list and logs the chosen app through the callback.
     */
    private void share(String buildingName, final PwPoint pointOfInterest) {
        StringBuilder richStringBuilder = new StringBuilder(
                getString(R.string.lbs_share_rich_point_of_interest,
                        buildingName,
                        pointOfInterest.getName(),
                        pointOfInterest.getDescription()));


        StringBuilder plainStringBuilder = new StringBuilder(
                getString(R.string.lbs_share_plain_point_of_interest,
                        pointOfInterest.getName(),
                        buildingName));

        // Store links and the hashtag are appended only when the config has loaded. The plain
        // message also gets a separating space first.
        if (mPwSocialConfig != null) {
            richStringBuilder.append(
                    getString(R.string.lbs_share_rich_download_links,
                            mPwSocialConfig.getAppStoreShareUrl(),
                            mPwSocialConfig.getGooglePlayShareUrl()));

            plainStringBuilder.append(" ")
                              .append(getString(R.string.lbs_share_plain_download_links,
                                      mPwSocialConfig.getSocialHashTag(),
                                      mPwSocialConfig.getAppStoreShareUrl(),
                                      mPwSocialConfig.getGooglePlayShareUrl()));
        }

        final String subject = getString(R.string.lbs_share_point_of_interest_subject, buildingName);

        final Activity activity = getActivity();

        Intent textHtmlShareIntent = PwShareUtils.createHtmlShareIntent(subject, Html.fromHtml(richStringBuilder.toString()));
        // Both intents share the same subject. The HTML body is converted with Html.fromHtml
        // before being put into the intent.
        List<ResolveInfo> resolvedTextHtmlShareInfos = activity.getPackageManager().queryIntentActivities(textHtmlShareIntent, 0);

        Intent textPlainShareIntent = PwShareUtils.createSimpleShareIntent(subject, plainStringBuilder.toString());
        List<ResolveInfo> resolvedTextPlainShareInfos = activity.getPackageManager().queryIntentActivities(textPlainShareIntent, 0);

        // Apps that handle both intents get the HTML one, the rest get the plain text one
        List<PwResolveInfo> mergedPwResolveInfos = new ArrayList<>();
        // Matching needs both the package and the activity name to agree. For example, with plain
        // targets A and B and HTML targets B and C, A gets the plain intent and B the HTML one. C
        // is left out because only the plain list is walked.
        for (ResolveInfo plainResolveInfo : resolvedTextPlainShareInfos) {
            boolean usePlainIntent = true;
            for (ResolveInfo htmlResolveInfo : resolvedTextHtmlShareInfos) {
                if (plainResolveInfo.activityInfo.packageName.equals(htmlResolveInfo.activityInfo.packageName)
                        && plainResolveInfo.activityInfo.name.equals(htmlResolveInfo.activityInfo.name)) {
                    mergedPwResolveInfos.add(new PwResolveInfo(textHtmlShareIntent, htmlResolveInfo));
                    usePlainIntent = false;
                    break;
                }
            }
            if (usePlainIntent) {
                mergedPwResolveInfos.add(new PwResolveInfo(textPlainShareIntent, plainResolveInfo));
            }
        }

        // The callback sends one analytics event naming the building, the chosen activity and the
        // point's name.
        PwShareUtils.shareForResult(activity, PwShareUtils.REQUEST_CODE_NONE, new PwShareUtils.PwShareCallback() {
            @Override
            public void onAppSelected(String activityName) {
                Utils.sendSimpleAnalyticEvent(activity, buildingName, "Point Of Interest Shared via " + activityName, pointOfInterest.getName());
            }
        }, mergedPwResolveInfos);
    }
}
