/*
 * Row holder for the option account list that keeps its view and binds nothing from its
 * OptionAccountObject.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;

import vn.com.mimenix.clipvn.object.OptionAccountObject;

public class EmptyOptionAccountViewHolder extends BaseRechargeHolder<OptionAccountObject> {
    public EmptyOptionAccountViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(OptionAccountObject object) {

    }
}
