/*
 * Supplies gender entries to a spinner. The closed spinner always uses item_spinner_sex, while
 * drop-down rows pick one of two layouts from each entry's mStatus flag.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.GenderObject;

public class AdapterSpinnerSex extends ArrayAdapter<GenderObject> {

    /**
     * This is the same list handed to the ArrayAdapter superclass, so positions here match
     * getCount and getItem.
     */
    private ArrayList<GenderObject> genders;
    private Context context;

    public AdapterSpinnerSex(Context context, ArrayList<GenderObject> genders) {
        super(context, R.layout.item_spinner_sex, genders);
        this.context = context;
        this.genders = genders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_spinner_sex, parent, false);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(genders.get(position).mGender);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView txtTitle;
        // When mStatus is false the row uses item_spinner_sex with id title. When it is true the
        // row uses item_spinner_sex1 with id title1. Each layout must keep its id, or findViewById
        // returns null and setText throws.
        if (!genders.get(position).mStatus){
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner_sex, parent, false);
            txtTitle = (TextView) view.findViewById(R.id.title);
            txtTitle.setText(genders.get(position).mGender);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_spinner_sex1, parent, false);
            txtTitle = (TextView) view.findViewById(R.id.title1);
            txtTitle.setText(genders.get(position).mGender);
        }

        return view;
    }
}
