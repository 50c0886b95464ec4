package com.dorvofen.lbs.library.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.dorvofen.core.PwLog;
import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.event.KeyValueRequestEvent;
import com.dorvofen.lbs.library.event.WebRequestEvent;
import com.dorvofen.lbs.library.loader.PwModuleLoader;
import com.dorvofen.lbs.library.model.cme.PwDateRange;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.model.cme.module.PwAction;
import com.dorvofen.lbs.library.model.cme.module.PwBannerImage;
import com.dorvofen.lbs.library.model.cme.module.PwExternalMap;
import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;
import com.dorvofen.lbs.library.model.cme.module.PwModule;
import com.dorvofen.lbs.library.model.cme.module.PwMultiLineText;
import com.dorvofen.lbs.library.model.cme.module.PwPhoto;
import com.dorvofen.lbs.library.model.cme.module.PwTitle;
import com.dorvofen.lbs.library.model.cme.module.PwWebContent;
import com.dorvofen.lbs.library.provider.BusProvider;
import com.dorvofen.lbs.library.util.PwShareUtils;
import com.dorvofen.lbs.library.view.DateTextView;
import com.dorvofen.lbs.library.view.ExpandableTextView;
import com.dorvofen.lbs.library.view.PwActionView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A {@link PwFragment} subclass that dynamically shows data based on the
 * various {@link PwModule}s that might be in a specific details page. For
 * example, {@link PwMultiLineText} is a module with a block of text with
 * multiple lines.
 * 
 */
public class ContentDetailFragment extends PwFragment implements LoaderManager.LoaderCallbacks<List<PwModule>> {

    public static final String TAG = ContentDetailFragment.class.getSimpleName();
    private static final String ARG_KEY_PW_MENU_ITEM = "ARG_KEY_PW_MENU_ITEM";
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout mModuleContainerLayout;
    private int mHorizontalDimension;
    private int mVerticalDimension;
    private View mProgressBar;
    private View mScrollView;
    /**
     * Shared by every instance of this class. Each placeholder takes the current value and
     * advances it by 10, so the first placeholders get ids 1, 11 and 21.
     */
    private static int mFragmentId = 1;

