/*
 * Shows a grid backed by AppGridAdapter and hides its whole view whenever the fragment is not the
 * visible menu page. onCreateView finds the grid and onActivityCreated, which runs after it,
 * attaches the adapter, so gridView is already set when the adapter is attached.
 */
package com.ixdario.authentication.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdario.authentication.R;
import com.ixdario.authentication.widget.AppGridAdapter;

public class AppFragment extends Fragment{

    public AppGridAdapter adapter;
    public GridView gridView;


    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Before onCreateView has returned a view, getView() is null, so the flag is only recorded
        // by super and no view is touched.
        if (getView() != null)
            getView().setVisibility(isVisibleToUser ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AppGridAdapter(getContext());
        gridView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_app);
        return view;
    }
}
