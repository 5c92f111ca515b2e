/*
 * Shows a topic as an album detail screen for its first album or playlist, followed by related
 * albums, related videos and a comment row. It reuses the parent's adapter in sequence:
 * loadInitialData configures it for albums and appends a section header, the album page result
 * triggers loadVideosInTopic, which reconfigures it for videos, and the video result appends the
 * comment item. Each section header opens a DataPageFragment listing more related items of its
 * type. onNewArguments swaps in a different topic and rebuilds the screen.
 */
package vn.com.mimenix.nhac.vn.topic;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.album.AlbumDetailFragment;
import vn.com.mimenix.nhac.vn.base.DataPageFragment;
import vn.com.mimenix.nhac.vn.base.PageData;
import vn.com.mimenix.nhac.vn.base.RelateTopicRequests;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.model.Topic;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class TopicFragment extends AlbumDetailFragment {

    private Topic topic;

    @Override
    protected void initViews() {
        if(isAdded()){
            // Precondition: the arguments hold a Topic under "topic_data" whose
            // listAlbumAndPlaytlist has at least one entry, since get(0) throws on an empty list.
            topic   = (Topic) getArguments().getSerializable("topic_data");
            // The first album or playlist is placed under "album_data" before the parent's
            // initViews runs.
            getArguments().putSerializable("album_data",topic.listAlbumAndPlaytlist.get(0));
            super.initViews();
            // dataList comes from the parent and is only touched after the parent has set up the
            // views.
            dataList.setPadding(0,0,0,0);

        }

    }

    @Override
    public boolean onNewArguments(Bundle b) {
        // The new topic is read and stored under "topic_data", the key initViews reads. A missing
        // value or the same id leaves the screen unchanged. True is returned in every case.
        Topic newTopic = (Topic) b.getSerializable("topic_data");
        // topic must already be set by initViews, since its id is compared here.
        if(null != newTopic && !newTopic.id.equals(topic.id) ){
            // update back topic's data
            getArguments().putSerializable("topic_data",newTopic);
            resetState();
            initViews();
        }
        return true;
    }

    @Override
    protected void loadInitialData() {
        // Skipped when the fragment has no host, because getString and the adapter calls below
        // need one.
        if(isAdded()){
            loadAlbumsInTopic();
        }
    }

    private void loadAlbumsInTopic() {
        // The adapter is configured for the album section: four related albums per page for this
        // topic id, with flags reset to has-more and no-error.
        adapter.setApiMethod("hotlist/relate")
                .setParams(RequestManager.toMap(
                        StringPair.of("id", topic.id),
                        StringPair.of("type", "album")
                ))
                .setPageSize(4).setHasMore(true).setHasError(false)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_normal;
                    }
                })
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                })
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean isSuccess, int errorCode, ApiResponse response) {
                        // Error code 0 removes the album section's header by its title string;
                        // loadVideosInTopic runs after each album page result, whatever the code.
                        if (errorCode == 0) {
                            removeGroupTitle(R.string.album_playlist_in_same_topic);
                        }
                        loadVideosInTopic();
                    }
                });
        // The section header is appended after the adapter is configured; its click opens the full
        // related-album page.
        ArrayList<RecyclerItem> addedList = new ArrayList<>();
        String txtAlbumPlaylist = getString(R.string.album_playlist_in_same_topic);
        addedList.add(new HomeGroupTitle(txtAlbumPlaylist,albumClickListener));
        adapter.addItems(addedList);
    }

    private void loadVideosInTopic() {
        if(isAdded()){
            // The same adapter is switched to the video section, replacing the album section's API
            // method, params, resolver, offset provider and listener.
            adapter.setApiMethod("hotlist/relate")
                    .setParams(RequestManager.toMap(
                            StringPair.of("id", topic.id),
                            StringPair.of("type", "video")
                    ))
                    .setPageSize(4).setHasMore(true).setHasError(false)
                    .setTypeResolver(new ModelTypeFactory() {
                        @Override
                        public int getViewType(ListItem item) {
                            return R.string.type_video_nomal;
                        }
                    })
                    .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                        @Override
                        public int getCount() {
                            return 0;
                        }
                    })
                    .setPageListener(new PageLoadListener() {
                        @Override
                        public void onPageResult(boolean isSuccess, int errorCode, ApiResponse response) {
                            // The result may arrive after the fragment is detached; then neither
                            // the header removal nor the comment item happens.
                            if(isAdded()){
                                if (errorCode == 0) {
                                    removeGroupTitle(R.string.video_in_same_topic);

                                }
                                addCommentItem();
                            }
                        }
                    });
            ArrayList<RecyclerItem> addedList = new ArrayList<>();
            String txtAlbumPlaylist = getString(R.string.video_in_same_topic);
            addedList.add(new HomeGroupTitle(txtAlbumPlaylist,videoClickListener));
            adapter.addItems(addedList);
        }
    }

    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens a two-column page of related albums. topic is read at click time, so it
            // reflects any update made by onNewArguments.
            PageData pageData = new PageData(R.string.album_playlist_in_same_topic,
                    RelateTopicRequests.createRelateRequest(topic,"album", getFragmentContext()),
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            Bundle bundle = new Bundle();
            bundle.putSerializable("data for page", pageData);
            ((MainActivity)getActivity()).openFragment(new DataPageFragment(),bundle, true);
        }
    };

    /**
     * Same as albumClickListener but requests related videos under the video section title.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PageData pageData = new PageData(R.string.video_in_same_topic,
                    RelateTopicRequests.createRelateRequest(topic,"video", getFragmentContext()),
                    new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            Bundle bundle = new Bundle();
            bundle.putSerializable("data for page", pageData);
            ((MainActivity)getActivity()).openFragment(new DataPageFragment(),bundle, true);
        }
    };


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Overrides the parent's layout with a two-column vertical staggered grid that holds
        // headers, albums, videos and the comment row alike.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    private void addCommentItem(){
        // album comes from the parent; an offline one gets no comment row.
        if(!album.isOffline){
            // The comment row is a Topic carrying only the id and the comment view type, appended
            // last; setHasMore(false) then marks the adapter as having no more pages.
            adapter.addItem(new Topic(topic.id).setViewType(R.string.type_comment_album));
            adapter.setHasMore(false);
            Log.e("List Album",""+songList.size());
            Log.e("ListItemAlbum",""+adapter.getItems().size());

        }
    }
}
