package com.ixdario.authentication.fragment;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class SetUserInfoErrorListener implements com.a.a.x {
    final SetFragment fragment;

    SetUserInfoErrorListener(SetFragment setFragment1) {
        fragment = setFragment1;
    }

    @Override
    public void a(com.a.a.ad error) {
        fragment.progressDialog.dismiss();
        Log.e("doing", "SetFragment GetRegUserInfo  " + error.getMessage(), error);
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.error_network));
    }
}