    /**
     * Create a new instance of {@link ContentDetailFragment}.
     * 
     * @param section
     *            Section number.
     * @param propertyName
     *            The building name, used when sharing.
     * @param customContentId
     *            The id of the custom content item whose details we want to
     *            show.
     * @param pwCmsMenuItem
     *            {@link PwMenuItem}
     * @return A new instance of fragment {@link ContentDetailFragment}.
     */
    public static ContentDetailFragment newInstance(int section, String propertyName,
            String customContentId, PwMenuItem pwCmsMenuItem) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle args = new Bundle();
        newInstance(args, section);
        // These literal keys are read back in onCreateView, onCreateLoader and
        // onOptionsItemSelected and must match exactly.
        args.putString("ARG_KEY_BUILDING_NAME", propertyName);
        args.putString("ARG_KEY_CUSTOM_CONTENT_ID", customContentId);
        args.putParcelable(ARG_KEY_PW_MENU_ITEM, pwCmsMenuItem);
        fragment.setArguments(args);
        return fragment;
    }

    public ContentDetailFragment() {
        // empty constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels as a float, and the cast truncates, so 16.8 becomes 16.
        mHorizontalDimension = (int) getResources().getDimension(R.dimen.lbs_activity_horizontal_margin);
        mVerticalDimension = (int) getResources().getDimension(R.dimen.lbs_list_item_vertical_padding);
        // Without this, onCreateOptionsMenu is never called and the share action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Without a custom content id the single item layout is used.
        if (!TextUtils.isEmpty(getArguments().getString("ARG_KEY_CUSTOM_CONTENT_ID"))) {
            view = inflater.inflate(R.layout.lbs_fragment_content_detail, container, false);

        } else {
            view = inflater.inflate(R.layout.lbs_fragment_content_detail_single_item, container, false);
        }

        mModuleContainerLayout = (LinearLayout) view.findViewById(R.id.modules_container_layout);
        mProgressBar = view.findViewById(R.id.progress);
        mScrollView = view.findViewById(R.id.scroll);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a loader with id 0 already exists, it is reused and its last result is delivered
        // again, so the rebuilt views come from that result instead of a new load.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between resume and pause. Every register here is paired with
        // the unregister in onPause.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mModuleContainerLayout = null;
        mProgressBar = null;
        mScrollView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lbs_share_holo_light, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (R.id.menu_share == item.getItemId()) {
            // The activity title serves as the shared content title, and the building name comes
            // from the arguments.
            share(getActivity().getTitle().toString(), this.getArguments().getString("ARG_KEY_BUILDING_NAME"));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public Loader<List<PwModule>> onCreateLoader(int id, Bundle args) {
        return new PwModuleLoader(getActivity().getApplicationContext(),
                getArguments().getString("ARG_KEY_CUSTOM_CONTENT_ID"),
                getArguments().getParcelable(ARG_KEY_PW_MENU_ITEM));
    }

    @Override
    public void onLoadFinished(Loader<List<PwModule>> loader, List<PwModule> data) {
        // A null or empty result leaves the progress indicator showing and the content hidden.
        if (null != data && !data.isEmpty()) {
            for (PwModule pwModule : data) {
                Log.d(TAG, "PwModule Item: " + pwModule.toString());
                // Process each module according to its type.
                processBannerImageModule(pwModule);
                processTitleModule(pwModule);
                processDateRangeModule(pwModule);
                processActionModule(pwModule);
                processMultiLineTextModule(pwModule);
                processExternalMapModule(pwModule);
                processWebContent(pwModule);
                processKeyValue(pwModule);
                processPhotoContent(pwModule);
            }

            // Content is shown only after every module has been turned into views.
            mProgressBar.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PwModule>> loader) {
        // Nothing to reset here.
    }

    /**
     * Add a child view to the module container layout.
     * 
     * @param view
     *            View to add to the layout.
     */
    private void addChildView(View view) {
        // Every child fills the container width and takes its own height.
        mModuleContainerLayout.addView(view, LAYOUT_PARAMS);
    }

    /**
     * Display the {@link PwAction} module data.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processActionModule(PwModule pwModule) {
        if (pwModule instanceof PwAction) {
            PwActionView actionView = new PwActionView(getActivity().getApplicationContext());
            final PwAction pwAction = ((PwAction) pwModule);
            // Set the data on the action view.
            actionView.setButtonText(pwAction.getButtonTitle());
            actionView.setDescriptionText(pwAction.getDescription());
            actionView.setTitleText(pwAction.getTitle());
            // Add an on click listener if the URL is not null or empty.
            if (!TextUtils.isEmpty(pwAction.getActionUrl())) {
                actionView.setOnButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Trigger the web request via the event bus.
                        BusProvider.getInstance().post(
                                new WebRequestEvent(pwAction.getTitle(), pwAction.getActionUrl()));
                    }
                });
            }

            actionView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);
            addChildView(actionView);
        }
    }

    /**
     * Add a banner image module to the module container.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processBannerImageModule(PwModule pwModule) {
        if (pwModule instanceof PwBannerImage) {
            ImageView bannerImage = new ImageView(getActivity().getApplicationContext());
            bannerImage.setAdjustViewBounds(true);
            // ImageView honours a maximum height only while adjustViewBounds is true, which is set
            // on the line above.
            bannerImage.setMaxHeight((int) getResources().getDimension(R.dimen.lbs_banner_height));
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Show the loading placeholder before the image is successfully
            // loaded locally, over the network, or cache.
            Picasso.with(getActivity()).load(((PwBannerImage) pwModule).getBannerImageUrl())
                    .placeholder(R.drawable.lbs_poi_banner_default).into(bannerImage);

            addChildView(bannerImage);
        }
    }

    /**
     * Add a date range module to the module container layout.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processDateRangeModule(PwModule pwModule) {

        if (pwModule instanceof PwDateRange) {
            DateTextView dateTextView = new DateTextView(getActivity().getApplicationContext());
            PwDateRange pwDateRange = (PwDateRange) pwModule;
            dateTextView.setShowTemporalRange(pwDateRange.isShowTemporalRange());
            // parseDate returns null for empty or unparseable strings, so either date may be null
            // here.
            dateTextView.setEndDate(parseDate(pwDateRange.getEndDateTime()));
            dateTextView.setStartDate(parseDate(pwDateRange.getStartDateTime()));
            // getDimension already returns pixels, so the size is given in px to avoid scaling it
            // a second time.
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lbs_subtitle_text_size));
            dateTextView.setTextColor(getResources().getColor(R.color.lbs_light_gray));
            dateTextView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);
            addChildView(dateTextView);
        }
    }

    /**
     * Display the {@link PwExternalMap} module data.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processExternalMapModule(final PwModule pwModule) {
        Activity activity = getActivity();
        // Other module types return without using the activity. No map fragment is added while the
        // activity is finishing.
        if (pwModule instanceof PwExternalMap && !activity.isFinishing()) {
            int fragmentHolder = addFragmentPlaceholder(activity, R.dimen.lbs_google_map_height);
            final PwExternalMap externalMap = ((PwExternalMap) pwModule);

            // The map is configured in the child's own onActivityCreated, once its view exists.
            // Failures are only logged, and the placeholder stays in the layout without a
            // configured map.
            Fragment mapFragment = ExternalMapFragment.newInstance(externalMap);

            // The container id must already be in this fragment's view hierarchy.
            // addFragmentPlaceholder adds it before returning the id.
            getChildFragmentManager().beginTransaction().replace(fragmentHolder, mapFragment).commit();
        }
    }

    /**
     * Add the {@link PwKeyValue} module data to the module container layout.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processKeyValue(PwModule pwModule) {
        if (pwModule instanceof PwKeyValue) {

            PwActionView actionView = new PwActionView(getActivity().getApplicationContext());
            final PwKeyValue pwKeyValue = ((PwKeyValue) pwModule);
            actionView.setButtonText(pwKeyValue.getTitle());
            // Unlike the action and web content modules, the listener is always set here.
            actionView.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Trigger the key value request.
                    BusProvider.getInstance().post(
                            new KeyValueRequestEvent(pwKeyValue.getId(), pwKeyValue.getTitle()));
                }
            });

            actionView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);
            addChildView(actionView);
        }
    }

    /**
     * Show the PwMultiLineText data.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processMultiLineTextModule(PwModule pwModule) {
        if (pwModule instanceof PwMultiLineText) {
            PwMultiLineText multiLineText = (PwMultiLineText) pwModule;
            ExpandableTextView textView = new ExpandableTextView(getActivity().getApplicationContext());

            boolean collapsible = multiLineText.isCollapsible();
            textView.setCollapsible(collapsible);
            if (collapsible) {
                // Collapsible text starts limited to four lines.
                textView.setMaxLines(4);
            }
            textView.setText(multiLineText.getText());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lbs_subtitle_text_size));
            textView.setTextColor(getResources().getColor(R.color.lbs_dark_gray));
            textView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);
            addChildView(textView);
        }
    }

    /**
     * Show the {@link PwTitle} module. See if we have a sub title and if we do
     * adjust the view padding accordingly.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processTitleModule(PwModule pwModule) {
        if (pwModule instanceof PwTitle) {
            TextView titleTextView = new TextView(getActivity().getApplicationContext());
            PwTitle title = (PwTitle) pwModule;
            titleTextView.setText(title.getTitle());
            titleTextView.setTextAppearance(getActivity().getApplicationContext(), android.R.style.TextAppearance_Large);
            titleTextView.setTextColor(Color.BLACK);

            if (!TextUtils.isEmpty(title.getSubTitle())) {
                // If we have a sub title, give the title less bottom padding
                // and add a text view for the sub title text.
                titleTextView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, 0);
                addChildView(titleTextView);

                TextView subTitleTextView = new TextView(getActivity().getApplicationContext());
                subTitleTextView.setText(title.getSubTitle());
                subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lbs_subtitle_text_size));
                subTitleTextView.setTextColor(getResources().getColor(R.color.lbs_light_gray));
                subTitleTextView.setPadding(mHorizontalDimension, 0, mHorizontalDimension, mVerticalDimension);
                addChildView(subTitleTextView);
            } else {
                // If we do not have a subtitle use the vertical padding for the
                // bottom.
                titleTextView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension,
                        mVerticalDimension);
                addChildView(titleTextView);
            }

        }

    }

    /**
     * Display the {@link PwWebContent} module data.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processWebContent(PwModule pwModule) {
        if (pwModule instanceof PwWebContent) {
            final PwWebContent pwWebContent = ((PwWebContent) pwModule);
            PwActionView actionView = new PwActionView(getActivity().getApplicationContext());
            actionView.setButtonText(pwWebContent.getTitle());

            if (!TextUtils.isEmpty(pwWebContent.getWebContentUrl())) {
                actionView.setOnButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Trigger the web request.
                        BusProvider.getInstance().post(
                                new WebRequestEvent(pwWebContent.getTitle(), pwWebContent.getWebContentUrl()));
                    }
                });
            }

            // The button is added even when there is no URL; it then has no click action.
            actionView.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);
            addChildView(actionView);
        }
    }

    /**
     * Add a photo gallery fragment for the {@link PwPhoto} module.
     * 
     * @param pwModule
     *            The {@link PwModule} object.
     */
    private void processPhotoContent(PwModule pwModule) {
        if (pwModule instanceof PwPhoto) {
            Activity activity = getActivity();
            // A dimension of 0 means the gallery container wraps its content.
            int fragmentHolder = addFragmentPlaceholder(activity, 0);
            Fragment imageFragment = PhotoGalleryModuleFragment.newInstance(((PwPhoto) pwModule).getTitle(),
                    pwModule.getId());
            getChildFragmentManager().beginTransaction().replace(fragmentHolder, imageFragment).commit();
        }
    }

    /**
     * Add a placeholder container for fragments that are being used in
     * modules.
     * 
     * @param activity
     *            {@link Activity}
     * @param dimensionResource
     *            The dimension resource id of the placeholder height, or 0 to
     *            wrap the content.
     * @return The id of the container
     */
    private int addFragmentPlaceholder(Activity activity, int dimensionResource) {
        ViewGroup fragmentHolder = new FrameLayout(activity);

        // The id must be unique within the view hierarchy so that the child fragment transaction
        // finds this frame.
        int fragmentId = mFragmentId;

        // Increase the fragment id by 10.
        mFragmentId += 10;
        fragmentHolder.setId(fragmentId);
        fragmentHolder.setPadding(mHorizontalDimension, mVerticalDimension, mHorizontalDimension, mVerticalDimension);

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Valid resource ids are never 0, so 0 can stand for wrap content.
        if (dimensionResource != 0) {
            height = (int) getResources().getDimension(dimensionResource);
        }
        mModuleContainerLayout.addView(fragmentHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return fragmentId;
    }

    /**
     * Parse a String into a {@link Date} object.
     * 
     * @param date
     *            The string to be parsed.
     * @return The date object. Null if the date string could not be parsed.
     */
    private Date parseDate(String date) {
        Date parsedDate = null;
        // Empty or null input returns null without trying to parse.
        if (!TextUtils.isEmpty(date)) {
            TimeZone gmt = TimeZone.getTimeZone("UTC");
            // The trailing Z is a quoted literal, not a zone pattern, so the zone comes only from
            // setTimeZone. Input must be yyyy-MM-dd'T'HH:mm:ss followed by a literal Z. A numeric
            // offset such as +02:00 fails to parse and yields null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            try {
                format.setTimeZone(gmt);
                parsedDate = format.parse(date);
            } catch (ParseException e) {
                PwLog.e(TAG, "Could not parse date. " + e.getMessage());
            }
        }
        return parsedDate;
    }

    /**
     * Create sharing intent.
     * 
     * @param titleText
     *            The title of the shared content.
     * @param propertyName
     *            The building name.
     */
    private void share(String titleText, String propertyName) {
        // Creating text for the message.
        String shareMessage = getString(R.string.lbs_share_custom_content, titleText, propertyName, getActivity()
                .getApplicationContext().getPackageName());
        // Creating an intent for sharing.
        Intent intent = PwShareUtils.createSimpleShareIntent(titleText, shareMessage);
        // Launching
        PwShareUtils.share(getActivity(), intent);
    }

    /**
     * The support library adds only public static fragment classes, so the map is this class
     * rather than an anonymous one; the module's values travel in its arguments.
     */
    public static class ExternalMapFragment extends SupportMapFragment {
        static ExternalMapFragment newInstance(PwExternalMap externalMap) {
            ExternalMapFragment fragment = new ExternalMapFragment();
            Bundle args = new Bundle();
            args.putString("title", externalMap.getTitle());
            args.putDouble("latitude", externalMap.getLatitude());
            args.putDouble("longitude", externalMap.getLongitude());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            GoogleMap googleMap = getMap();
            try {
                PwExternalMap.buildGoogleMap(getActivity(), googleMap, getArguments().getString("title"),
                        getArguments().getDouble("latitude"), getArguments().getDouble("longitude"));
            } catch (PackageManager.NameNotFoundException e) {
                PwLog.e(ContentDetailFragment.TAG, "Failed to load Map API Key, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                PwLog.e(ContentDetailFragment.TAG, "Failed to load Map API Key, NullPointer: " + e.getMessage());
            }
        }
    }

}
