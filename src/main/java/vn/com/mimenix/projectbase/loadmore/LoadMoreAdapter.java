/*
 * Shows a RecyclerView list that fetches itself page by page and keeps one footer row after the
 * data for the loading, no-data or error state. Binding the loading footer calls loadNextPage.
 * That method builds an ApiLoader from apiMethod, params, typeResolver and an offset/limit pair
 * and asks for the next page. Its listener appends the parsed items, updates hasMore and hasError,
 * and notifies the footer's change. getItemCount and getItemViewType must stay in step: the footer
 * sits at index items.size() and is counted while hasMore, a shown error, an empty list or a
 * loadMoreCondition calls for it. The setters return the adapter for chaining and belong before
 * the footer's first bind, since that bind starts loading.
 */
package vn.com.mimenix.projectbase.loadmore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.core.Constants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Data rows only; the footer row is not stored here and follows them at index items.size().
     */
    protected ArrayList<RecyclerItem> items;

    /**
     * True while more pages are expected; cleared when a page returns fewer than pageSize items,
     * no items, or an error, and set again by clearItems and by a click on the error row.
     */
    protected boolean hasMore = true;
    /**
     * Expected page length, also sent as limit; a shorter page ends paging. Example: pageSize 20
     * and a reply of 12 items sets hasMore false.
     */
    protected int pageSize = 20;
    /**
     * Caps how many items of a single reply are copied into items; it limits each page, not the
     * total.
     */
    protected int maxItems = 100000000;

    /**
     * Footer view types reuse string resource ids, so no item's getViewType may return one of
     * these values.
     */
    public static final int TYPE_LOADING = R.string.type_loading;
    public static final int TYPE_NO_DATA = R.string.type_no_data;
    public static final int TYPE_ERROR = R.string.type_error_when_loading;

    /**
     * Blocks a second request while one is outstanding; set in loadNextPage and cleared in the
     * listener callbacks.
     */
    private boolean loading = false;

    /**
     * Passed to ApiLoader as its page index; loadNextPage does not advance it, and paging moves
     * through the offset parameter instead.
     */
    protected int page = 0;

    protected com.nostra13.universalimageloader.core.DisplayImageOptions placeholderOptions;

    protected Context context;
    protected String apiMethod;
    protected RequestTag client;
    protected LinkedHashMap<String, String> params;

    public LoadMoreAdapter setPageListener(PageLoadListener pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    protected PageLoadListener pageListener;
    private ResponseTypeResolver typeResolver;
    /**
     * Handed to each ApiLoader as its dataKey.
     */
    protected String dataKey = "data";
    /**
     * Shared by all adapters; the loading row uses it only when this adapter has no
     * loadingDrawable.
     */
    public static Drawable defaultProgressDrawable;
    private Drawable loadingDrawable;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 0;
    private int marginBottom = 0;

    private ViewInitializer loadingInitializer;
    private ViewInitializer noDataInitializer;
    private ViewInitializer errorInitializer;

    /**
     * Address of the most recent request as built by ApiLoader.buildUrl, recorded just before
     * sending.
     */
    private String lastRequestUrl;
    private ItemClickListener itemClickListener;
    private String loadingText;
    private String noDataText;
    private JsonListParser jsonParser;
    private String errorText;
    private int noDataTextColor;
    private int errorTextColor;

    public LoadMoreAdapter setSendPagingParams(boolean sendPagingParams) {
        this.sendPagingParams = sendPagingParams;
        return this;
    }

    /**
     * When set, its count is sent as the offset instead of items.size().
     */
    public interface OffsetProvider {
        public int getCount();
    }

    public LoadMoreAdapter setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    /**
     * When set and canLoadMore returns true, a footer row stays after the data even once hasMore
     * is false, and it is drawn as the no-data row.
     */
    public interface LoadMoreCondition {
        boolean canLoadMore();
    }

    private LoadMoreCondition loadMoreCondition;

    private boolean matchParentWidth = false;


    private boolean showLoading = true;
    private boolean showNoData = true;
    private boolean showError = true;

    /**
     * -1, or any id not above 0, makes onCreateViewHolder use the built-in default stub layout.
     */
    private int loadingLayoutId = -1;
    private int noDataLayoutId = -1;
    private int errorLayoutId = -1;

    /**
     * Set when a page fails; with showError it keeps a footer row that is drawn as the error view.
     */
    private boolean hasError = false;
    private OffsetProvider offsetProvider;

    /**
     * When false, no offset or limit keys are added to params before a request.
     */
    private boolean sendPagingParams = true;

    public LoadMoreAdapter setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    private boolean pendingRefresh = false;

    public LoadMoreAdapter setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }

    public LoadMoreAdapter setClient(RequestTag client) {
        this.client = client;
        return this;
    }

    private boolean cacheEnabled = true;

    private int paddingHorizontal = 0;
    private int paddingVertical = 0;

    public int selectedIndex = -1;

    /**
     * Empty means unset; when non-empty it is written into ApplicationBase.cacheName and passed to
     * ApiLoader, which uses it as the request base address.
     */
    private String cacheName = "";

    public LoadMoreAdapter(Context context) {
        setup(context, null);
    }

    public LoadMoreAdapter(Context context, ArrayList<RecyclerItem> items) {
        setup(context, items);
    }

    private void setup(Context context, ArrayList<RecyclerItem> items) {
        // A supplied list is kept by reference, so changes made through this adapter show up in
        // the caller's list.
        this.items = items == null ? new ArrayList<RecyclerItem>() : items;
        this.context = context;
        placeholderOptions = ImageDisplayOptions.create(R.drawable.drawable_plate_holder, context);
        applyDefaultMargins();
    }

    public LoadMoreAdapter setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        return this;
    }

    public LoadMoreAdapter setJsonParser(JsonListParser jsonParser) {
        this.jsonParser = jsonParser;
        return this;
    }

    public LoadMoreAdapter setOffsetProvider(OffsetProvider offsetProvider) {
        this.offsetProvider = offsetProvider;
        return this;
    }

    private void applyDefaultMargins() {
        // All four margins start at the same standard small padding; the setters override them
        // after construction.
        marginLeft = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginRight = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginTop = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
    }

    public LoadMoreAdapter setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public LoadMoreAdapter setMarginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    public LoadMoreAdapter setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public LoadMoreAdapter setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    /**
     * Unlike the single-side setters this returns nothing, so it cannot be chained.
     */
    public void setMargins(int margin) {
        marginLeft = margin;
        marginRight = margin;
        marginTop = margin;
        marginBottom = margin;
    }

    public LoadMoreAdapter setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }


    /**
     * Changes only the flag and sends no notify, so the footer redraws at the next bind or
     * notification.
     */
    public LoadMoreAdapter setHasError(boolean hasError) {
        this.hasError = hasError;

        return this;
    }

    public LoadMoreAdapter setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public LoadMoreAdapter setApiMethod(String apiMethod) {
        this.apiMethod = apiMethod;
        return this;
    }

    public LoadMoreAdapter setPage(int page) {
        this.page = page;
        return this;
    }

    public LoadMoreAdapter setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public LoadMoreAdapter setTypeResolver(ResponseTypeResolver typeResolver) {
        this.typeResolver = typeResolver;
        return this;
    }


    /**
     * Out-of-range positions, such as the footer index, return null instead of throwing.
     */
    public RecyclerItem getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    public ArrayList<RecyclerItem> getItems() {
        return items;
    }

    public void addItems(ArrayList<RecyclerItem> items) {
        if (items == null)
            return;
        if (this.items == null)
            this.items = new ArrayList<RecyclerItem>();

        // Read before the add; while the footer is shown this is the footer's index, where the new
        // rows appear, and the footer moves down past them.
        int position = getLoadMorePosition();
        this.items.addAll(items);

        notifyItemRangeInserted(position, items.size());
    }
    public void insertItems(ArrayList<RecyclerItem> items, int index) {
        if (items == null)
            return;
        if (this.items == null)
            this.items = new ArrayList<RecyclerItem>();


        // index must lie between 0 and items.size(), else ArrayList throws
        // IndexOutOfBoundsException; the whole list is redrawn because the footer position also
        // moves.
        this.items.addAll(index,items);

        notifyDataSetChanged();
    }


    public void addItem(RecyclerItem item) {
        if (this.items == null)
            this.items = new ArrayList<RecyclerItem>();

        int position = getLoadMorePosition();
        this.items.add(item);

        notifyItemInserted(position);
    }

    public RecyclerItem removeItem(int index) {
        RecyclerItem item = null;
        // An out-of-range index returns null and sends no notification.
        if (items != null && index >= 0 && index < items.size()) {
            item = items.remove(index);
            notifyItemRemoved(index);
        }
        return item;
    }

    @Override
    public int getItemCount() {
        // The footer is left out only when paging has ended, no error row is due, and either data
        // exists or the no-data row is hidden; even then loadMoreCondition can add it back.
        // Example: hasMore false, no error, 30 items and no condition give 30; hasMore true gives
        // 31.
        if (!hasMore && (!showError || !hasError) && (items.size() != 0 || !showNoData)) {
            return loadMoreCondition==null?items.size():(loadMoreCondition.canLoadMore()?items.size() + 1:items.size());
        } else {
            return items.size() + 1;
        }
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's type is chosen in a fixed order: loading before error, error before
        // no-data. Example: hasMore false, hasError true and 0 items give TYPE_ERROR.
        if (position == items.size()) {
            if (hasMore) {
                return TYPE_LOADING;
            } else if (hasError) {
                return TYPE_ERROR;
            } else if (items.size() == 0) {
                return TYPE_NO_DATA;
            } else if(loadMoreCondition!=null&&loadMoreCondition.canLoadMore()) {
               return TYPE_NO_DATA;
            }
        }
        // A missing item throws here and falls back to TYPE_LOADING.
        try {
            return getItem(position).getViewType();
        } catch (Exception e) {
            e.printStackTrace();
            return TYPE_LOADING;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding the loading footer triggers the next page, so scrolling it into view loads more;
        // loadNextPage ignores repeat calls while a request is running.
        if (getItemViewType(position) == TYPE_LOADING) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            if (showLoading) {
                loadingHolder.loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingHolder.loadingView.setVisibility(View.GONE);
            }
            loadNextPage();
            Log.d("RecyclerviewLoadMoreV1","methodName=> "+apiMethod);
        } else if (getItemViewType(position) == TYPE_NO_DATA) {
            NoDataViewHolder noDataHolder = (NoDataViewHolder) holder;
            if (showNoData) {
                noDataHolder.noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataHolder.noDataView.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == TYPE_ERROR) {
            final ErrorViewHolder errorViewHolder = ((ErrorViewHolder) holder);
            errorViewHolder.errorView.setClickable(true);
            // Retry: resetting the flags turns the row back into a loading footer, and binding
            // that footer starts loadNextPage again.
            errorViewHolder.errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasMore = true;
                    hasError = false;
                    notifyItemChanged(errorViewHolder.getAdapterPosition());
                }
            });
            if (showError) {
                errorViewHolder.errorView.setVisibility(View.VISIBLE);
            } else {
                errorViewHolder.errorView.setVisibility(View.GONE);
            }
        } else {
            BaseViewHolder itemHolder = (BaseViewHolder) holder;
            ((RecyclerView.LayoutParams) itemHolder.itemView.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemHolder.itemView.setClickable(true);

            itemHolder.bind(getItem(position));
            // getAdapterPosition is read at click time, so the reported position stays correct
            // after rows are inserted or removed above it.
            if (itemClickListener != null) {
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(holder, holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Swaps the two entries; indexes outside items throw IndexOutOfBoundsException.
        Collections.swap(items, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    private void setFullSpan2(View view) {
        // Lets footer rows span all columns in a staggered grid; other layout managers' params are
        // left alone.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
        }
    }
    protected int getLoadMorePosition() {
        return getItemCount() - 1;
    }

    protected BaseViewHolder<?> createItemViewHolder(int viewType, ViewGroup content) {
        // A holder can be built only for a view type that some current item has; the first such
        // item that returns a holder supplies it, otherwise the result is null.
        for (RecyclerItem item : items) {
            if (item.getViewType() == viewType) {
                if (item.getViewItemViewHolder(viewType, content) != null)
                    return item.getViewItemViewHolder(viewType, content);
            }
        }
        return null;
    }

    protected int getItemLayoutId(int viewType) {
        // Returns 0 when no current item gives a positive layout id for this type.
        for (RecyclerItem item : items) {
            if (item.getViewType() == viewType) {
                if (item.getItemLayoutId(viewType) > 0)
                    return item.getItemLayoutId(viewType);
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_LOADING) {
            View loadingView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_loading, parent, false);
            ViewStub stub = (ViewStub) loadingView.findViewById(R.id.view_stub_loading);
            // A custom layout id replaces the default indicator inside the stub.
            stub.setLayoutResource(loadingLayoutId > 0 ? loadingLayoutId : R.layout.view_loading_indicator_item);
            stub.inflate();
            // The adapter's own drawable takes priority over the shared defaultProgressDrawable.
            if (loadingDrawable != null) {
                ((ProgressBar) loadingView.findViewById(R.id.progressbar_loading)).setIndeterminateDrawable(loadingDrawable);
            } else if (defaultProgressDrawable != null) {
                ((ProgressBar) loadingView.findViewById(R.id.progressbar_loading)).setIndeterminateDrawable(defaultProgressDrawable);
            }
            if (!TextUtils.isEmpty(loadingText) && loadingView.findViewById(R.id.tv_text_des) != null && loadingView.findViewById(R.id.tv_text_des) instanceof TextView) {
                ((TextView) loadingView.findViewById(R.id.tv_text_des)).setText(loadingText);
            }
            if (paddingHorizontal > 0 || paddingVertical > 0) {
                loadingView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }

            holder = new LoadingViewHolder(loadingView);

            setFullSpan2(loadingView);
        } else if (viewType == TYPE_NO_DATA) {
            View noDataView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_nodata, parent, false);
            ViewStub stub = (ViewStub) noDataView.findViewById(R.id.view_stub_no_data);
            stub.setLayoutResource(noDataLayoutId > 0 ? noDataLayoutId : R.layout.view_no_data_warning);
            stub.inflate();
            if (!TextUtils.isEmpty(noDataText) && noDataView.findViewById(R.id.tv_no_data) != null && noDataView.findViewById(R.id.tv_no_data) instanceof TextView) {
                TextView textNoData = ((TextView) noDataView.findViewById(R.id.tv_no_data));
                textNoData.setText(noDataText);
                // Treated as a color resource id; a value not above 0 keeps the layout's own
                // color.
                if(noDataTextColor>0){
                    textNoData.setTextColor(context.getResources().getColor(noDataTextColor));
                }
            }
            holder = new NoDataViewHolder(noDataView);
            setFullSpan2(noDataView);
        } else if (viewType == TYPE_ERROR) {
            View errorView = LayoutInflater.from(context).inflate(R.layout.base_recycleview_item_load_error, parent, false);
            ViewStub stub = (ViewStub) errorView.findViewById(R.id.view_stub_load_data_error);

            stub.setLayoutResource(errorLayoutId > 0 ? errorLayoutId : R.layout.view_load_data_error);
            stub.inflate();
            if (!TextUtils.isEmpty(errorText) && errorView.findViewById(R.id.tv_load_data_error) != null && errorView.findViewById(R.id.tv_load_data_error) instanceof TextView) {
                TextView errorTextView = ((TextView) errorView.findViewById(R.id.tv_load_data_error));
                errorTextView.setText(errorText);
                if(errorTextColor>0){
                    errorTextView.setTextColor(context.getResources().getColor(errorTextColor));
                }
            }

            holder = new ErrorViewHolder(errorView);
            setFullSpan2(errorView);
        } else {
            View item = LayoutInflater.from(context).inflate(R.layout.base_recycle_item_content, parent, false);
            try {
                ViewStub stub = (ViewStub) item.findViewById(R.id.view_stub);
                // With layout id 0, ViewStub.inflate throws IllegalArgumentException, which is
                // caught and logged, leaving the row without content.
                stub.setLayoutResource(getItemLayoutId(viewType));
                stub.inflate();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item.getLayoutParams();
            // With no data the height is fixed to the measured height; binding an item row resets
            // it to WRAP_CONTENT.
            if (getDataCount() == 0) {
                layoutParams.height = item.getMeasuredHeight();
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (matchParentWidth) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            item.setLayoutParams(layoutParams);

            // The holder gets the content container and a back reference to this adapter.
            BaseViewHolder<?> itemHolder = createItemViewHolder(viewType, (ViewGroup) item);
            holder = itemHolder;
            itemHolder.setAdapter(this);
        }

        return holder;
    }

    public synchronized void loadNextPage() {
        // Returns early without changing state when busy or when no apiMethod is set, so no
        // request is made and no callback follows.
        if (loading) return;
        if (TextUtils.isEmpty(apiMethod))
            return;
        loading = true;

        if (!cacheName.isEmpty()) {
            ApplicationBase.cacheName = cacheName;
        }

        ListLoadListener listener = new ListLoadListener() {
            @Override
            public void onError(String message) {
                // Position is read before the flags change. With the error row shown the footer
                // stays and is redrawn; otherwise it is removed. Example: showError false and 10
                // items make the count 10, so position 10 is removed.
                int position = getLoadMorePosition();

                loading = false;
                hasMore = false;
                hasError = true;
                if (position < getItemCount()) notifyItemChanged(position); else notifyItemRemoved(position);
                if (pageListener != null) {
                    pageListener.onPageResult(false, 0, null);
                }
            }

            @Override
            public void onResult(boolean isSuccess, String message, ArrayList<ListItem> objects, ApiResponse response) {
                Log.d("RecyleViewAdapterLoadMoreReBuildV1","isSuccess=>"+isSuccess+"message=>"+message);
                // Only a successful, non-empty reply appends rows; anything else ends paging.
                if (isSuccess && objects != null && objects.size() > 0) {
                    if (items == null)
                        items = new ArrayList<RecyclerItem>();

                    // Read before adding, so it is the old footer index.
                    int position = getLoadMorePosition();

                    if (objects.size() < pageSize) // no item next page
                        hasMore = false;

                    for (int i = 0, l = Math.min(objects.size(), maxItems); i < l; i++) {
                        items.add((RecyclerItem) objects.get(i));
                    }

                    // The old footer row now holds the first new item; the rest are inserted after it.
                    notifyItemChanged(position);
                    // Example: 20 items with the footer at 20 and 20 new items at pageSize 20: the
                    // count becomes 41, so 20 rows from 21 are inserted (19 items plus the
                    // footer). With 5 new items hasMore turns false, the count is 25, and rows 21
                    // to 24 are inserted.
                    notifyItemRangeInserted(position + 1, getItemCount() - position - 1);
                    if (pageListener != null) {
                        pageListener.onPageResult(true, objects.size(), response);
                    }
                } else {
                    Log.d("RecyleViewAdapterLoadMoreReBuildV1","object null");
                    int position = getLoadMorePosition();
                    hasMore = false;
                    // A successful empty reply ends paging without an error, so on an empty list
                    // the footer becomes the no-data row.
                    hasError = !isSuccess;
                    if (position < getItemCount()) notifyItemChanged(position); else notifyItemRemoved(position);
                    if (pageListener != null) {
                        pageListener.onPageResult(false, 0, response);
                    }
                }
                // Any loadNextPage call made before this line returns early.
                loading = false;
            }
        };

        if (!cacheName.isEmpty()) {
            ApplicationBase.cacheName = cacheName;
        }

        ApiLoader apiLoader=new ApiLoader(apiMethod,typeResolver,context,client);
        apiLoader.setPageIndex(page);

        // getParams returns the adapter's own map, so offset and limit are written into params and
        // stay there for later requests and for isSameRequest.
        LinkedHashMap<String, String> dataParams = getParams();

        if (sendPagingParams) {
            // Example: 40 items and pageSize 20 send offset=40 and limit=20; putting the keys
            // again keeps their original position in the LinkedHashMap.
            dataParams.put(getOffsetParamName(), String.valueOf(getOffset()));
            dataParams.put(getLimitParamName(), String.valueOf(getLimit()));
        }

        apiLoader.params=dataParams;
        apiLoader.dataKey=dataKey;
        apiLoader.itemParser=jsonParser;
        apiLoader.cacheEnabled=cacheEnabled;
        apiLoader.cacheName=cacheName;


        // Recorded only; the request itself goes through loadList.
        lastRequestUrl = apiLoader.buildUrl();
        apiLoader.loadList(listener);
    }

    protected LinkedHashMap<String, String> getParams() {
        if (params == null)
            params = new LinkedHashMap<String, String>();
        return params;
    }

    protected String getOffsetParamName() {
        return "offset";
    }

    protected int getOffset() {
        // Without a provider the offset is the number of data rows already held.
        return offsetProvider != null ? offsetProvider.getCount() : items.size();
    }



    protected String getLimitParamName() {
        return "limit";
    }

    protected int getLimit() {
        return pageSize;
    }


    public LoadMoreAdapter setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Parses every item of the list into one model class.
     */
    public LoadMoreAdapter setModelClass(final Class modelClass) {
        // The resolver ignores the JSON and returns modelClass for each item.
        this.typeResolver = new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject json) {
                return modelClass;
            }
        };
        return this;
    }

    public void setNoDataView(int layoutId, ViewInitializer initializer) {
        this.noDataLayoutId = layoutId;
        this.noDataInitializer = initializer;
    }

    public void clearItems() {
        if (!TextUtils.isEmpty(lastRequestUrl)) {
        }

        // After clearing, the footer shows as loading and its bind requests again from offset 0
        // unless an offsetProvider is set; page and params are kept.
        items.clear();
        hasMore = true;
        notifyDataSetChanged();
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;

        public LoadingViewHolder(View view) {
            super(view);
            loadingView = view.findViewById(R.id.view_loading);
            // The initializer runs once per created holder, not on each bind.
            if (loadingInitializer != null) {
                loadingInitializer.initView(loadingView);
            }
        }
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public View noDataView;

        public NoDataViewHolder(View view) {
            super(view);
            noDataView = view.findViewById(R.id.view_no_data);
            if (noDataInitializer != null) {
                noDataInitializer.initView(noDataView);
            }
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public View errorView;

        public ErrorViewHolder(View view) {
            super(view);
            errorView = view.findViewById(R.id.view_load_data_error);
            if (errorInitializer != null) {
                errorInitializer.initView(errorView);
            }
        }
    }

    public interface ViewInitializer {
        public void initView(View view);
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only item holders get attach and detach calls; the footer holders extend
        // RecyclerView.ViewHolder, not BaseViewHolder.
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder h = (BaseViewHolder) holder;
            h.onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof BaseViewHolder) {
            BaseViewHolder h = (BaseViewHolder) holder;
            h.onDetached();
        }
    }


    public boolean isHasMore() {
        return hasMore;
    }


    public boolean isSameRequest(LoadMoreAdapter obj2) {
        // Two adapters match when Constants.buildKey gives equal keys for their apiMethod and
        // params, and params include any offset and limit that loadNextPage has already written.
        return Constants.buildKey(this.apiMethod, this.params).equals(Constants.buildKey(obj2.apiMethod, obj2.params));
    }

}
