/*
 * Marks one of three payment steps as current. The value of mStepPayment, 0, 1 or 2, chooses which
 * step gets its blue image and an activated label, while the other two get white images and
 * deactivated labels. Any other value matches no case and leaves the views as they were last
 * bound.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class PaymentStepsHolder extends BaseRechargeHolder<PaywayObject> {

    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;

    public PaymentStepsHolder(View view) {
        super(view);
        step1Image = (ImageView) view.findViewById(R.id.step1);
        step2Image = (ImageView) view.findViewById(R.id.step2);
        step3Image = (ImageView) view.findViewById(R.id.step3);
        step1Text = (TextView) view.findViewById(R.id.text_step1);
        step2Text = (TextView) view.findViewById(R.id.text_step2);
        step3Text = (TextView) view.findViewById(R.id.text_step3);
    }

    @Override
    public void bind(PaywayObject object) {
        // Each case sets all three steps, so a rebound holder never keeps a stale active step. For
        // example, 1 makes step 2 blue and activated, and steps 1 and 3 white and not activated.
        switch (object.mStepPayment) {
            case 0:
                setStepActive(step1Image, R.drawable.step1_blue, step1Text);
                setStepInactive(step2Image, R.drawable.step2_white, step2Text);
                setStepInactive(step3Image, R.drawable.step3_white, step3Text);
                break;
            case 1:
                setStepActive(step2Image, R.drawable.step2_blue, step2Text);
                setStepInactive(step1Image, R.drawable.step1_white, step1Text);
                setStepInactive(step3Image, R.drawable.step3_white, step3Text);
                break;
            case 2:
                setStepActive(step3Image, R.drawable.step3_blue, step3Text);
                setStepInactive(step2Image, R.drawable.step2_white, step2Text);
                setStepInactive(step1Image, R.drawable.step1_white, step1Text);
        }
    }

    /**
     * The image and the label's activated state are changed together so they always agree.
     * setActivated switches the label to whatever activated-state styling it defines.
     */
    private void setStepActive(ImageView imageView, int resource, TextView textView) {
        imageView.setImageResource(resource);
        textView.setActivated(true);
    }

    private void setStepInactive(ImageView imageView, int resource, TextView textView) {
        imageView.setImageResource(resource);
        textView.setActivated(false);
    }
}
