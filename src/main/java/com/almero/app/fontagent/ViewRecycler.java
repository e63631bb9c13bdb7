/*
 * Walks a view tree depth first, clearing each background drawable's callback; a view without a
 * background is skipped, but its children are still visited.
 */
package com.almero.app.fontagent;

import android.view.View;
import android.view.ViewGroup;

/**
 * Releases a destroyed screen's views: each background drawable in the tree lets go of its view,
 * so the drawables no longer hold the activity.
 */
class ViewRecycler {
    static void recycle(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
