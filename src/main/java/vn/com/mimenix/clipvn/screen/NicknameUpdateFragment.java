/*
 * Screen that asks the user for a nickname and submits it. setupViews reads the login type from
 * the fragment arguments, finds the views and wires the login button. A click runs validateInput,
 * which stores the trimmed text in the nickname field. It then shows a loading dialog, fetches a
 * time string through AppUrlHelper, and passes the login type, time and nickname to a
 * NicknameChangeTask. On each resume the nickname row and the button replace the host activity's
 * touchable views.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.account.NicknameChangeTask;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;

public class NicknameUpdateFragment extends BaseFragment {

    private EditText nicknameInput;
    private ImageView clearImage;
    private RelativeLayout nicknameLayout;
    private TextView loginButton;
    /**
     * Set by validateInput and read later inside the time callback, so the task receives the value
     * that passed validation.
     */
    private String nickname;
    /**
     * Read from the arguments under the key "type login" and handed to the task through
     * setPassword.
     */
    private String loginType;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_update_nickname;
    }

    @Override
    protected void setupViews() {
        // Requires arguments to be set before the fragment is shown, because getArguments()
        // returns null otherwise and this line throws.
        loginType = this.getArguments().getString("type login");
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(clickListener);
    }

    /**
     * Handler for login complete button.
     * */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // validateInput must run first because it fills nickname, which onResult reads.
            if (!validateInput()) {
                return;
            }
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            // The task is built only once the time string arrives, inside the callback, so the
            // request carries that time.
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    NicknameChangeTask nicknameTask = new NicknameChangeTask(activity);
                    nicknameTask.setPassword(loginType);
                    nicknameTask.setRequestTime(time);
                    nicknameTask.setUsername(nickname);
                    nicknameTask.changeNickname();
                }
            });
        }
    };

    private void initViews() {
        activity.backNavigationImage.setVisibility(View.GONE);
        nicknameInput = (EditText)rootView.findViewById(R.id.et_nickname);
        clearImage = (ImageView)rootView.findViewById(R.id.clear_text_nickname);
        nicknameLayout = (RelativeLayout)rootView.findViewById(R.id.relative_nickname);
        loginButton = (TextView)rootView.findViewById(R.id.btn_login);
        activity.bindClearButton(nicknameInput, clearImage);
        // Focus and the keyboard are requested after a 300 ms delay posted on the row view, not at
        // once.
        nicknameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                nicknameInput.requestFocus();
                activity.focusAndShowKeyboard(nicknameInput);
            }
        }, 300);
    }

    /**
     * Validate user input.
     * @return user input is valid or not by several rules.
     * */
    private boolean validateInput() {
        // Trimmed so that leading or trailing spaces count toward neither the length rule nor the
        // character rule.
        nickname = nicknameInput.getText().toString().trim();
        if (nickname.isEmpty()) {
            activity.showToast(getString(R.string.nickname_empty));
            nicknameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameInput.requestFocus();
                    activity.focusAndShowKeyboard(nicknameInput);
                }
            }, 300);
            return false;
        }

        // Length is measured after trimming and must be 4 to 16 inclusive: "abc" fails, and a
        // 16-character name passes.
        if (nickname.length() < 4 || nickname.length() > 16) {
            activity.showToast(getString(R.string.length_4_16_nickname));
            nicknameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameInput.requestFocus();
                    activity.focusAndShowKeyboard(nicknameInput);
                }
            }, 300);
            return false;
        }

        // Only letters, digits, dots and underscores are allowed, and the last character may not
        // be '.' or '_'. For example, "an.na" passes and "anna_" fails. charAt is safe here
        // because the checks above rule out an empty name.
        if (!nickname.matches("[a-zA-Z0-9._]*")
                || nickname.charAt(nickname.length() - 1) == '_'
                || nickname.charAt(nickname.length() - 1) == '.') {
            activity.showToast(getString(R.string.special_char_nickname));
            nicknameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameInput.requestFocus();
                    activity.focusAndShowKeyboard(nicknameInput);
                }
            }, 300);
            return false;
        }

        return true;
    }

    /**
     * Registers the touchable views when the screen is shown.
     * */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the activity's previous list before setting this screen's list. The cast requires
        // the host activity to be a VegaIDActivityHome.
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(nicknameLayout);
        touchableViews.add(loginButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
    }

    @Override
    protected String getTitle() {
        return null;
    }

}
