package com.dorvofen.lbs.library.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.squareup.picasso.Picasso;

/**
 * A {@link PwFragment} subclass which displays about info for an app menu
 * option.
 */
public class AboutFragment extends PwFragment {

    public static final String TAG = AboutFragment.class.getSimpleName();
    private static final String ARG_KEY_PW_LBS_CMS_MENU_ITEM = "ARG_KEY_PW_LBS_CMS_MENU_ITEM";
    private static final String FONT_AWESOME_WEBFONT_TTF = "fontawesome-webfont.ttf";
    private PwMenuItem mPwCmsMenuItem;
    private ImageView mBannerImageView;
    private TextView mAboutDescriptionTextView;
    private LinearLayout mItemContainer;
    private Typeface mTypeface;

    /**
     * Create a new instance of {@link AboutFragment}.
     * 
     * @param section
     *            Section number.
     * @param pwCmsMenuItem
     *            {@link PwMenuItem}
     * @return A new instance of fragment {@link AboutFragment}.
     */
    public static AboutFragment newInstance(int section, PwMenuItem pwCmsMenuItem) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        newInstance(args, section);
        // The menu item travels in the arguments Bundle, so it is available again when the
        // fragment is recreated from those arguments.
        args.putParcelable(ARG_KEY_PW_LBS_CMS_MENU_ITEM, pwCmsMenuItem);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutFragment() {
        // empty constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment and applied to every icon row, so the icon strings are drawn in
        // this font rather than the default one.
        mTypeface = Typeface.createFromAsset(getResources().getAssets(), FONT_AWESOME_WEBFONT_TTF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lbs_fragment_about, container, false);

        // Requires arguments set by newInstance. The no-argument constructor alone leaves no menu
        // item to read here.
        mPwCmsMenuItem = getArguments().getParcelable(ARG_KEY_PW_LBS_CMS_MENU_ITEM);

        mBannerImageView = (ImageView) view.findViewById(R.id.banner_imageView);
        // Show the loading placeholder before the image is successfully loaded
        // locally, over the network, or cache.
        Picasso.with(getActivity()).load(mPwCmsMenuItem.getBannerUrl())
                .placeholder(R.drawable.lbs_poi_banner_default).into(mBannerImageView);
        mAboutDescriptionTextView = (TextView) view.findViewById(R.id.about_description);
        mItemContainer = (LinearLayout) view.findViewById(R.id.item_container);

        mAboutDescriptionTextView.setText(mPwCmsMenuItem.getDescription());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows are added only after onCreateView has set both the menu item and the item
        // container. The website row always comes before the email row.
        addItemsToLinearLayout(mPwCmsMenuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop references held by the fragment once it is destroyed.
        mPwCmsMenuItem = null;
        mBannerImageView = null;
        mAboutDescriptionTextView = null;
        mTypeface = null;
    }

    /**
     * Add the website and email items to the item container.
     * 
     * @param pwCmsMenuItem
     *            The {@link PwMenuItem} holding the website url and email.
     */
    private void addItemsToLinearLayout(PwMenuItem pwCmsMenuItem) {
        addAboutItemToList(R.string.lbs_txt_icon_about_website, R.string.lbs_txt_about_website, pwCmsMenuItem.getWebsiteUrl());
        addAboutItemToList(R.string.lbs_txt_icon_about_email, R.string.lbs_txt_about_email, pwCmsMenuItem.getEmail());
    }

    /**
     * Add an item to about list that has an icon.
     * 
     * @param iconRes
     *            The font resource id of the icon.
     * @param labelRes
     *            The string resource id that will be used to display the label.
     * @param url
     *            The url associated with label you wish to open.
     */
    private void addAboutItemToList(int iconRes, final int labelRes, final String url) {

        // A null or empty value adds no row. An item with neither website nor email leaves the
        // container empty.
        if (!TextUtils.isEmpty(url)) {
            // If we have a url add a view to the container.
            View socialItem = LayoutInflater.from(getActivity()).inflate(R.layout.lbs_social_list_item,
                    mItemContainer, false);

            TextView icon = (TextView) socialItem.findViewById(R.id.social_item_icon);
            TextView label = (TextView) socialItem.findViewById(R.id.social_item_title);

            icon.setTextColor(getResources().getColor(R.color.lbs_about_icon_color));
            icon.setTypeface(mTypeface);
            icon.setText(getString(iconRes));

            label.setText(getString(labelRes));
            socialItem.setFocusable(true);
            socialItem.setClickable(true);
            socialItem.setBackgroundResource(R.drawable.lbs_list_selector_holo_light);
            socialItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click action is chosen by the label resource id. Any other label id
                    // gives a clickable row that does nothing.
                    if (R.string.lbs_txt_about_website == labelRes) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        getActivity().startActivity(browserIntent);
                    } else if (R.string.lbs_txt_about_email == labelRes) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of recipients. The address is read from the
                        // menu item, which is the same value passed as url for this row.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mPwCmsMenuItem.getEmail() });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lbs_txt_about_email_subject));
                        // This MIME type limits the chooser to apps that handle email messages.
                        emailIntent.setType("message/rfc822");
                        getActivity().startActivity(
                                Intent.createChooser(emailIntent, getString(R.string.lbs_txt_choose_email_client)));
                    }
                }
            });

            mItemContainer.addView(socialItem);
        }
    }
}
