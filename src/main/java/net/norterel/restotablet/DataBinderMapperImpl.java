/*
 * Data-binding mapper that fills a static SparseIntArray, pairing three layout resource ids with
 * internal constants 1 to 3. It declares the androidx base-adapters mapper as its single
 * dependency.
 */
package net.norterel.restotablet;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDEEPLINKPRINT = 1;

  private static final int LAYOUT_INCLUDEPROGRESSBAR = 2;

  private static final int LAYOUT_INCLUDETOOLBAR = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_deeplink_print, LAYOUT_ACTIVITYDEEPLINKPRINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_progressbar, LAYOUT_INCLUDEPROGRESSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_toolbar, LAYOUT_INCLUDETOOLBAR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

}
