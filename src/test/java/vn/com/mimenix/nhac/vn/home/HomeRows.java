package vn.com.mimenix.nhac.vn.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;

/** Test support for the browse screens: the home feed's rows, the page in front, the lists on it. */
public final class HomeRows {

    private HomeRows() {
    }

    /** The home feed's row whose header has this title, scrolled into view. */
    public static View row(MainActivity main, String title) throws InterruptedException {
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home_screen);
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            home.scrollToPosition(i);
            Screens.settle(150);
            RecyclerView.ViewHolder h = home.findViewHolderForAdapterPosition(i);
            if (h != null && Screens.texts(h.itemView).contains(title)) {
                return h.itemView;
            }
        }
        throw new AssertionError("no home row " + title);
    }

    /** Taps "see all" (the header) of a home row and lets the page load. */
    public static Fragment seeAll(MainActivity main, String title) throws InterruptedException {
        row(main, title).findViewById(R.id.layout_header).performClick();
        Screens.settle(1500);
        return page(main);
    }

    /**
     * Goes back to the home screen: the pages opened over it detach and drop their receivers, which
     * would otherwise still answer the app's broadcasts (they outlive a test) in later tests.
     */
    public static void leave(MainActivity main) {
        if (main != null) {
            main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The page in the content frame. */
    public static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks the innermost list row (a RecyclerView's child) that shows this text. */
    public static void clickItem(View root, String text) {
        View row = item(root, text);
        if (row == null) {
            throw new AssertionError("no row with " + text + " in " + Screens.texts(root));
        }
        row.performClick();
    }

    private static View item(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = item(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return v.getParent() instanceof RecyclerView && Screens.texts(v).contains(text) ? v : null;
    }

    /** Scrolls a list row by row to its end (each next page loads as the end shows); the texts of every row seen. */
    public static List<String> scrollThrough(RecyclerView list) throws InterruptedException {
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.settle(100);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) {
                seen.addAll(Screens.texts(h.itemView));
            }
        }
        return seen;
    }

    /** The first shown RecyclerView under a view (depth first). */
    public static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
