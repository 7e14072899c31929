/*
 * Shows group members in a grid, followed by two control cells: one adds members and one enters
 * delete mode. getCount reports mList.size() + 2, and getView chooses the cell kind by position:
 * index size is the add cell, size + 1 is the minus cell, and any lower index is a member.
 * isDelete is shared state. The minus cell sets it and refreshes, which puts a delete badge on
 * each member, hides both control cells and makes a member tap start removal. isGroupOwner and
 * isAllowInvites are fixed at construction and decide which control cells may appear.
 */
package com.business.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.activity.ActGroupContactsPick;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;

/**
 * 显示群的成员
 */
public class ActGroupManagerGridAdapter extends ArrayListAdapter<String> {

    /**
     * The owner flag gates both control cells, while isAllowInvites can only reveal the add cell.
     */
    private boolean isGroupOwner;
    private boolean isAllowInvites;
    /**
     * Starts false. The minus cell sets it to true, and only setDelete can clear it again.
     */
    private boolean isDelete;

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public ActGroupManagerGridAdapter(Activity context, boolean isGroupOwner, boolean isAllowInvites) {
        super(context);
        this.isGroupOwner = isGroupOwner;
        this.isAllowInvites = isAllowInvites;
        isDelete = false;
    }

    @Override
    public int getCount() {
        // Two extra cells follow the members. With 3 members the count is 5, and positions 3 and 4
        // are the add cell and the minus cell.
        return mList.size() + 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.act_group_manage_grideview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.head = (ImageView) convertView.findViewById(R.id.group_manage_head_imgv);
            viewHolder.name = (TextView) convertView.findViewById(R.id.group_manage_membername_textview);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.group_manage_badge_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cell kind is chosen by position: with 3 members, position 3 is the add cell, 4 is the
        // minus cell, and 0..2 are members.
        if (position == mList.size()) {
            // a recycled member or minus cell takes the add look
            viewHolder.head.setImageResource(R.drawable.icon_add);
            viewHolder.name.setText("");
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, ActGroupContactsPick.class);
                    // The current member list goes to the pick screen under the key
                    // exitingmembers. Its result returns to mContext with request code 0.
                    intent.putExtra("exitingmembers", mList);
                    mContext.startActivityForResult(intent, 0);
                }
            });
            // The add cell shows for the owner, or for anyone when invites are allowed, but never
            // while in delete mode.
            if ((isGroupOwner || isAllowInvites) && !isDelete) {
                viewHolder.head.setVisibility(View.VISIBLE);
            } else {
                viewHolder.head.setVisibility(View.GONE);
            }
        } else if (position == mList.size() + 1) {
            viewHolder.head.setImageResource(R.drawable.group_manage_minus_selector);
            viewHolder.name.setText("");
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag and refreshing redraws every cell: members gain delete
                    // badges and both control cells hide.
                    isDelete = true;
                    notifyDataSetChanged();
                }
            });
            // Only the owner sees the minus cell, and it hides once delete mode is on.
            if (isGroupOwner && !isDelete) {
                viewHolder.head.setVisibility(View.VISIBLE);
            } else {
                viewHolder.head.setVisibility(View.GONE);
            }
        } else {
            // Image and visibility are reset here because a recycled view may come from a control
            // cell that was hidden or had another image.
            viewHolder.head.setImageResource(R.drawable.touxiang1);
            viewHolder.head.setVisibility(View.VISIBLE);
            viewHolder.name.setText(mList.get(position));
            if (isDelete) {
                viewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }
            final int index = position;
            viewHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside delete mode, tapping a member does nothing.
                    if (isDelete) {
                        // The user cannot remove themselves: a member name equal to the logged-in
                        // user only gets a toast.
                        if (EMClient.getInstance().getCurrentUser().equals(mList.get(index))) {
                            Toast.makeText(mContext, "不能删除自己", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Removal starts only when a network is available; otherwise a toast is
                        // shown and nothing else happens.
                        if (!NetUtils.hasNetwork(mContext)) {
                            Toast.makeText(mContext, "网络不可用", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            deleteMembersFromGroup(mList.get(index));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Shows a progress dialog on mContext that a touch outside it does not dismiss.
     */
    protected void deleteMembersFromGroup(String username) {
        final ProgressDialog deleteDialog = new ProgressDialog(mContext);
        deleteDialog.setMessage("正在删除");
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    public static class ViewHolder {
        ImageView head;
        TextView name;
        ImageView delete;
    }
}
