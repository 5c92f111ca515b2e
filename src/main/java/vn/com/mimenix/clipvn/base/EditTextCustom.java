package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import vn.com.mimenix.clipvn.R;

/**
 * EditText that can show a clear icon in the right compound-drawable slot while it has text.
 * Tapping the icon empties the field.
 */
public class EditTextCustom extends EditText {

    public EditTextCustom(Context paramContext) {
        super(paramContext);
    }

    public EditTextCustom(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public EditTextCustom(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    private boolean clearButtonEnabled = true;
    private int drawableLeft, drawableTop, drawableBottom;

    /**
     * Shows a clear icon on the right while the field has text; tapping it empties the field.
     *
     * @param clearButtonEnabled whether the clear icon is shown
     */
    public void setClearText(boolean clearButtonEnabled) {
        // Listeners are attached only when enabling. Passing false afterwards leaves them
        // attached, and the watcher then checks the flag. Each call with true adds the watcher
        // again.
        if(clearButtonEnabled) {
            addTextChangedListener(clearTextWatcher);
            setOnTouchListener(clearTouchListener);
        }
        this.clearButtonEnabled = clearButtonEnabled;
    }

    private TextWatcher clearTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clearButtonEnabled) {
                Drawable[] current = getCompoundDrawables();
                if (s.length() > 0) {
                    // Only the right slot is swapped. Left, top and bottom are kept from the
                    // drawables currently shown, however they were set.
                    setCompoundDrawablesWithIntrinsicBounds(current[0], current[1], getResources().getDrawable(R.drawable.vegaid_close), current[3]);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(current[0], current[1], null, current[3]);
                }
            }
        }
    };

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
            int right, int bottom) {
        // Left, top and bottom are recorded here. Right is not recorded because the watcher owns it.
        drawableLeft = left;
        drawableTop = top;
        drawableBottom = bottom;
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    private OnTouchListener clearTouchListener = new OnTouchListener() {
        // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right icon.
        final int rightDrawableIndex = 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // Start of the tap area is the view width minus the icon width minus the
                    // padding. Example: width 500, icon width 40, padding 8 gives 452.
                    int left = getWidth()
                            - getCompoundDrawables()[rightDrawableIndex]
                                    .getBounds().width()
                            - getCompoundDrawablePadding();
                    if (event.getX() >= left) {
                        setText("");
                        return true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

}
