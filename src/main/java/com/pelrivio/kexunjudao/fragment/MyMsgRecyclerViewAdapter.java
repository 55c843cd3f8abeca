/*
 * Binds a list of Msg.DataBean rows to RecyclerView items. Each row inflates fragment_msg and
 * shows its item's title in tv_title, and a tap hands that item to the listener. The list is held
 * by reference and not copied, so changes the owner makes to it show once the adapter is told to
 * refresh.
 */
package com.pelrivio.kexunjudao.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivio.kexunjudao.R;
import com.pelrivio.kexunjudao.fragment.MsgFragment.OnListFragmentInteractionListener;
import com.pelrivio.kexunjudao.model.Msg;

import java.util.List;

public class MyMsgRecyclerViewAdapter extends RecyclerView.Adapter<MyMsgRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the caller and read live by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private final List<Msg.DataBean> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MyMsgRecyclerViewAdapter(List<Msg.DataBean> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_msg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps its current item because the click handler reads holder.mItem at tap
        // time. A recycled holder therefore reports the row it now shows, not the first one bound
        // to it.
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(holder.mItem.getTitle());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps then do nothing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public Msg.DataBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
