/*
 * Click handler for SetFragment that starts ReRealNameActivity with an explicit intent built from
 * the fragment's host activity, leaving the current screen in place beneath it.
 */
package com.ixdario.authentication.fragment;

import android.content.Intent;
import android.view.View;

import com.ixdario.authentication.ui.ReRealNameActivity;

class ReRealNameClickListener implements android.view.View.OnClickListener {
    final SetFragment fragment;

    ReRealNameClickListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ReRealNameActivity.class);
        fragment.startActivity(intent);

    }
}
