/*
 * Shows one welcome page, picking its image, title and description from the page position.
 * newInstance stores the position in the fragment arguments, onCreate reads it back, and
 * onCreateView inflates the layout, looks up the views and fills them. Positions 0 to 4 have
 * content; any other position leaves the layout as inflated.
 */
package vn.com.mimenix.nhac.vn.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;

public class WelcomeFragment extends Fragment {

    public static final String TAG = WelcomeFragment.class.getName();
    private int pagePosition;
    private View rootView;
    private ImageView imageView;
    private TextView titleText;
    private TextView descriptionText;

    /**
     * The position travels in the arguments Bundle because the framework restores arguments when
     * it recreates the fragment.
     */
    public static WelcomeFragment newInstance(int position) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to page 0.
            pagePosition = args.getInt("page_position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // bindViews must run first, because bindPage writes into the views it looks up.
        bindViews();
        bindContent();
        return rootView;
    }

    private void bindViews() {
        imageView = (ImageView) rootView.findViewById(R.id.iv_welcome);
        titleText = (TextView) rootView.findViewById(R.id.tv_welcome_title);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_welcome_description);
    }

    private void bindContent() {
        // Values outside 0 to 4 match no case, and the views keep their layout defaults.
        switch (pagePosition) {
            case 0:
                bindPage(R.drawable.welcom_screen_1, R.string.welcome_screen_1_title, R.string.welcome_screen_1_description);
                break;
            case 1:
                bindPage(R.drawable.welcome_screen_2, R.string.welcome_screen_2_title, R.string.welcome_screen_2_description);
                break;
            case 2:
                bindPage(R.drawable.welcome_screen_3, R.string.welcome_screen_3_title, R.string.welcome_screen_3_description);
                break;
            case 3:
                bindPage(R.drawable.welcome_screen_4, R.string.welcome_screen_4_title, R.string.welcome_screen_4_description);
                break;
            case 4:
                bindPage(R.drawable.welcome_screen_5, R.string.welcome_screen_5_title, R.string.welcome_screen_5_description);
                break;
        }
    }

    /**
     * Title and description are resolved from string resources before being set.
     */
    private void bindPage(int imageResId, int titleResId, int descriptionResId) {
        imageView.setImageResource(imageResId);
        titleText.setText(getString(titleResId));
        descriptionText.setText(getString(descriptionResId));
    }
}
