/*
 * Shows the date or generic content items of one menu item in a list and opens a detail screen
 * when a row is tapped. After the activity is created, the fragment shows a loading view and
 * fetches items on a background task through PwLbsCmeService. The result goes to setData, which
 * keeps either the plain ListView or the sticky-header list, removes the other from the layout and
 * then reveals the kept list or the empty text. The inner adapter holds no copy of the items: it
 * reads the mContentItems field on every call, so replacing that field and notifying the adapter
 * is how new data reaches both lists.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwContent;
import com.dorvofen.lbs.library.service.PwLbsCmeService;
import com.dorvofen.lbs.library.ui.activity.ContentDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 *  A Fragment for date and generic content items.
 *
 */
public class ContentListFragment extends PwFragment {
	public static final String TAG = ContentListFragment.class.getSimpleName();
	
	/**
	 * Expected to be "date" or "generic"; loadDataFromNetwork picks the service query from it, and
	 * any other value loads nothing.
	 */
	public static final String ARG_CONTENT_TYPE = "content_items";
	public static final String ARG_LOADING_TEXT = "loading_text";
	public static final String ARG_EMPTY_TEXT = "empty_text";
	public static final String ARG_MENU_ITEM_CONTENT_ID = "content_items_list_key";

	private boolean mShouldShowListIcon;
    private ArrayList<PwContent> mContentItems;
	private ContentListAdapter mAdapter;
    private View mLoadingView;
    private TextView mEmptyText;
	private ListView mListView;
	private StickyListHeadersListView mStickyHeadersListView;
    /**
     * Whichever of the two lists setData kept; hideLoading makes this one visible, so it must be
     * set before hideLoading runs.
     */
    private View mActiveListView;

    public static final ContentListFragment newInstance(String emptyText, String loadingText, String menuItemContentId, String contentType, String buildingName, int position) {
	    Bundle args = new Bundle();
        args.putString(ARG_EMPTY_TEXT, emptyText);
        args.putString(ARG_LOADING_TEXT, loadingText);
        args.putString(ARG_MENU_ITEM_CONTENT_ID, menuItemContentId);
        args.putString(ARG_CONTENT_TYPE, contentType);
        newInstance(args, position);
        // The click handler reads this literal key back and passes the building name on to the
        // detail screen.
        args.putString("ARG_KEY_BUILDING_NAME", buildingName);
        ContentListFragment contentListFragment = new ContentListFragment();
	    contentListFragment.setArguments(args);
	    return contentListFragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lbs_fragment_content_list, container, false);

