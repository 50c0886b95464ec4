/*
 * Shows the key/value pairs of one custom content item in a list. On a fresh start, the list is
 * empty and the pairs are fetched through a loader. After a restore, the saved list is reused and
 * no loader starts. onSaveInstanceState stores the current list so it can be restored later.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.adapter.KeyValueListAdapter;
import com.dorvofen.lbs.library.loader.PwKeyValueLoader;
import com.dorvofen.lbs.library.model.cme.module.PwKeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment that displays a list of {@link com.dorvofen.lbs.library.model.cme.module.PwKeyValue} objects.
 */
public class KeyValueListFragment extends PwListFragment implements
		LoaderManager.LoaderCallbacks<List<PwKeyValue>> {
	public static final String TAG = KeyValueListFragment.class.getSimpleName();
	
	private static final String ARG_KEY_VALUE_LIST = "ARG_KEY_VALUE_LIST";

	private KeyValueListAdapter mKeyValueListAdapter;
	private ArrayList<PwKeyValue> mKeyValues;
	
	/**
	 * Creates a new instance of this Fragment
	 * @param position position of the Fragment in the parent Adapter
	 * @param customContentId id of the custom content whose key values this Fragment shows
	 * @return A KeyValueListFragment instance
	 */
	public static KeyValueListFragment newInstance(int position, String customContentId) {
		KeyValueListFragment keyValueListFragment = new KeyValueListFragment();
        Bundle args = new Bundle();
		newInstance(args, position);
		// This literal key is the same one ContentListFragment puts on the detail intent for the
		// item id.
		args.putString("ARG_KEY_CUSTOM_CONTENT_ID", customContentId);
		keyValueListFragment.setArguments(args);
		return keyValueListFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a fresh start the list is empty, which later makes onViewCreated start the loader.
		// Otherwise the list saved by onSaveInstanceState is reused.
		if (savedInstanceState == null) {
			mKeyValues = new ArrayList<PwKeyValue>();
		} else {
			mKeyValues = savedInstanceState
					.getParcelableArrayList(ARG_KEY_VALUE_LIST);
		}

		mKeyValueListAdapter = new KeyValueListAdapter(getActivity().getApplicationContext(), mKeyValues);
		setListAdapter(mKeyValueListAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getText(R.string.lbs_no_content_items));
		// Only an empty list triggers a load. The saved state is passed as loader arguments, but
		// onCreateLoader ignores that bundle and reads the id from the fragment arguments.
		if (mKeyValues.isEmpty()) {
			setListShown(false);
			getLoaderManager().initLoader(0, savedInstanceState, this);
		} else {
			setListShown(true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mKeyValueListAdapter = null;
		mKeyValues = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mKeyValues != null) {
			outState.putParcelableArrayList(ARG_KEY_VALUE_LIST, mKeyValues);
		}
	}

	@Override
	public Loader<List<PwKeyValue>> onCreateLoader(int id, Bundle bundle) {
		return new PwKeyValueLoader(getActivity().getApplicationContext(), getArguments()
				.getString("ARG_KEY_CUSTOM_CONTENT_ID"));
	}

	@Override
	public void onLoadFinished(Loader<List<PwKeyValue>> listLoader, List<PwKeyValue> pwKeyValues) {
		// An empty result leaves the previous data in place. The cast requires the loader to
		// deliver an ArrayList, because this same object is later saved in onSaveInstanceState.
		if (!pwKeyValues.isEmpty()) {
            mKeyValues = (ArrayList<PwKeyValue>) pwKeyValues;
			mKeyValueListAdapter.setData(pwKeyValues);
		}
		
		// The list is revealed either way. It is animated only when the fragment is resumed, and
		// shown without animation when the load finishes earlier.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	/**
	 * Nothing is released here, so the adapter keeps the last data it was given.
	 */
	@Override
	public void onLoaderReset(Loader<List<PwKeyValue>> listLoader) {
	}
}
