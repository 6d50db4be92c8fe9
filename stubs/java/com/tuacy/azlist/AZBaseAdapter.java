// Stand-in for tuacy AZList's com.tuacy.azlist.AZBaseAdapter (not served by any registry): a
// RecyclerView adapter over a list of A-Z items; subclasses create and bind the rows.
package com.tuacy.azlist;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class AZBaseAdapter<T extends IAZItem, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected List<T> mDataList;

    public AZBaseAdapter(List<T> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
}
