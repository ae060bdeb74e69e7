/*
 * Shows a list of signal-to-noise values as plain text rows, each built in code as a padded
 * TextView held by ViewHolder. The adapter keeps the caller's list, so the caller changes that
 * list and notifies the adapter to refresh.
 */
package com.brarilin.glt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per tracked satellite with its signal-to-noise ratio, in the order of the list.
 */
public class SignalInfoAdapter extends RecyclerView.Adapter<SignalInfoAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list itself, not a copy, so the row count and text follow its current contents.
     */
    private final ArrayList<Float> mSnr;

    public SignalInfoAdapter(Context context, ArrayList<Float> snr) {
        mContext = context;
        mSnr = snr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // 12dp turned into pixels and truncated by the cast, e.g. density 1.5 gives 18px and
        // density 2.75 gives 33px.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Numbering starts at 1, so position 0 reads "卫星1", and a value of 35.5f prints as "35.5".
        holder.textView.setText("卫星" + (position + 1) + "：信噪比 " + mSnr.get(position));
    }

    @Override
    public int getItemCount() {
        return mSnr.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
