/*
 * Favorite search tag row. It shows the title after "# " and, when tapped, opens a new
 * SearchFragment on the hosting MainActivity with the title under the "keyword search" key.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.SearchFavorite;
import vn.com.mimenix.nhac.vn.search.SearchFragment;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class SearchFavoriteViewHolder extends BaseViewHolder<SearchFavorite> {
    private TextView titleView;

    public SearchFavoriteViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.txt_search);

    }

    @Override
    public void bind(final SearchFavorite model) {
        // A title of "pop" shows "# pop"; the prefix is only for display, and the bundle carries
        // the bare title.
        titleView.setText("# " + model.title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("keyword search", model.title);
                ((MainActivity) getContext()).openFragment(new SearchFragment(), bundle, true);
            }
        });
    }
}
