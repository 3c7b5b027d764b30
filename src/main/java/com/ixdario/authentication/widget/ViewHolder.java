package com.ixdario.authentication.widget;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * Caches child views by id in a SparseArray kept as the view's tag. Any other object already
     * in the tag causes a ClassCastException.
     */
    public static View findView(View cv, int tv) {
        SparseArray holder = (SparseArray) cv.getTag();
        if (null == holder) {
            holder = new SparseArray();
            cv.setTag(holder);
        }
        View childView = (View) holder.get(tv);
        if (null == childView) {
            childView = cv.findViewById(tv);
            holder.put(tv, childView);
        }
        return childView;
    }
}