        // Access views for later use
        mLoadingView = v.findViewById(R.id.progress);
        mStickyHeadersListView = (StickyListHeadersListView) v.findViewById(R.id.list);
        // Both lists get the same mode and click handler because it is not known until setData
        // which one will be kept.
        mStickyHeadersListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mStickyHeadersListView.setOnItemClickListener(onItemClickListener);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(onItemClickListener);
        mEmptyText = (TextView) v.findViewById(R.id.empty);
        // The loading text is shown at first; onStart replaces it with the empty text, but by then
        // showLoading has already hidden the view.
        mEmptyText.setText(getArguments().getString(ARG_LOADING_TEXT));
        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// Create an empty adapter we will use to display the loaded data
		mAdapter = new ContentListAdapter(getActivity());
        // The adapter reads this field lazily through getCount and getItem, so it can be assigned
        // after the adapter is built; the empty list makes getCount return 0 until data arrives.
        mContentItems = new ArrayList<PwContent>(0);
		mStickyHeadersListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);
		loadDataFromNetwork();
	}

    /**
     * Loads the content items for the menu item from the network.
     */
    public void loadDataFromNetwork() {
        showLoading();
        // Verify a menu item content id is present
        Bundle args = getArguments();
        final String menuItemContentId = args.getString(ARG_MENU_ITEM_CONTENT_ID);
        final String contentType = args.getString(ARG_CONTENT_TYPE);
        // If either argument is null or empty, no task starts and the loading view stays visible,
        // because only setData hides it.
        if (menuItemContentId != null && !menuItemContentId.isEmpty() && contentType != null && !contentType.isEmpty()) {

            // The context is taken on the main thread and then handed to the service inside
            // doInBackground.
            final Context context = getActivity();
            new AsyncTask<Void, Void, List<? extends PwContent>>() {

                @Override
                protected List<? extends PwContent> doInBackground(Void... params) {
                    PwLbsCmeService pwLbsCmeService = new PwLbsCmeService(context);
                    List<? extends PwContent> pwContents = null;

                    // Only the exact strings "date" and "generic" run a query; any other type
                    // returns null, which onPostExecute ignores.
                    if (contentType.equals("date")) {
                        pwContents = pwLbsCmeService.findAllLbsDateContentsByMenuItemId(menuItemContentId);
                    } else if (contentType.equals("generic")) {
                        pwContents = pwLbsCmeService.findAllLbsGenericContentsByMenuItemId(menuItemContentId);
                    }

                    return pwContents;
                }

                @Override
                protected void onPostExecute(List<? extends PwContent> pwContents) {
                    // Runs on the main thread. A null result skips setData, so the loading view is
                    // never hidden. A result that arrives after the view is gone (the screen was
                    // left or turned) is dropped.
                    if (pwContents != null && getView() != null) {
                        setData(pwContents);
                    }
                }

            }.execute();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// Whether list view icons are shown depends on a resource flag
		mShouldShowListIcon = getResources().getBoolean(R.bool.lbs_show_list_view_icon);
		mEmptyText.setText(getArguments().getString(ARG_EMPTY_TEXT));
	}


	/**
	 * Handler called when a user clicks an item in the ListView.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mContentItems != null) {
                // The click position is used directly as an index into mContentItems, the same
                // list the adapter draws from.
                PwContent pwContentItem = mContentItems.get(position);
                Intent intent = new Intent(getActivity().getApplicationContext(), ContentDetailActivity.class);
                intent.putExtra("ARG_KEY_CUSTOM_CONTENT_ID", pwContentItem.getId());
                // The detail screen gets this activity's current title along with the item id and
                // the building name from the arguments.
                intent.putExtra("ARG_KEY_TITLE", getActivity().getTitle());
                intent.putExtra("ARG_KEY_BUILDING_NAME", getArguments().getString("ARG_KEY_BUILDING_NAME"));
                startActivity(intent);
            }
		}
	};

    /**
     * Sets the data behind this ListFragment.
     *
     * @param data The list of items to be display in the list.
     */
    public void setData(List<? extends PwContent> data) {
        // A new list replaces the old one instead of being cleared in place; because the adapter
        // reads the field, this swap plus notifyDataSetChanged is what refreshes the rows.
        mContentItems = new ArrayList<PwContent>(0);
        if(data != null) {
            mContentItems.addAll(data);
        }
        // Only the first item decides the layout. For example, [A with header "Mon", B with no
        // header] keeps the sticky list, while an empty list or a first item with no header keeps
        // the plain ListView. The list that is not used is removed from the root view and its
        // field is set to null, which is why showLoading checks both lists for null.
        if (data == null || data.isEmpty() || data.get(0).getSectionHeader() == null) {
            mActiveListView = mListView;
            ((ViewGroup) getView()).removeView(mStickyHeadersListView);
            mStickyHeadersListView = null;
        } else {
            mActiveListView = mStickyHeadersListView;
            ((ViewGroup) getView()).removeView(mListView);
            mListView = null;
        }
	    mAdapter.notifyDataSetChanged();
	    hideLoading();
    }

    /**
     * Displays the loading view, hiding the empty text view and the list view.
     */
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyText.setText(getArguments().getString(ARG_LOADING_TEXT));
        if(mStickyHeadersListView != null) {
            mStickyHeadersListView.setVisibility(View.GONE);
        }
        if(mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        mEmptyText.setVisibility(View.GONE);
    }

    /**
     * Displays the list view, hiding the loading view and the empty text view.
     */
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyText.setText(getArguments().getString(ARG_EMPTY_TEXT));
        // With no items, both lists stay hidden and only the empty text is shown.
        if (mContentItems == null || mContentItems.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mActiveListView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The {@link ListAdapter} for the {@link ContentListFragment}.
	 */
	private final class ContentListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
		private LayoutInflater mInflater;

		public ContentListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

        @Override
        public int getCount() {
            // Returns 0 before any data is set, so neither list asks for rows too early.
            return mContentItems == null ? 0 : mContentItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mContentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position doubles as its id, so ids do not stay with an item when the data
            // changes.
            return position;
        }

        @Override
        public long getHeaderId(int position) {
            String header = ((PwContent) getItem(position)).getSectionHeader();
            // Rows whose header strings are equal get the same id and are grouped under one sticky
            // header, and rows with no header all share id 0.
            return header == null ? 0 : header.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.lbs_content_list_item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PwContent pwContent = (PwContent) getItem(position);
            holder.text1.setText(pwContent.getTitle());
            // A null or empty subtitle collapses the second line to GONE rather than leaving a
            // blank line.
            if (!TextUtils.isEmpty(pwContent.getSubTitle())) {
                holder.text2.setText(pwContent.getSubTitle());
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                holder.text2.setVisibility(View.GONE);
            }

            //Only show the list icon if enabled and a thumbnail is available
            if(mShouldShowListIcon && !TextUtils.isEmpty(pwContent.getThumbnailUrl())) {
                Picasso.with(getActivity()).load(pwContent.getThumbnailUrl()).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                // This branch always resets visibility, so a recycled row that showed an icon does
                // not keep it for an item without one.
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lbs_content_list_header, parent, false);
                holder = (TextView) convertView;
            } else {
                holder = (TextView) convertView;
            }

            String headerText = ((PwContent) getItem(position)).getSectionHeader();
            // A null header hides the header view; this only matters when the sticky list was
            // chosen because the first item had a header.
            if (headerText == null) {
                holder.setVisibility(View.GONE);
            } else {
                holder.setText(headerText);
                holder.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
			ImageView image;
			TextView text1;
			TextView text2;
		}

	}

}
