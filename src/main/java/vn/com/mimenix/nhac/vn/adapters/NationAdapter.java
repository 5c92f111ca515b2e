/*
 * Lists nations as text rows, colours the checked one, and opens a category screen when a row is
 * tapped. Binding copies the Nation into the holder and calls render. render sets the text colour
 * and the click handler from that nation's own fields.
 */
package vn.com.mimenix.nhac.vn.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.category.CategoryFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Nation;

public class NationAdapter extends RecyclerView.Adapter<NationAdapter.NationViewHolder> {

    private ArrayList<Nation> nations;

    protected Context context;
    protected LayoutInflater inflater;

    @Override
    public void onBindViewHolder(NationViewHolder holder, int position) {
        bindNationHolder(holder, position);
    }

    @Override
    public NationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNationHolder(parent, viewType);
    }

    /*
    * Constructor
    * */
    public NationAdapter(ArrayList<Nation> nations, Context context) {
        this.nations = nations;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /*
    * ViewHolder Initialization
    * */
    public NationViewHolder createNationHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_nation, parent, false);
        return new NationViewHolder(view);
    }

    /*
    * Binding ViewHolder
    * */
    public void bindNationHolder(NationViewHolder holder, int position) {
        holder.nation = nations.get(position);
        holder.position = position;
        holder.render();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return nations != null ? nations.size() : 0;
    }

    public class NationViewHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced on every bind; the click handler reads it when the tap happens, not when the
         * handler is set.
         */
        private Nation nation;

        public TextView title;

        /* Constructor */
        public NationViewHolder(View itemView) {
            super(itemView);

            /* Initialize Widget */
            title = (TextView) itemView.findViewById(R.id.tv_nation_name);
        }

        /* Position in Adapter */
        private int position;

        private void render() {
            title.setText(nation.title);
            // Both branches set a colour, so a recycled row does not keep the highlight of a
            // nation that was checked before.
            if(nation.isCheck) {
                title.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                title.setTextColor(context.getResources().getColor(R.color.text_title_item));
            }

            // Only rows with a non-empty type are tappable; the tap passes the Nation to
            // CategoryFragment under the key "nation data".
            if (!TextUtils.isEmpty(nation.type)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("nation data", nation);
                        ((MainActivity)context).openFragment(new CategoryFragment(), bundle, true);
                    }
                });
            } else {
                // setOnClickListener(null) leaves the view clickable, so setClickable(false) is
                // also needed, or a recycled view that had a listener would still react to
                // touches.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            }
        }
    }
}
