/*
 * Registration screen that takes a phone number or email, checks it against the session's register
 * mode and then starts a PaymentRequest with it. On setup it reads the register type, binds the
 * views, sets the hint and the skip-button text for the mode, shows a loading dialog and fetches a
 * service config. The config callback fills three app-icon slots from a JSON array, or from
 * bundled icons on error, and dismisses the loading dialog. Tapping register, or pressing Done or
 * Enter in the field, runs validateInput, which stores the trimmed text in phoneOrEmail and then
 * asks for a time value before building the request.
 */
package vn.com.mimenix.clipvn.screen.register;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.ServiceConfigTask;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterMode;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterType;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.PaymentWebViewFragment2;
import vn.com.mimenix.clipvn.screen.RegisterFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

public class RegisterPhoneFragment extends BaseFragment {
    private EditText phoneInput;
    private TextView registerButton;
    private TextView noPhoneButton;
    private RelativeLayout emailOrPhoneLayout;
    private ImageView firstAppIcon;
    private ImageView secondAppIcon;
    private ImageView thirdAppIcon;
    private ImageView clearPhoneButton;
    /**
     * Written only by validateInput and read later inside the asynchronous time callback, so the
     * request uses the last text that passed validation.
     */
    private String phoneOrEmail;
    /**
     * Session RegisterType, read once in setupViews and used only by the skip button; the separate
     * session RegisterMode decides hints and validation.
     */
    private RegisterType registerMode;

