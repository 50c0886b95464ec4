/*
 * A list fragment that stores its position index in its argument bundle and reads it back through
 * getIndex for the IPwBaseFragment contract.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.dorvofen.lbs.library.util.IPwBaseFragment;

public class PwListFragment extends ListFragment implements IPwBaseFragment {
  public static void newInstance(Bundle args, int index) {
    assert args != null;
    args.putInt("index", index);
  }

  @Override
  public int getIndex() {
    return getArguments().getInt("index");
  }
}
