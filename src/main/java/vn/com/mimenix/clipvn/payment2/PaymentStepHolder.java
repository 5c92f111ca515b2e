/*
 * Three-step progress indicator. bind reads mStepPayment and highlights the matching step with its
 * blue drawable and an activated label. The other two steps get their white drawable and lose
 * activation.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class PaymentStepHolder extends BaseRechargeHolder<RechargeVxuObject> {
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private TextView text1;
    private TextView text2;
    private TextView text3;

    public PaymentStepHolder(View itemView) {
        super(itemView);
        step1Image = (ImageView) itemView.findViewById(R.id.step1);
        step2Image = (ImageView) itemView.findViewById(R.id.step2);
        step3Image = (ImageView) itemView.findViewById(R.id.step3);
        text1 = (TextView) itemView.findViewById(R.id.text_step1);
        text2 = (TextView) itemView.findViewById(R.id.text_step2);
        text3 = (TextView) itemView.findViewById(R.id.text_step3);

    }

    @Override
    public void bind(RechargeVxuObject item) {
        // Only 0, 1 and 2 are handled. Any other value leaves all six views as the last bind set
        // them, which on a recycled row can be another item's step.
        switch (item.mStepPayment) {
            case 0:
                // Each case sets all three steps, so no earlier highlight survives a rebind. For
                // example, mStepPayment 1 shows step2_blue with text2 activated, and steps one and
                // three white.
                activateStep(step1Image, R.drawable.step1_blue, text1);
                deactivateStep(step2Image, R.drawable.step2_white, text2);
                deactivateStep(step3Image, R.drawable.step3_white, text3);
                break;
            case 1:
                activateStep(step2Image, R.drawable.step2_blue, text2);
                deactivateStep(step1Image, R.drawable.step1_white, text1);
                deactivateStep(step3Image, R.drawable.step3_white, text3);
                break;
            case 2:
                activateStep(step3Image, R.drawable.step3_blue, text3);
                deactivateStep(step2Image, R.drawable.step2_white, text2);
                deactivateStep(step1Image, R.drawable.step1_white, text1);
                break;
        }
    }



    /**
     * setActivated drives the label's activated state, which state-list resources on the label can
     * react to. The image shows whichever drawable is passed in.
     */
    private void activateStep(ImageView step, int normalImageId, TextView text) {
        step.setImageResource(normalImageId);
        text.setActivated(true);
    }

    private void deactivateStep(ImageView step, int pressedImageId, TextView text) {
        step.setImageResource(pressedImageId);
        text.setActivated(false);
    }
}
