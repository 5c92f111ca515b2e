/*
 * Shows suggested keywords as text rows. Tapping one opens a new SearchFragment through
 * MainActivity and passes the word under the "keyword search" argument key, which the search
 * fragments read. The list is kept by reference, and its size drives the item count.
 */
package vn.com.mimenix.nhac.vn.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.KeyWord;

public class KeywordAdapter extends RecyclerView.Adapter {
    private ArrayList<KeyWord> keywords;
    /**
     * The context must be a MainActivity, because clicks cast it to one to push the search page.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((KeywordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateHolder(parent, viewType);
    }

    public KeywordAdapter(Context context, ArrayList<KeyWord> keywords) {
        this.keywords = keywords;
        this.context = context;
    }

    public KeywordAdapter.KeywordHolder inflateHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(this.context).inflate(R.layout.item_keyword, parent, false);
        return new KeywordHolder(item);
    }

    public void bindHolder(final KeywordAdapter.KeywordHolder holder, int position) {
        final KeyWord keyword = this.keywords.get(position);
        holder.keywordText.setText(keyword.word);
        // The listener sits on the text view rather than on itemView, so only taps on the word
        // start a search.
        holder.keywordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // This key must match the one the search fragments read in initViews; otherwise
                // the new page gets a null keyword.
                arguments.putString("keyword search", keyword.word);
                ((MainActivity) context).pushFragment(new SearchFragment(), arguments);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.keywords.size();
    }

    public class KeywordHolder extends RecyclerView.ViewHolder {
        public TextView keywordText;

        public KeywordHolder(View itemView) {
            super(itemView);
            this.keywordText = (TextView) itemView.findViewById(R.id.tv_keyword);
        }
    }
}
