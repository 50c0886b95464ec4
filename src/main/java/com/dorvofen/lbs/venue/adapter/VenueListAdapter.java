/*
 * Binds a list of buildings to rows that show a name and a distance over a background image.
 * getView handles the special ad row itself and passes every other row to the static
 * styleListItem. styleListItem first sets a selector made from the default banner, then has
 * Picasso load the building's cell image into a CustomTarget kept in the row's tag. When the image
 * arrives, the target sets it as a new selector and notifies the adapter. The two shared gradients
 * from the static block are layered over every background, with a different end color while
 * pressed.
 */
package com.dorvofen.lbs.venue.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.util.Utils;
import com.dorvofen.lbs.venue.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Adapter for populating data into list views.
 */
public class VenueListAdapter extends BaseAdapter {

	/** The Constant TAG. */
	private static final String TAG = VenueListAdapter.class.getSimpleName();

	/**
	 * Unit 0 means miles. Any other value converts to kilometers and is also used as an index into
	 * lbs_distance_units_entries.
	 */
	public static final int DISTANCE_UNIT_MILES = 0;
	private static final GradientDrawable mGradientDrawable;
	private static final GradientDrawable mGradientDrawablePressed;
	
	private ArrayList<PwBuilding> mPwBuildings;
	private Context mContext;
	private int mDistanceUnit;
	private String screenDensity;

	/**
	 * Initializes a new instance of the VenueListAdapter class
	 *
	 * @param context
	 *            - A Context relative to the calling Activity
	 * @see Context
	 */
	public VenueListAdapter(Context context, ArrayList<PwBuilding> buildings, int distanceUnit) {
		mPwBuildings = buildings;
		mContext = context;
		mDistanceUnit = distanceUnit;
		screenDensity = PwCoreModule.getInstance().getCoreSession().getSessionData().getScreenDensity();
	}
 
	
	/**
	 * Gets a View to show in the local ListView also checks if its a recycled
	 * view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;

		ViewHolder holder = null;
		// A holder is created only for a newly inflated row. A recycled row gets it back from its
		// tag.
		if (itemView == null) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.venue_list_item, parent, false);

			TextView text1 = (TextView) itemView.findViewById(android.R.id.text1);
			TextView text2 = (TextView) itemView.findViewById(android.R.id.text2);
			holder = new ViewHolder(text1, text2);
			itemView.setTag(holder);
		}

		Object tag = itemView.getTag();
		if (tag instanceof ViewHolder) {
			holder = (ViewHolder) tag;
		}
		PwBuilding pwCmsBuilding = (PwBuilding) getItem(position);

		// The ad row gets its own background and fixed texts, not the building's name, distance or
		// image.
		if (PwBuilding.AD_GUID.equals(pwCmsBuilding.getVenueGuid())) {
			StateListDrawable selector = createSelector (
					mContext.getResources().getDrawable(R.drawable.lbs_venue_selection_pwve));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				itemView.setBackground(selector);
			} else {
				itemView.setBackgroundDrawable (selector);
			}
			holder.text1.setText(R.string.lbs_splash_screen_text);
			holder.text2.setText("Add your venue to this application");
			holder.text2.setTextColor(itemView.getResources().getColor(R.color.splash_bg_light));
			// A venue image still loading for this recycled row would replace the ad background.
			Target target = (Target) itemView.getTag(R.integer.lbs_tag_id_placeholder);
			if (target != null) {
				Picasso.with(mContext).cancelRequest(target);
			}
		} else {
			// Ordinary rows share the static styling path, which reuses the CustomTarget stored on
			// the recycled view.
			styleListItem(mContext, itemView, holder.text1, holder.text2, pwCmsBuilding, screenDensity, this, mDistanceUnit);
		}
		return itemView;
	}
	
	/**
	 * Static so other lists can style rows the same way. A negative distance clears text2.
	 */
	public static final void styleListItem(Context context, View root, TextView text1, TextView text2, PwBuilding building, String screenDensity, BaseAdapter adapter, int distanceUnit)
	{
		// styling the list item
		text1.setText(building.getBuildingName());
		
		// styling the distance label
		if (building.getDistance() > -1) {
			text2.setText(retrieveDistanceMessage(context, building, distanceUnit));
			String colorStr = building.getSplashBackgroundColor();
			if(colorStr != null) {
				// Color.parseColor throws IllegalArgumentException for a color string it cannot
				// parse.
				text2.setTextColor(Color.parseColor(colorStr));
			}
		} else {
			text2.setText(null);
		}
		
		// styling the background
		// First build a selector
		Drawable placeholder = context.getResources().getDrawable(R.drawable.lbs_venue_banner_default);
		StateListDrawable selector = createSelector (placeholder);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			root.setBackground(selector);
		} else {
			root.setBackgroundDrawable (selector);
		}
		
