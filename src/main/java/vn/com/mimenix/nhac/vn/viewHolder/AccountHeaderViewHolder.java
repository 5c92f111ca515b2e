/*
 * Fills a list header row with the avatar thumbnail and display name of the account held by
 * NhacApplication. The constructor caches both views, and bind only sets their content, using
 * avatar_default as the image placeholder.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.CircularImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AccountHeaderViewHolder extends BaseViewHolder<Account> {
    private CircularImageView avatarView;
    private TextView userNameView;

    /**
     * Looks up the avatar and name views once, so that each bind on a recycled row only replaces
     * content and does no view lookups.
     */
    public AccountHeaderViewHolder(View itemView) {
        super(itemView);
        avatarView = (CircularImageView) itemView.findViewById(R.id.account_header_avatar);
        userNameView = (TextView) itemView.findViewById(R.id.account_header_userName);
    }

    @Override
    public void bind(Account account) {
        // Avatar and name come from NhacApplication.getAccount(), not from the bound
        // account. The header therefore shows whichever account is current at bind time.
        ImageLoader.load(getContext(), NhacApplication.getAccount().getThumb(), R.drawable.avatar_default, avatarView);
        userNameView.setText(NhacApplication.getAccount().getName());
    }
}
