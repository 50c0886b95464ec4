/*
 * Shows a banner image above a list of social links taken from a PwMenuItem passed in the
 * arguments, and opens the tapped link through an ACTION_VIEW intent. newInstance packs the index
 * and the menu item into one bundle, and onCreateView reads the item back and starts the banner
 * load. onActivityCreated, which runs after onCreateView, then builds the rows from the item's six
 * URLs and hands them to SocialSimpleAdapter. The icon font loaded in onCreate is passed to that
 * adapter, which draws each row's icon glyph in it.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SocialListFragment extends PwListFragment {

  private static final String ARG_KEY_PW_LBS_CMS_MENU_ITEM = "ARG_KEY_PW_LBS_CMS_MENU_ITEM";
  private static final String FONT_AWESOME_WEBFONT_TTF = "fontawesome-webfont.ttf";
  public static final String TAG = SocialListFragment.class.getSimpleName();

  // Id the support ListFragment looks up for its empty view
  private static final int INTERNAL_EMPTY_ID = 0x00ff0001;

  private SocialSimpleAdapter mSimpleAdapter;
  private ListView mList;
  private ImageView mBannerImageView;

  private PwMenuItem mPwCmsMenuItem;
  private Typeface mTypeface;

  public static SocialListFragment newInstance(int index, PwMenuItem pwCmsMenuItem) {
    final SocialListFragment socialFragment = new SocialListFragment();
    final Bundle args = new Bundle();
    // PwListFragment.newInstance only writes the index into args and returns nothing, so the
    // fragment is created above and the same bundle is attached below.
    PwListFragment.newInstance(args, index);
    args.putParcelable(ARG_KEY_PW_LBS_CMS_MENU_ITEM, pwCmsMenuItem);

    socialFragment.setArguments(args);
    return socialFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded once per fragment instance from the app's assets; onActivityCreated hands this
    // typeface to the adapter, so it has to be set before that point.
    mTypeface = Typeface.createFromAsset(getResources().getAssets(), FONT_AWESOME_WEBFONT_TTF);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.lbs_fragment_social, container, false);
    // The layout's empty view takes the id the base class searches for, so ListFragment treats it
    // as its own empty view; the lookup on the next line then has to use the new id.
    rootView.findViewById(R.id.internalEmpty).setId(INTERNAL_EMPTY_ID);
    ((TextView) rootView.findViewById(INTERNAL_EMPTY_ID)).setText(getText(R.string.lbs_txt_no_items));
    mList = (ListView) rootView.findViewById(android.R.id.list);
    // With the empty view set, the list shows the "no items" text when buildList yields no rows,
    // for example when all six URLs of the menu item are empty.
    mList.setEmptyView(rootView.findViewById(INTERNAL_EMPTY_ID));

    // onActivityCreated reads mPwCmsMenuItem to build the rows, so it must be set here first.
    mPwCmsMenuItem = getArguments().getParcelable(ARG_KEY_PW_LBS_CMS_MENU_ITEM);
    mBannerImageView = (ImageView) rootView.findViewById(R.id.banner_imageView);
    Picasso.with(getActivity())
        .load(mPwCmsMenuItem.getBannerUrl())
        .placeholder(R.drawable.lbs_poi_banner_default)
        .into(mBannerImageView);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mSimpleAdapter = new SocialSimpleAdapter(getActivity(), buildList(mPwCmsMenuItem), mTypeface);
    setListAdapter(mSimpleAdapter);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // The row object is the SocialItem that the adapter's getItem returns for this position.
    SocialItem item = (SocialItem) l.getItemAtPosition(position);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Every listed item has a non-empty URL because addSocialItemToList drops empty ones; the
    // system chooses the app that handles the ACTION_VIEW intent.
    intent.setData(Uri.parse(item.getUrl()));
    getActivity().startActivity(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops references to the adapter, menu item and banner view when the fragment is destroyed;
    // mList and mTypeface keep their values.
    mSimpleAdapter = null;
    mPwCmsMenuItem = null;
    mBannerImageView = null;
  }

  /**
   * Rows are added in a fixed order (blog, Facebook, Twitter, Flickr, YouTube, Pinterest), and
   * each only when its URL is non-empty. For example, a menu item with only Facebook and YouTube
   * URLs yields two rows, Facebook first.
   */
  private List<SocialItem> buildList(PwMenuItem pwCmsMenuItem) {
    List<SocialItem> list = new ArrayList<SocialItem>();

    addSocialItemToList(R.string.lbs_txt_icon_social_blog, R.color.lbs_social_icon_color_blog,
        R.string.lbs_txt_social_blog, pwCmsMenuItem.getBlogUrl(), list);
    addSocialItemToList(R.string.lbs_txt_icon_social_facebook,
        R.color.lbs_social_icon_color_facebook, R.string.lbs_txt_social_facebook,
        pwCmsMenuItem.getFacebookUrl(), list);
    addSocialItemToList(R.string.lbs_txt_icon_social_twitter, R.color.lbs_social_icon_color_twitter,
        R.string.lbs_txt_social_twitter, pwCmsMenuItem.getTwitterUrl(), list);
    addSocialItemToList(R.string.lbs_txt_icon_social_flickr, R.color.lbs_social_icon_color_flickr,
        R.string.lbs_txt_social_flickr, pwCmsMenuItem.getFlickrUrl(), list);
    addSocialItemToList(R.string.lbs_txt_icon_social_youtube, R.color.lbs_social_icon_color_youtube,
        R.string.lbs_txt_social_youtube, pwCmsMenuItem.getYouTubeUrl(), list);
    addSocialItemToList(R.string.lbs_txt_icon_social_pinterest,
        R.color.lbs_social_icon_color_pintrest, R.string.lbs_txt_social_pinterest,
        pwCmsMenuItem.getPinterestUrl(), list);

    return list;
  }

  private void addSocialItemToList(int iconResourceId, int iconColorResourceId, int titleResourceId,
      String url, List<SocialItem> list) {
    // TextUtils.isEmpty counts both null and "" as empty, so either value leaves the row out.
    if (!TextUtils.isEmpty(url)) {
      // getColor resolves the resource to an ARGB value here, so iconColor holds a color, not a
      // resource id.
      list.add(new SocialItem(getResources().getColor(iconColorResourceId), getString(iconResourceId),
          getString(titleResourceId), url));
    }
  }

  /**
   * Row value: a resolved ARGB icon colour, an icon glyph string drawn in the icon font, a display
   * title, and the URL opened on click.
   */
  private static class SocialItem {
    private int iconColor;
    private String icon;
    private String title;
    private String url;

    private SocialItem(int iconColor, String icon, String title, String url) {
      this.iconColor = iconColor;
      this.icon = icon;
      this.title = title;
      this.url =  url;
    }

    public int getIconColor() {
      return iconColor;
    }

    public String getIcon() {
      return icon;
    }

    public String getTitle() {
      return title;
    }

    public String getUrl() {
      return url;
    }
  }

  /**
   * Adapter over the fixed list built once in onActivityCreated. getItemId returns the position
   * itself, so row 2 has id 2.
   */
  private static class SocialSimpleAdapter extends BaseAdapter {
    private Context mContext;
    private List<SocialItem> list;
    private Typeface iconTypeface;

    public SocialSimpleAdapter(Context context, List<SocialItem> socialItems,
        Typeface iconTypeface) {
      mContext = context;
      this.list = socialItems;
      this.iconTypeface = iconTypeface;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      View v = convertView;

      SocialItem item = (SocialItem) getItem(position);

      // A new row is inflated only when there is no view to recycle. Its icon view gets the icon
      // typeface once here, and the holder is stored as the view's tag.
      if (v == null) {
        v = LayoutInflater.from(mContext).inflate(R.layout.lbs_social_list_item, parent, false);
        TextView text1 = (TextView) v.findViewById(R.id.social_item_icon);
        TextView text2 = (TextView) v.findViewById(R.id.social_item_title);
        text1.setTypeface(iconTypeface);
        holder = new ViewHolder(text1, text2);
        v.setTag(holder);
      }

      // For a recycled view, holder is still null here, so it is taken from the tag set when that
      // view was first inflated. For a fresh view the holder was just set and this block is
      // skipped.
      if (holder == null && v != null) {
        Object tag = v.getTag();
        if (tag instanceof ViewHolder) {
          holder = (ViewHolder) tag;
        }
      }

      // Each bind rewrites the colour and both texts, so a recycled row never keeps values from
      // the item it showed before.
      holder.text1.setTextColor(item.getIconColor());
      holder.text1.setText(item.getIcon());
      holder.text2.setText(item.getTitle());

      return v;
    }

    static class ViewHolder {
      public final TextView text1;
      public final TextView text2;

      public ViewHolder(TextView text1, TextView text2) {
        this.text1 = text1;
        this.text2 = text2;
      }
    }
  }
}
