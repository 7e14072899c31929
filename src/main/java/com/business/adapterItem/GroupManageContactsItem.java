/*
 * Shows one group member in a grid cell, turns a tap into a removal prompt or a profile screen,
 * and turns a long press into a blacklist prompt. handleData copies the bound model's id, display
 * name and sex into fields, and the listeners built in setListener read those fields when they
 * fire, so they act on whichever member was bound last. Removal and blacklisting call the chat
 * SDK's group manager on a new thread behind a progress dialog, then report to the caller's
 * Handler with message codes: 4 (carrying the removed model) or 5 for removal, and 11 or 12 for
 * blacklisting. bindViews must run before setViews and handleData, because both use the views it
 * looks up.
 */
package com.business.adapterItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.business.activity.ActContcatDetail;
import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;

public class GroupManageContactsItem implements AdapterItem<GroupManageContactsModel> {

    private TextView memberName;
    private ImageView deleteIcon, memberHead;
    private GroupManageContactsModel model;
    private String groupId;
    /**
     * Copied from the model in handleData; a tap prompts removal when true and opens the member's
     * details when false, and a long press offers blacklisting only when it is false.
     */
    private boolean isDeleteMode;
    /**
     * Fixed at construction; only when true does a long press offer blacklisting.
     */
    private boolean isGroupOwner;

    private View.OnClickListener listener;
    private View.OnLongClickListener longListener;
    private String id;
    private String nickName;
    private String sex;

    private Context mContext;

    /**
     * Gets the result codes from the worker threads, so its handleMessage runs on the handler's
     * own looper rather than on the worker thread.
     */
    private Handler handler;

    private int position;


    /**
     * groupId is the group passed to every SDK call made from this cell.
     */
    public GroupManageContactsItem(Context mContext,String groupId,Handler handler,boolean isGroupOwner){
        this.groupId = groupId;
        this.mContext = mContext;
        this.handler = handler;
        this.isGroupOwner = isGroupOwner;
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
        // Must come first, because the two listener fields are still null until setListener fills
        // them.
        setListener();
        memberHead.setOnClickListener(listener);
        memberHead.setOnLongClickListener(longListener);
        deleteIcon.setOnClickListener(listener);
    }

    @Override
    public void handleData(GroupManageContactsModel t, int position) {

        if (t!=null){
            model = t;
        }
        id = t.id;
        // The name falls back to the id, so a model with a null name and id "u1" shows "u1" and
        // uses "u1" in the prompts and extras.
        if(t.name != null){
            memberName.setText(t.name);
            nickName =t.name;
        }else{
            memberName.setText(t.id);
            nickName = id;
        }
        // Only sex 1 gets the women's icon and "1"; every other value, such as 0 or 2, gets the
        // men's icon and "0".
        if(t.sex==1){
            memberHead.setImageResource(R.drawable.icon_women);
            sex = "1";
        }else{
            memberHead.setImageResource(R.drawable.img_head_men);
            sex = "0";
        }

        // The badge is shown only in delete mode, and the flag is kept so the click listener can
        // read it later.
        if(t.isDeleteMode){
            deleteIcon.setVisibility(View.VISIBLE);
        }else{
            deleteIcon.setVisibility(View.GONE);
        }
        isDeleteMode = t.isDeleteMode;
    }


    protected void deleteMembersFromGroup(final String  username){

        final ProgressDialog deleteDialog = new ProgressDialog(mContext);
        deleteDialog.setMessage("正在删除");
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        // the model of this removal: the cell may be bound to another one before the thread reports
        final GroupManageContactsModel removed = model;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The SDK call blocks, which is why it runs on this thread; if it throws, the
                    // success message is never sent.
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupId, username);
                    // The dialog stays up for another 500 ms after a successful removal before it
                    // is dismissed and code 4 is posted.
                    Thread.sleep(500);
                    deleteDialog.dismiss();
                    // what 4: member removed, the removed model goes along as obj
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = removed;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    deleteDialog.dismiss();
                    e.printStackTrace();
                    // Code 5 carries no model and is sent for any exception, including an
                    // interrupted sleep.
                    handler.sendEmptyMessage(5);

                }
            }
        }).start();
    }

    /**
     * Blacklists the member in this group on a worker thread, pausing 100 ms after success before
     * code 11; any exception gives code 12. Neither message carries the model.
     */
    protected void addMembersToBlackList(final String username){

        final ProgressDialog deleteDialog = new ProgressDialog(mContext);
        deleteDialog.setMessage("正在加入黑名单");
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().blockUser(groupId, username);
                    Thread.sleep(100);
                    deleteDialog.dismiss();
                    handler.sendEmptyMessage(11);
                } catch (Exception e) {
                    deleteDialog.dismiss();
                    e.printStackTrace();
                    handler.sendEmptyMessage(12);
                }
            }
        }).start();
    }
    private void setListener(){
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeleteMode){
                    // The signed-in user cannot remove themselves; only a toast is shown.
                    if(EMClient.getInstance().getCurrentUser().equals(id)){
                        Toast.makeText(mContext,"不能删除自己", Toast.LENGTH_SHORT).show();
                    }else{
                        Dialog dialog = new AlertDialog.Builder(mContext).setTitle("删除群成员").setMessage("确定要删除群成员："+nickName+"吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads id when the button is pressed, so it uses the member bound
                                // at that moment.
                                deleteMembersFromGroup(id);
                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                        dialog.show();
                    }
                }else{
                    // Opens the details screen with the id, the display name and the sex string
                    // "1" or "0".
                    Intent intent  = new Intent(mContext,ActContcatDetail.class);
                    intent.putExtra("id",id);
                    intent.putExtra("NickName",nickName);
                    intent.putExtra("Sex",sex);
                    mContext.startActivity(intent);

                }
            }
        };

        longListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed only when the confirm dialog is shown; in every other
                // case it returns false, so the framework treats the release as a tap and the
                // click listener runs.
                if(isGroupOwner){
                    if(!isDeleteMode){
                        if(EMClient.getInstance().getCurrentUser().equals(id)){
                            Toast.makeText(mContext,"不能将自己加入黑名单", Toast.LENGTH_SHORT).show();
                        }else{
                            Dialog dialog = new AlertDialog.Builder(mContext).setTitle("加入黑名单").setMessage("确定将--"+nickName+"--加入黑名单吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    addMembersToBlackList(id);
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                            dialog.show();
                            return true;
                        }
                    }

                }
                return false;
            }
        };
    }
}
