/*
 * Filters root views by window path, visibility and size, finds a hybrid group in each one that
 * passes via l.a, and builds a c.e record from that group's first child. Two predicates walk a
 * view's ancestors to tell whether it sits in a horizontally or a vertically scrolling container.
 * Every result depends on what p.c() returns and on the flags a.a and a.c.
 */
package com.growingio.android.sdk.d;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.growingio.android.sdk.circle.av;
import com.growingio.android.sdk.collection.HViewGroup;
import com.growingio.android.sdk.collection.p;

public class k {
    private static String a_3 = "GIO.ViewHelper";

    /**
     *
     * @param rootViews    window里所有的根view
     * @return the number of root views whose window prefix is "/MainWindow"
     */
    public static int a(View[] rootViews) {
        int windowCount = 0;
        for (View rootView : rootViews) {
            String windowPath = p.c().b(rootView);
            windowCount += windowPath.equals("/MainWindow") ? 1 : 0;
        }
        return windowCount;
    }

    public static void a(View v, String path, com.growingio.android.sdk.c.h dispatcher) {
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // a view sitting at the screen origin is flagged
            boolean autoClicked = (location[0] == 0 && location[1] == 0);
            int eventType = v.isPressed() ? 2 : 0;

            com.growingio.android.sdk.c.e viewElementInfo = new com.growingio.android.sdk.c.e(v, 0, -1, eventType,
                    com.growingio.android.sdk.c.e.a(v), autoClicked, false, path, path, dispatcher);

            viewElementInfo.a();
        }
    }

    public static void a(View[] rootViews, com.growingio.android.sdk.c.h dispatcher) {
        String customPath = "/CustomWindow";

        // Multi-window means more than one "/MainWindow" root; in that case those roots are
        // skipped unless their hash matches p.c().b().
        boolean isMultiWindow = a(rootViews) > 1;

        for (View rootView : rootViews) {
            String windowPath = p.c().b(rootView);
            if ( a(rootView, windowPath, isMultiWindow) && !TextUtils.equals(windowPath, customPath)) {

                HViewGroup hybridView = l.a(rootView);
                if (hybridView != null) {
                    // If the group has no children, getChildAt returns null and the null check in
                    // the three-argument a skips it.
                    View webView = hybridView.getChildAt(0);
                    a(webView, windowPath, dispatcher);
                }
            }
        }
    }

    /**
     * A view whose hashCode equals p.c().b() passes at once. Any other view must be a ViewGroup
     * that is not av, its window not GONE, itself VISIBLE, with nonzero width and height.
     */
    public static boolean a(View view, String path, boolean isMultiWindow) {
        return (view.hashCode() == p.c().b())
                || (!(view instanceof av) && (view instanceof ViewGroup)
                && ((view.getWindowVisibility() != View.GONE) && (view.getVisibility() == View.VISIBLE))
                && (!isMultiWindow || !TextUtils.equals(path, "/MainWindow")) &&
                ((view.getWidth() != 0) && (view.getHeight() != 0)));
    }

    /**
     * With a.a set, returns true when an ancestor RecyclerView scrolls horizontally. The a.c test
     * checks the view itself, so with a.c set a ViewPager that has any parent returns true on the
     * first pass.
     */
    public static boolean b(View view) {
        if (view != null) {
            ViewParent parentView = view.getParent();
            while (parentView != null) {

                if (a.a
                        && parentView instanceof RecyclerView
                        && ((RecyclerView) parentView).getLayoutManager().canScrollHorizontally()) {
                    return true;
                }
                if (a.c && view instanceof ViewPager) {
                    return true;
                }

                parentView = parentView.getParent();
            }
        }
        return false;
    }

    /**
     * Returns true when any ancestor is an AbsListView or, with a.a set, a vertically scrolling
     * RecyclerView; a null or parentless view gives false.
     */
    public static boolean a(View view) {
        if (view != null) {
            ViewParent parentView = view.getParent();
            while (parentView != null) {
                if (parentView instanceof AbsListView || parentView instanceof ExpandableListView
                        || (a.a && parentView instanceof RecyclerView
                        && ((RecyclerView) parentView).getLayoutManager().canScrollVertically())) {
                    return true;
                }
                parentView = parentView.getParent();
            }
        }
        return false;
    }
}
