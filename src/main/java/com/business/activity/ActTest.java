/*
 * Shows a vertical RecyclerView of single-character strings through MyAdapter, built once in
 * initData; the message callbacks from ActBase are left empty.
 */
package com.business.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.business.adapter.MyAdapter;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ActTest extends ActBase {
    
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<String> mDatas;

    @Override
    protected int setContentLayout() {
        return R.layout.fg_chat_message2;
    }

    @Override
    protected void initView() {
        mRecyclerView=(RecyclerView)findViewById(R.id.recyclerView_one);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDatas=new ArrayList<String>();
        // Codes 65 through 121 give 57 single-character items.
        for(int i=65;i<122;i++){
            mDatas.add(""+(char)i);
        }
        mAdapter=new MyAdapter(context, mDatas);
        // Marks the RecyclerView's size as independent of its contents, so data changes do not
        // force it to remeasure itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onMessageDelivered(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageRead(List<EMMessage> msgs) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

}
