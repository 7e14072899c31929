/*
 * Shows the grid cell that holds a delete icon, using the same layout as a member cell; tapping
 * its image sends empty message 3 to the host's Handler. Whether the image shows is decided in
 * handleData from the constructor flag and the bound model's delete mode.
 */
package com.business.adapterItem;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;

public class GroupManageDeleteItem implements AdapterItem<GroupManageContactsModel> {

    private TextView memberName;
    private ImageView deleteIcon, memberHead;

    private Handler handler;
    private  boolean isShow;

    public GroupManageDeleteItem(Handler handler,boolean isShow){
        this.handler = handler;
        this.isShow = isShow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.act_group_manage_grideview_item;
    }

    @Override
    public void bindViews(View root) {
        memberHead = (ImageView) root.findViewById(R.id.group_manage_head_imgv);
        memberName = (TextView) root.findViewById(R.id.group_manage_membername_textview);
        deleteIcon = (ImageView) root.findViewById(R.id.group_manage_badge_delete);
    }

    @Override
    public void setViews() {
        // The icon is set once here and does not change with the bound model.
        memberHead.setImageResource(R.drawable.icon_delete);
        memberHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(3);
            }
        });
    }

    @Override
    public void handleData(GroupManageContactsModel t, int position) {
        // With isShow true, a model not in delete mode leaves the image visible and a model in
        // delete mode hides it; with isShow false, it is always hidden.
        if(isShow){
            memberHead.setVisibility(View.VISIBLE);
            if(t.isDeleteMode){
                memberHead.setVisibility(View.GONE);
            }else{
                memberHead.setVisibility(View.VISIBLE);
            }
        }else{
            memberHead.setVisibility(View.GONE);
        }
    }

}
