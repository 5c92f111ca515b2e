/*
 * Collects a phone number or email for the game flow, checks it against the session's register
 * mode and sends it through a PaymentRequest. setupViews reads the register type, then findViews
 * must assign and style the widgets before bindListeners attaches the text watcher, editor action,
 * skip and submit handlers to them. On submit, the validated and trimmed text is saved to
 * phoneText and the field is cleared under a cancelable loader. After AppUrlHelper delivers a time
 * string, a PaymentRequest is filled and fetchSalt is called. The skip button leads to a register
 * screen or back, and appCallback maps up to three server entries onto icons that open a payment
 * web view.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterMode;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterType;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

public class RegisterByPhoneGameFragment extends BaseFragment {

	/**
	 * Read once in setupViews from SdkSession.registerType and used only by the skip button. Until
	 * then it is null, which takes the back-stack path.
	 */
	private RegisterType registerMode;
	/**
	 * Set by validateInput so the delayed time callback still has the entered value after the
	 * field is emptied.
	 */
	private String phoneText;

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_register_by_phone_for_game;
	}

	private ImageView logoView, iconClip, iconWaka, iconNhac, clearTextButton;
	private EditText phoneEdit;
	private TextView registerButton, noPhoneButton;
	private RelativeLayout emailOrPhoneLayout;

	@Override
	protected void setupViews() {
		// Returns early when not attached, because the setup steps need the host activity.
		if (!isAdded())
			return;
		registerMode = SdkSession.getInstance().registerType;
		findViews();
		bindListeners();
	}

	/**
	 * Ties the submit button's enabled state to a non-empty field. Spaces alone enable it, and
	 * trimming in validateInput later rejects them as empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				registerButton.setEnabled(true);
			} else {
				registerButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The condition accepts IME Done with or without an event, or a key-down Enter, since &&
	 * groups before ||. It always reports the action as handled.
	 */
	private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| event != null && event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				registerButton.performClick();
			}
			return true;
		}
	};

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A QUICK_REGISTER session continues to RegisterNhacFragment when serviceOTT is NHAC,
			// otherwise to RegisterFragment. Every other register type pops the back stack.
			if (registerMode == RegisterType.QUICK_REGISTER) {
				if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
					activity.addFragment(
							new vn.com.mimenix.clipvn.screen.register.RegisterNhacFragment(),
							null);
				} else {
					activity.addFragment(new RegisterFragment(), null);
				}
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};

	private void bindListeners() {
		phoneEdit.setOnEditorActionListener(editorActionListener);
		phoneEdit.addTextChangedListener(textWatcher);
		noPhoneButton.setOnClickListener(backClickListener);
		registerButton.setOnClickListener(registerClickListener);
	}

	private OnClickListener registerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Invalid input stops here; validateInput has already shown its toast.
			if (!validateInput()) {
				return;
			}
			// The button is disabled and the field emptied before the request starts. Emptying the
			// field fires textWatcher, so the button stays off until the user types again.
			registerButton.setEnabled(false);
			phoneEdit.setText("");
			activity.showLoadingWithCancel(
					getString(R.string.loading_please), null);
			// The request is assembled inside the time callback, so its request time is the string
			// AppUrlHelper returns. phoneText fills both game code and phone number.
			AppUrlHelper.provideTime(activity,
					new OnTimeListener() {
						@Override
						public void onResult(String time) {
							PaymentRequest request = new PaymentRequest(
									activity);
							request.setPaymentType(2);
							request.setRequestTime(time);
							request.setGameCode(phoneText);
							request.setPhoneNumber(phoneText);
							request.setResend(false);
							request.fetchSalt();
						}
					});
		}
	};

	/**
	 * Captures url so each icon opens PaymentWebViewFragment2 with its own address in the bundle
	 * under "url payment".
	 */
	private ImageView.OnClickListener createPaymentClickListener(
			final String url) {
		return new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("url payment", url);
				activity.openHomeFragment(new PaymentWebViewFragment2(), b);
			}
		};
	}

	private void findViews() {
		// Turns on the activity's back image and turns off the action bar up arrow for this
		// screen.
		activity.backNavigationImage.setVisibility(View.VISIBLE);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		logoView = (ImageView) rootView.findViewById(R.id.logo_edt);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_register_phone);
		registerButton = (TextView) rootView
				.findViewById(R.id.btn_register_phone);

		noPhoneButton = (TextView) rootView
				.findViewById(R.id.btn_register_no_phone);
		emailOrPhoneLayout = (RelativeLayout) rootView
				.findViewById(R.id.show_email_or_phone);
		iconClip = (ImageView) rootView.findViewById(R.id.icon1);
		iconWaka = (ImageView) rootView.findViewById(R.id.icon2);
		iconNhac = (ImageView) rootView.findViewById(R.id.icon3);
		clearTextButton = (ImageView) rootView.findViewById(R.id.clear_text_phone);
		((VegaIDActivityHome) getActivity()).bindClearButton(phoneEdit, clearTextButton);

		// Each of the three known modes sets a matching logo, hint and skip label. An unknown mode
		// keeps the layout defaults.
		RegisterMode mode = SdkSession.getInstance().registerMode;
		if (mode == RegisterMode.EMAIL_REGISTER) {
			logoView.setImageResource(R.drawable.email_logo);
			phoneEdit.setHint(R.string.register_by_email_hint);
			noPhoneButton.setText(getString(R.string.not_need_email));
		} else if (mode == RegisterMode.PHONE_REGISTER) {
			logoView.setImageResource(R.drawable.ic_phone_edittext);
			phoneEdit.setHint(R.string.register_by_phone_hint);
			noPhoneButton.setText(getString(R.string.not_need_phone));
		} else if (mode == RegisterMode.PHONEORMAIL_REGISTER) {
			logoView.setImageResource(R.drawable.email_logo);
			phoneEdit.setHint(R.string.register_by_email_or_phone_hint);
			noPhoneButton
					.setText(getString(R.string.not_need_phone_or_email));
		}
	}

	// Fills the three partner app icons from the server list, or with defaults on error.
	private ObjectLoadListener appCallback = new ObjectLoadListener() {

		@Override
		public void onObjectResult(boolean success,
				ListItem listItem, ApiResponse response) {
			// A failed load skips parsing and goes straight to dismissing the progress indicator.
			if (success) {
				try {
					String rawData = response.data;
					JSONArray ary = new JSONArray(rawData);
					if (ary.length() > 0) {
						JSONObject object;
						// Index 0, 1 and 2 go to iconClip, iconWaka and iconNhac; later entries
						// fall to default and are dropped. A two-entry array leaves iconNhac
						// unchanged.
						for (int i = 0; i < ary.length(); i++) {

							object = ary.getJSONObject(i);
							InfoAnotherAppObject baseObject = new InfoAnotherAppObject();
							// A missing Name, PathIcon or URL key throws JSONException and stops
							// the loop; earlier icons keep their new image and listener.
							baseObject.mName = object.getString("Name");
							baseObject.mPathIcon = object.getString("PathIcon");
							baseObject.mUrl = object.getString("URL");

							com.nostra13.universalimageloader.core.ImageLoader imageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
							// Clearing the disk and memory caches on each entry forces every icon
							// image to be fetched again.
							imageloader.clearDiskCache();
							imageloader.clearMemoryCache();

							switch (i) {
							case 0:

								imageloader.displayImage(
										baseObject.mPathIcon,
										iconClip,
										ImageDisplayOptions.create(0,
												getActivity()));
								iconClip.setOnClickListener(createPaymentClickListener(baseObject.mUrl));
								break;
							case 1:

								imageloader.displayImage(
										baseObject.mPathIcon,
										iconWaka,
										ImageDisplayOptions.create(0,
												getActivity()));
								iconWaka.setOnClickListener(createPaymentClickListener(baseObject.mUrl));
								break;
							case 2:

								imageloader.displayImage(
										baseObject.mPathIcon,
										iconNhac,
										ImageDisplayOptions.create(0,
												getActivity()));
								iconNhac.setOnClickListener(createPaymentClickListener(baseObject.mUrl));
								break;
							default:
								break;
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Runs on every success-path outcome, including parse failure, so the loader is always
			// dismissed.
			activity.dismissProgress();
		}

		@Override
		public void onError(String errorMessage) {
			// Fallback: bundled images and fixed urls replace the server list for all three icons.
			iconClip.setImageResource(R.drawable.iconclip);
			iconClip.setOnClickListener(createPaymentClickListener("https://video-portal.example"));

			iconWaka.setImageResource(R.drawable.iconwaka);
			iconWaka.setOnClickListener(createPaymentClickListener("https://books-portal.example"));
			iconNhac.setImageResource(R.drawable.iconnhacvn);
			iconNhac.setOnClickListener(createPaymentClickListener("https://music-portal.example"));
			activity.dismissProgress();
		}

	};

	/**
	 * Trims the field into phoneText, then applies the checks of the current register mode. For a
	 * mode outside the three handled it returns true without checking anything.
	 */
	private boolean validateInput() {
		phoneText = phoneEdit.getText().toString().trim();
		RegisterMode mode = SdkSession.getInstance().registerMode;
		if (mode == RegisterMode.EMAIL_REGISTER) {
			if (phoneText.isEmpty()) {
				activity.showToast(getString(R.string.email_empty));
				// Focus and keyboard are requested 300 ms later via a runnable posted on the input
				// layout.
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);

				return false;
			} else if (!AppUtils.isValidEmail(phoneText)) {
				activity.showToast(getString(R.string.error_mail_format));
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);
				return false;
			}
		} else if (mode == RegisterMode.PHONE_REGISTER) {
			if (phoneText.isEmpty()) {
				activity.showToast(getString(R.string.phone_empty));
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);
				return false;

			} else if (!AppUtils.isValidPhoneNumber(phoneText)) {
				activity.showToast(getString(R.string.error_phone_format));
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);
				return false;
			}
		} else if (mode == RegisterMode.PHONEORMAIL_REGISTER) {
			if (phoneText.isEmpty()) {
				activity
						.showToast(getString(R.string.email_phone_empty));
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);

				return false;
			} else if (!AppUtils.isValidEmail(phoneText)
					&& !AppUtils.isValidPhoneNumber(phoneText)) {
				activity.showToast(getString(R.string.mail_phone_format_error));
				emailOrPhoneLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						phoneEdit.requestFocus();
						activity.focusAndShowKeyboard(phoneEdit);
					}
				}, 300);
				return false;
			}

		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume clears the activity's touchable views and sets exactly the input layout and
		// the submit button.
		ArrayList<View> views = new ArrayList<View>();
		views.add(emailOrPhoneLayout);
		views.add(registerButton);
		((VegaIDActivityHome) getActivity()).clearTouchableViews();
		((VegaIDActivityHome) getActivity()).setTouchableViews(views);
	}
	
	@Override
	protected String getTitle() {
		return null;
	}
}
