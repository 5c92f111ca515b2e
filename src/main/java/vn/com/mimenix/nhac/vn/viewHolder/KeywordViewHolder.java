/*
 * Shows one search keyword and, on tap, opens a SearchFragment in the hosting MainActivity with
 * the word placed in the fragment arguments under the key "keyword search".
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.KeyWord;
import vn.com.mimenix.nhac.vn.search.SearchFragment;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class KeywordViewHolder extends BaseViewHolder<KeyWord> {

    private TextView keywordView;

    public KeywordViewHolder(View view) {
        super(view);
        // The root is made clickable so a tap anywhere on the row reaches the listener set in
        // bind.
        view.setClickable(true);
        keywordView = (TextView) view.findViewById(R.id.tv_keyword);
    }

    @Override
    public void bind(final KeyWord object) {
        keywordView.setText(object.word);
        // A new listener is installed on each bind and captures the current item, so a recycled
        // row searches for its own word.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("keyword search", object.word);
                SearchFragment searchFragment = new SearchFragment();
                ((MainActivity) getContext()).openFragment(searchFragment, args, true);
            }
        });
    }
}
