package com.ixdario.authentication.ui;

import android.util.Log;

import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;

class ReRegisterErrorHandler implements com.a.a.x
{
    final FaceDetectCallback parent;

    ReRegisterErrorHandler(FaceDetectCallback faceCallback)
    {
        super();
        parent = faceCallback;
    }

    @Override
    public void a(com.a.a.ad error)
    {
        Log.e("doing", (new StringBuilder("ElvetiaLiveDetectActivity ReRegeister  ")).append(
                error.getMessage()).toString(), error);
        AppUtils.showToast(parent.activity.getApplicationContext(), parent.activity.getString(R.string
                .error_network));
        parent.activity.finish();
    }
}
