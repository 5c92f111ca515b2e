/*
 * Lists notifications in a vertical list, paged by a LoadMoreAdapter from "notification/list" with
 * the os parameter fixed to ANDROID and each entry parsed as a Notification.
 */
package vn.com.mimenix.nhac.vn.notification;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.model.Notification;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class NotificationFragment extends LoadingListFragment
{
	private LoadMoreAdapter
			adapter;
	@Override
	public String getTitle()
	{
		return getString(R.string.notification);
	}
	@Override
	protected RecyclerView.Adapter<?> createAdapter()
	{
		// Starts with no items; pages arrive through the adapter's own requests.
		adapter = new LoadMoreAdapter(getActivity());
		// The right margin is a fixed 10, while the left margin comes from a dimension resource.
		adapter.setApiMethod("notification/list").setParams(RequestManager.toMap(StringPair.of("os", "ANDROID")))
		.setMarginRight(10).setPageListener(this).setModelClass(Notification.class).setMarginLeft(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
		return adapter;
	}
	@Override
	protected RecyclerView.LayoutManager createLayoutManager()
	{
		return new LinearLayoutManager(getActivity());
	}
	@Override
	protected void initViews()
	{
		// Adds nothing to the base setup.
		super.initViews();
	}
}
