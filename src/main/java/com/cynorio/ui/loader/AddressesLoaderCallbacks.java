/*
 * Connects a LoaderManager to a ModelAdapter. Each created loader runs the given query, and each
 * result replaces the adapter's data.
 */
package com.cynorio.ui.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.From;
import com.activeandroid.widget.ModelAdapter;
import com.cynorio.db.Address;

import java.util.List;

/**
 * Loads the addresses a query selects into an adapter.
 */
public class AddressesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Address>> {

    private final Context context;
    private final ModelAdapter<Address> adapter;
    private final From query;

    public AddressesLoaderCallbacks(Context context, ModelAdapter<Address> adapter, From query) {
        this.context = context;
        this.adapter = adapter;
        this.query = query;
    }

    @Override
    public Loader<List<Address>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader runs the same query passed to the
        // constructor.
        return new ModelLoader<>(context, query);
    }

    @Override
    public void onLoadFinished(Loader<List<Address>> loader, List<Address> data) {
        // The whole list is replaced, and then the adapter is told to redraw.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is done on reset, so the adapter keeps its last list.
     */
    @Override
    public void onLoaderReset(Loader<List<Address>> loader) {
    }
}
