package com.norletor.commonnetwork;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding mapper for this module; its own layouts resolve nothing here and all lookups come from
 * the dependency mappers listed below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyLookup;

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new list is built on every call, so callers may modify it.
        ArrayList<DataBinderMapper> tmpMappers = new ArrayList<DataBinderMapper>(2);
        tmpMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        tmpMappers.add(new com.norletor.board.commonui.DataBinderMapperImpl());
        return tmpMappers;
    }

    static {
        emptyLookup = new SparseIntArray(0);
    }

    public DataBinderMapperImpl() {
    }
}
