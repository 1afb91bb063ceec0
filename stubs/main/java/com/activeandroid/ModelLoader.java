// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.activeandroid.query.From;

import java.util.List;

/** Runs a query off the main thread and keeps its result; a change of the table loads it again. */
public class ModelLoader<T extends Model> extends AsyncTaskLoader<List<T>> {

    private final From from;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private List<T> data;

    public ModelLoader(Context context, From from) {
        super(context);
        this.from = from;
        context.getContentResolver().registerContentObserver(Cache.getTableUri(from.getType()), false, observer);
    }

    @Override
    public List<T> loadInBackground() {
        return from.execute();
    }

    @Override
    public void deliverResult(List<T> data) {
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (data == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        cancelLoad();
        getContext().getContentResolver().unregisterContentObserver(observer);
        data = null;
    }
}