    /**
     * Sends both the soft keyboard's Done action and a hardware Enter key-down through the
     * register button, so they get the same validation as a tap.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                registerButton.performClick();
            }
            // Returns true for every action, so the field consumes all editor events, including
            // ones that do not trigger registration.
            return true;
        }
    };

    /**
     * In quick-register mode the screen is replaced with a fresh register fragment, the music
     * variant when the session service is NHAC; in any other mode it simply pops the back stack.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (registerMode == VegaIdSdkHelper.RegisterType.QUICK_REGISTER) {
                if (SdkSession.getInstance().serviceOTT != ServiceOTT.NHAC) {
                    activity.openHomeFragment(new RegisterFragment(), null);
                } else {
                    activity.openHomeFragment(new RegisterNhacFragment(), null);
                }
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };



    @Override
    protected int getLayoutId() {
        return R.layout.register_phone_nhac_layout_v2;
    }

    @Override

    protected String getTitle() {
        return getString(R.string.register_nhac);
    }

    private ObjectLoadListener appIconCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            // Error fallback: all three slots get bundled drawables and fixed links, so the row
            // still has three clickable icons when the config fetch fails.
            firstAppIcon.setImageResource(R.drawable.iconclip);
            firstAppIcon.setOnClickListener(createUrlClickListener("https://video.example"));
            secondAppIcon.setImageResource(R.drawable.iconwaka);
            secondAppIcon.setOnClickListener(createUrlClickListener("https://books.example"));
            thirdAppIcon.setImageResource(R.drawable.iconnhacvn);
            thirdAppIcon.setOnClickListener(createUrlClickListener("https://music.example"));
            // The progress dialog is dismissed only when the host is VegaIDActivityHome and not
            // finishing; otherwise the callback returns after setting the icons.
            if (!(activity instanceof VegaIDActivityHome)) return;
            if (activity.isFinishing()) return;
            activity.dismissProgress();
        }

        @Override
        public void onObjectResult(boolean isSuccess, ListItem data, ApiResponse rawData) {
            Log.e("get icon another app",rawData.toString());
            if (isSuccess) {
                try {
                    // Expects rawData.data to be a JSON array whose elements each carry Name,
                    // PathIcon and URL. A missing key throws JSONException, which ends the loop,
                    // so slots filled before the bad element keep their new icons. Example: four
                    // elements fill slots 0 to 2, and the fourth reaches the default branch and is
                    // ignored. Two elements leave the third slot with its layout image and no
                    // click listener.
                    JSONArray jsonArray=new JSONArray(rawData.data);
                    if(jsonArray.length()>0) {
                        InfoAnotherAppObject infoAnotherAppObject=null;
                        JSONObject obj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);
                            infoAnotherAppObject = new InfoAnotherAppObject();
                            infoAnotherAppObject.mName = obj.getString("Name");
                            infoAnotherAppObject.mPathIcon = obj.getString("PathIcon");
                            infoAnotherAppObject.mUrl = obj.getString("URL");
                            ImageLoader mImageLoader = ImageLoader.getInstance();
                            // Both caches of the shared ImageLoader are cleared before every
                            // element, so each icon is fetched again instead of being served from
                            // cache; other images cached by the app are dropped as well.
                            mImageLoader.clearDiskCache();
                            mImageLoader.clearMemoryCache();
                            Log.e("url", infoAnotherAppObject.mPathIcon);
                            switch (i) {
                                case 0:
                                    mImageLoader.displayImage(infoAnotherAppObject.mPathIcon,firstAppIcon,
                                            ImageDisplayOptions.create(0, getActivity()));
                                    firstAppIcon.setOnClickListener(createUrlClickListener(infoAnotherAppObject.mUrl));
                                    break;
                                case 1:
                                    mImageLoader.displayImage(infoAnotherAppObject.mPathIcon,secondAppIcon,
                                            ImageDisplayOptions.create(0, getActivity()));
                                    secondAppIcon.setOnClickListener(createUrlClickListener(infoAnotherAppObject.mUrl));
                                    break;
                                case 2:
                                    mImageLoader.displayImage(infoAnotherAppObject.mPathIcon,thirdAppIcon,
                                            ImageDisplayOptions.create(0, getActivity()));
                                    thirdAppIcon.setOnClickListener(createUrlClickListener(infoAnotherAppObject.mUrl));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Unlike onError, a parse failure applies no fallback icons, so unfilled slots
                    // keep whatever the layout shows.
                    e.printStackTrace();
                }
            }
            // Reached after both success and failure, so the loading dialog shown in
            // setupListeners is dismissed either way when the host allows it.
            if (!(activity instanceof VegaIDActivityHome)) return;
            if (activity.isFinishing()) return;
            activity.dismissProgress();
        }
    };



    @Override
    protected void setupViews() {
        // Must be read before setupListeners attaches backClickListener, which branches on this
        // value.
        registerMode = SdkSession.getInstance().registerType;
        bindViews();
        setupListeners();
    }

    private void setupListeners() {
        // The config fetch runs every time the views are set up; appIconCallback is the only place
        // that dismisses this dialog.
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        ServiceConfigTask task = new ServiceConfigTask(activity);
        task.setCallback(appIconCallback);
        task.fetchServiceConfig();
        phoneInput.setOnEditorActionListener(editorActionListener);
        noPhoneButton.setOnClickListener(backClickListener);
        registerButton.setOnClickListener(registerClickListener);
    }

    private void bindViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.et_register_phone);
        registerButton = (TextView) rootView.findViewById(R.id.btn_register_phone);
        noPhoneButton = (TextView) rootView.findViewById(R.id.btn_register_no_phone);
        emailOrPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.show_email_or_phone);
        firstAppIcon = (ImageView) rootView.findViewById(R.id.icon1);
        secondAppIcon = (ImageView) rootView.findViewById(R.id.icon2);
        thirdAppIcon = (ImageView) rootView.findViewById(R.id.icon3);
        clearPhoneButton = (ImageView) rootView.findViewById(R.id.clear_text_phone);
        // The host must be VegaIDActivityHome; any other activity makes this cast throw.
        VegaIDActivityHome activity = (VegaIDActivityHome) getActivity();
        activity.bindClearButton(phoneInput, clearPhoneButton);
        // If the session mode is none of the three handled values, the hint and button text stay
        // as the layout defines them.
        RegisterMode featureType = SdkSession.getInstance().registerMode;
        if (featureType == RegisterMode.EMAIL_REGISTER) {
            phoneInput.setHint(R.string.register_by_email_hint);
            noPhoneButton.setText(getString(R.string.not_need_email));
        } else if (featureType == RegisterMode.PHONE_REGISTER) {
            phoneInput.setHint(R.string.register_by_phone_hint);
            noPhoneButton.setText(getString(R.string.not_need_phone));
        } else if (featureType == RegisterMode.PHONEORMAIL_REGISTER) {
            phoneInput.setHint(R.string.register_by_email_or_phone_hint);
            noPhoneButton.setText(getString(R.string.not_need_phone_or_email));
        }
    }

    /**
     * The URL is put in the bundle under the key "url payment", which the opened
     * PaymentWebViewFragment2 receives as its arguments.
     */
    private View.OnClickListener createUrlClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", url);
                activity.openHomeFragment(new PaymentWebViewFragment2(), bundle);
            }
        };
    }

    private boolean validateInput() {
        phoneOrEmail = phoneInput.getText().toString().trim();
        RegisterMode featureType = SdkSession.getInstance().registerMode;
        if (featureType == RegisterMode.EMAIL_REGISTER) {
            if (phoneOrEmail.isEmpty()) {
                activity.showToast(getString(R.string.email_empty));
                // Focus and keyboard are requested 300 ms later through the layout's message queue
                // rather than at once, after the toast call.
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            } else if (!AppUtils.isValidEmail(phoneOrEmail)) {
                activity.showToast(getString(R.string.error_mail_format));
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        } else if (featureType == RegisterMode.PHONE_REGISTER) {
            if (phoneOrEmail.isEmpty()) {
                activity.showToast(getString(R.string.phone_empty));
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            } else if (!AppUtils.isValidPhoneNumber(phoneOrEmail)) {
                activity.showToast(getString(R.string.error_phone_format));
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        } else if (featureType == RegisterMode.PHONEORMAIL_REGISTER) {
            if (phoneOrEmail.isEmpty()) {
                activity.showToast(getString(R.string.email_phone_empty));
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            } else if (!AppUtils.isValidEmail(phoneOrEmail) && !AppUtils.isValidPhoneNumber(phoneOrEmail)) {
                activity.showToast(getString(R.string.mail_phone_format_error));
                emailOrPhoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        }
        return true;
    }

    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                // This dialog is not dismissed here; the time callback and PaymentRequest run
                // without closing it in the shown code.
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                // The request is built only inside the callback because it needs the time value
                // that provideTime returns asynchronously.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setPaymentType(2);
                        request.setRequestTime(time);
                        request.setPhoneNumber(phoneOrEmail);
                        // The same validated text is passed as both the phone number and the game
                        // code.
                        request.setGameCode(phoneOrEmail);
                        request.setResend(false);
                        // Starts the request; its result is handled inside PaymentRequest, not by
                        // this fragment.
                        request.fetchSalt();
                    }
                });
            }
        }
    };

    /**
     * Each resume replaces the activity's touchable-view list with this screen's input layout and
     * register button, clearing the list first so views registered by an earlier screen do not
     * remain.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(emailOrPhoneLayout);
        touchableViews.add(registerButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
    }

    @Override
    public void onStart() {
        // The back image is made visible on every start, since other screens sharing the activity
        // may change its visibility.
        super.onStart();
        // back button
        activity.backNavigationImage.setVisibility(View.VISIBLE);
    }
}
