/*
 * A new holder inflates getLayoutId() into the parent without attaching it, and each bind passes
 * only the position to bindView, which reads its row through getItem. Both setDataList and setData
 * keep the list reference they are given without copying it, so later changes to that list show up
 * in the adapter.
 */
package com.mivivel.voice.base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one row layout (getLayoutId): subclasses fill each row in bindView
 * through its RecyclerViewHolder.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    protected List<T> dataList = new ArrayList<>();

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract void bindView(RecyclerViewHolder holder, int position);

    public T getItem(int position) {
        return dataList.get(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** Replaces the rows without redrawing them. */
    public void setDataList(List<T> data) {
        // A null list becomes an empty one, so getItemCount and getItem never work on null.
        dataList = data == null ? new ArrayList<>() : data;
    }

    /** Replaces the rows and redraws them. */
    public void setData(List<T> data) {
        setDataList(data);
        // Every row is redrawn; setDataList alone leaves the rows on screen stale until something
        // calls a notify method.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
