/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so each id goes through
 * findViewById only once per row. The row's tag must hold nothing else, or the cast fails.
 */
package com.ixdario.authentication.widget;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static View findView(View view, int id) {
        SparseArray holder = (SparseArray) view.getTag();
        if (null == holder) {
            holder = new SparseArray();
            view.setTag(holder);
        }
        View childView = (View) holder.get(id);
        if (null == childView) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }
        return childView;
    }
}
