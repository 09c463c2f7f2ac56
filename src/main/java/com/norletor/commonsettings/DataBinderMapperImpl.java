package com.norletor.commonsettings;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;
  
  static {
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
  }
  
  @Override
  public List<DataBinderMapper> collectMappers() {
    ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(4);
    arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    arrayList.add(new com.norletor.board.commonui.DataBinderMapperImpl());
    arrayList.add(new com.norletor.commonnetwork.DataBinderMapperImpl());
    arrayList.add(new com.norletor.homescreen.ui.DataBinderMapperImpl());
    return arrayList;
  }
}
