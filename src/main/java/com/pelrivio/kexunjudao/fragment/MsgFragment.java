/*
 * Shows a list of Msg.DataBean notices in a RecyclerView and reloads it from the network each time
 * the fragment resumes. onCreate reads the column count from the arguments, and onCreateView
 * builds the list around the shared listData. onResume starts a GET request whose response
 * replaces listData's contents and notifies the adapter. Success and failure both report true to
 * the ResponseListener, so the host only learns that a request finished. The host activity must
 * implement OnListFragmentInteractionListener, which onAttach checks before onCreateView hands it
 * to the adapter.
 */
package com.pelrivio.kexunjudao.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivio.kexunjudao.R;
import com.pelrivio.kexunjudao.model.Msg;
import com.pelrivio.kexunjudao.utils.Urls;

import java.util.ArrayList;
import java.util.List;

import top.welretec.HNet.GsonRequest;
import top.welretec.HNet.VolleyHelper;

public class MsgFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to one column when no arguments were set; any value at or below 1 gives a vertical
     * list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private MyMsgRecyclerViewAdapter adapter;

    /**
     * The adapter is built on this same list object, so inflatViewData changes it in place for the
     * view to see new rows.
     */
    List<Msg.DataBean> listData = new ArrayList<>();
    /**
     * Set from outside through setResponseListener and called after every request ends.
     */
    private ResponseListener responseListener;

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public MsgFragment() {
    }

    @SuppressWarnings("unused")
    public static MsgFragment newInstance(int columnCount) {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The inflated layout's root is expected to be the RecyclerView itself, which is why
            // the view is cast directly.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // mListener is already set here because onAttach runs before onCreateView.
            adapter = new MyMsgRecyclerViewAdapter(listData,mListener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }


    @Override
    public void onStart() {
        Log.i("hao","fangwenla ");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the notices every time the fragment
        // returns to the foreground.
        getData();
    }

    private void getData() {

        GsonRequest<Msg> gsonRequest = new GsonRequest<Msg>(Request.Method.GET,
                Urls.APP_MSG, Msg.class, new Response.Listener<Msg>() {
            @Override
            public void onResponse(Msg msg) {

                inflatViewData(msg);
                // true is also passed in the error branch below, so the flag marks completion
                // rather than success.
                responseListener.responseTag(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // String.valueOf turns a missing error message into the text null for the log.
                Log.i("hao",String.valueOf(volleyError.getMessage()));
                responseListener.responseTag(true);
            }
        });
        // The request goes on the single queue kept by VolleyHelper, and Volley delivers its
        // callbacks on the main thread, where updating the adapter is allowed.
        VolleyHelper.getVolleyQue(getContext()).add(gsonRequest);
    }

    private void inflatViewData(Msg msg) {
        List<Msg.DataBean> rows = msg.getData();
        // Clearing before addAll replaces the old rows instead of appending, so repeated resumes
        // do not duplicate entries.
        listData.clear();
        listData.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host without the interface crash as soon as it attaches the
        // fragment.
        if (!(context instanceof OnListFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops the fragment from holding the activity after it
        // is gone.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(Msg.DataBean item);
    }

    public interface ResponseListener {
        void responseTag(boolean result);
    }
}