		// Keeping one target per row in the view's tag holds a reference to it, since Picasso
		// keeps targets only weakly. It also lets a new load for a recycled row replace that row's
		// earlier request.
		CustomTarget target = (CustomTarget) root.getTag(R.integer.lbs_tag_id_placeholder);
		if(target == null)
		{
			target = new CustomTarget(root, adapter, context.getResources());	
			root.setTag(R.integer.lbs_tag_id_placeholder, target);
		}
		Picasso.with(context)
			.load(building.getCellImageUrl(screenDensity))
			.into(target);
	}
	
	public static final String retrieveDistanceMessage(Context context, PwBuilding building, int distanceUnit)
	{
		String distanceMessage = "";
		
		// For example, a converted distance of 2.4 rounds to 2 and gives "2 " plus the lower-cased
		// unit entry. A distance of 0.4 rounds to 0 and gives the current_location string instead.
		// A negative distance gives an empty string.
		if (building.getDistance() > -1) {
			float distance;
			if (distanceUnit == DISTANCE_UNIT_MILES) {
				distance = Utils.convertToMiles(building.getDistance());
			} else {
				distance = Utils.convertToKilometers(building.getDistance());
			}
			
			String[] units = context.getResources().getStringArray(
					R.array.lbs_distance_units_entries);
			int roundedDistance = Math.round(distance);
			// distanceUnit must be a valid index into the units array, or this throws
			// ArrayIndexOutOfBoundsException.
			distanceMessage = roundedDistance + " " + units[distanceUnit].toLowerCase();
			
			if (roundedDistance == 0) {
				distanceMessage = context.getResources().getString(R.string.current_location);
			}
		}
		
		return distanceMessage;
	}
	
	/**
	 * The empty state set is added last because it matches anything.
	 */
	private static StateListDrawable createSelector (Drawable bg) {

		LayerDrawable unpressedLayers = new LayerDrawable(new Drawable[] {
				bg, mGradientDrawable });
		unpressedLayers.setDither(true);

		LayerDrawable pressedLayers = new LayerDrawable(new Drawable[] {
				bg, mGradientDrawablePressed });
		pressedLayers.setDither(true);

		final StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressedLayers);
		selector.addState(new int[] {}, unpressedLayers);
		return selector;
	}


	/**
	 * Gets the number of items in the item list.
	 */
	@Override
	public int getCount() {
		return mPwBuildings == null ? 0 : mPwBuildings.size();
	}

	public ArrayList<PwBuilding> getData() {
		return mPwBuildings;
	}
	
	public void setData(ArrayList<PwBuilding> data) {
		this.mPwBuildings = data;
		// Invalidated, not just changed, because the whole list object has been replaced.
		notifyDataSetInvalidated();
	}

	/**
	 * Gets the item at the given position of list.
	 */
	@Override
	public Object getItem(int position) {
		// With a list present, an out-of-range position throws IndexOutOfBoundsException from
		// ArrayList.get.
		return mPwBuildings != null ? mPwBuildings.get(position) : null;
	}

	/**
	 * Gets the corresponding itemId.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public final TextView text1;
		public final TextView text2;

		public ViewHolder(TextView text1, TextView text2) {
			this.text1 = text1;
			this.text2 = text2;
		}
	}
	
	static {
		// Create the GradientDrawables that represent the listview item pressed
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0xD7000000, 0x00888888 });
		mGradientDrawable.setCornerRadius(0f);
		mGradientDrawablePressed = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xD7000000, 0xD7666666 });
		mGradientDrawablePressed.setCornerRadius(0f);
	}
 
	public void setDistanceUnit(int newUnit) {
		// Rows are re-bound only when the unit actually changes, which rebuilds every distance
		// label.
		if (newUnit != mDistanceUnit) {
			mDistanceUnit = newUnit;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Picasso target tied to one row. On load it wraps the bitmap in the same gradient selector as
	 * the default banner, replaces the row background and notifies the adapter.
	 */
	private static class CustomTarget implements Target {
		private final View root;
		private final BaseAdapter adapter;
		final Resources resources;

		public CustomTarget(View root, BaseAdapter adapter, Resources resources) {
			this.root = root;
			this.adapter = adapter;
			this.resources = resources;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (root != null) {
				BitmapDrawable drawable = new BitmapDrawable (resources, bitmap);
				StateListDrawable selector = createSelector(drawable);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					root.setBackground(selector);
				} else {
					root.setBackgroundDrawable(selector);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) { }

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) { }
	}
}
