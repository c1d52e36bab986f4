// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. This class stands in for RealmRecyclerViewAdapter of io.realm:android-adapters.
package io.realm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over an ordered Realm collection. With autoUpdate, while it is attached
 * to a RecyclerView, it calls notifyDataSetChanged() after every committed write transaction.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel,
        VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final boolean autoUpdate;
    private final Runnable listener = this::notifyDataSetChanged;
    @Nullable
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && !Realm.commitListeners.contains(listener)) {
            Realm.commitListeners.add(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Realm.commitListeners.remove(listener);
    }

    @Override
    public int getItemCount() {
        return adapterData != null && adapterData.isValid() ? adapterData.size() : 0;
    }

    /** Null when there is no data or the index is past its end (e.g. a footer row). */
    @Nullable
    public T getItem(int index) {
        if (index < 0) {
            throw new IllegalArgumentException(
                    "Only indexes >= 0 are allowed. Input was: " + index);
        }
        boolean inData = adapterData != null && adapterData.isValid() && index < adapterData.size();
        return inData ? adapterData.get(index) : null;
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    /** Shows other data, for example the results of a new query. */
    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        adapterData = data;
        notifyDataSetChanged();
    }
}
