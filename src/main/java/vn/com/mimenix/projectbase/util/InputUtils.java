package vn.com.mimenix.projectbase.util;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class InputUtils {
    /**
     * Makes the field a hidden-text password field, keeping the cursor at the end.
     */
    public static void setupPasswordField(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
