/*
 * Shows one chat group's settings and members, and lets the user rename, block, leave or dismiss
 * the group, clear its history or add members. initData loads the group on a background task,
 * builds a list of contracts from the member ids and shows the owner or member controls, then
 * starts a thread that fills in nicknames and sex. Worker threads report back either through the
 * shared handler or through runOnUiThread, and the handler rebuilds the grid's models from
 * contracts whenever new member details arrive. Observed logout, group-destroyed and
 * removed-from-group events close the screen.
 */
package com.business.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.adapter.CommonAdapter;
import com.business.adapterItem.GroupManageAddItem;
import com.business.adapterItem.GroupManageContactsItem;
import com.business.adapterItem.GroupManageDeleteItem;
import com.business.app.EsBusiness;
import com.business.constants.Constant;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.greendao.Friends;
import com.business.model.Contract;
import com.business.model.GroupManageContactsModel;
import com.business.utils.AdapterItem;
import com.business.utils.HttpUtils;
import com.business.utils.UserManager;
import com.ralvenex.business.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity for one group's settings. It listens for touches on the member grid so that lifting a
 * finger can leave delete mode.
 */
public class ActGroupManage extends BaseObserverActivity implements View.OnTouchListener {

	private LinearLayout showOwner, showChangeName, showBlackList;
	private RelativeLayout clearHestory;
	private CheckBox blockMessage;// 屏蔽群消息
	private Button dismiss, exit;
	private TextView ownerTv, IdTv;
	private TextView titleName;
	private String groupId;
	private EMGroup group;
	private String groupName, groupOwner;
	/**
	 * Raw member ids from the group, which may include adjacent repeats. The add-member grid item
	 * gets this list.
	 */
	private ArrayList<String> members;
	private boolean isAllowInvites;
	/**
	 * True for the owner, or for a member when the group allows invites.
	 */
	private boolean isShowAdd;// 是否显示添加群成员入口
	private boolean isGroupOwner;// 是否是群主，其中的一个权限是刪除群成员
	private boolean isBlock;
	private ProgressBar progress;

	private int count;
	/**
	 * Backing list of the grid. It holds one tile per contract, then one add tile and one delete
	 * tile. It is cleared and refilled in place, so the adapter keeps the same list.
	 */
	private List<GroupManageContactsModel> models;
	/**
	 * Scratch field that getModels reuses for each tile it creates.
	 */
	private GroupManageContactsModel model;
	CommonAdapter adapter;
	private GridView gridView;
	/**
	 * Delete-mode flag. Message 3 flips it, and every model gets a copy so each tile can draw its
	 * own state.
	 */
	public boolean isDeleteMode;
	private ProgressDialog progressDialog;
	/**
	 * Member ids with adjacent repeats removed. The detail thread fills in the nickname and sex of
	 * each entry.
	 */
	private List<Contract> contracts;

	/**
	 * Message codes used here: 21 puts a name in ownerTv, 23 rebuilds the tiles, 3 toggles delete
	 * mode, 4 and 5 report a member removal, 6 reports a rename, and 11 and 12 report a blacklist
	 * result. UserManager and two grid item types receive this handler, so messages can come from
	 * them as well as from this class.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 21:
				ownerTv.setText((CharSequence) msg.obj);
				break;
			case 23:
				Logger.d("收到消息：000");
				// The detail thread updates contracts, not models, so the tiles are rebuilt from
				// contracts before the adapter is told to redraw.
				getModels();
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Flips the flag, for example from false to true. It then copies the new value
				// into every model so each tile shows the change.
				isDeleteMode = !isDeleteMode ? true : false;
				for (int i = 0; i < models.size(); i++) {
					models.get(i).isDeleteMode = isDeleteMode;
				}
				adapter.notifyDataSetChanged();
				break;
			case 4:// 删除成功
				GroupManageContactsModel cModel = (GroupManageContactsModel) msg.obj;
				try {
					// List.remove(Object) matches the model carried in msg.obj by equals. A
					// successful call still shows the success toast.
					models.remove(cModel);
					Toast.makeText(ActGroupManage.this, "删除成功", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActGroupManage.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:// 删除失败
				Toast.makeText(ActGroupManage.this, "删除失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				String name = (String) msg.obj;
				if (!TextUtils.isEmpty(name)) {
					titleName.setText(name);
				}
				// Hides the spinner that was shown before changeGroupName started.
				progress.setVisibility(View.GONE);
				Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(context, "加入黑名单成功", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(context, "加入黑名单失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int setContentLayout() {
		return R.layout.act_group_manage;
	}

	@Override
	protected void initView() {
		showOwner = (LinearLayout) findViewById(R.id.group_manage_owner_ll);
		showChangeName = (LinearLayout) findViewById(R.id.group_manage_changename_ll);
		showBlackList = (LinearLayout) findViewById(R.id.group_manage_blacklist_ll);
		clearHestory = (RelativeLayout) findViewById(R.id.group_manage_clearhestory_rl);
		blockMessage = (CheckBox) findViewById(R.id.group_manage_blockmessage_btn);
		IdTv = (TextView) findViewById(R.id.group_manage_id_textview);
		ownerTv = (TextView) findViewById(R.id.group_manage_owner_textview);
		exit = (Button) findViewById(R.id.group_manage_exit_btn);
		dismiss = (Button) findViewById(R.id.group_manage_dismiss_btn);
		progress = (ProgressBar) findViewById(R.id.group_manage_progress);
		titleName = (TextView) findViewById(R.id.group_manage_groupname);
		gridView = (GridView) findViewById(R.id.group_manage_gridview);
	}

	@Override
	protected void initListener() {
		gridView.setOnTouchListener(this);
		showChangeName.setOnClickListener(this);
		clearHestory.setOnClickListener(this);
		showBlackList.setOnClickListener(this);
		blockMessage.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(this);
		contracts = new ArrayList<Contract>();
		// This id, passed by the caller, is the key for every group call on this screen.
		groupId = getIntent().getStringExtra("groupId");
		new AsyncTask<Void, Void, EMGroup>() {

			@Override
			protected EMGroup doInBackground(Void... params) {
				try {
					// When the app is online, the group is fetched fresh from the server.
					// Otherwise the locally stored copy is read.
					if(EsBusiness.isConnected){
						group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					}else{
						group = EMClient.getInstance().groupManager().getGroup(groupId);
					}
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				// Returns the field. If the server call throws, group keeps its earlier value,
				// which is null on first load, so onPostExecute closes the screen.
				return group;
			}

			@Override
			protected void onPostExecute(EMGroup result) {
				// If no group could be loaded, the screen is closed and nothing else is set up.
				if(group == null){
					finish();
				}else{
					isBlock = group.isMsgBlocked();
					blockMessage.setChecked(isBlock);
					isAllowInvites = group.isAllowInvites();
					count = group.getAffiliationsCount();
					groupName = group.getGroupName();
					members = new ArrayList<String>();

					members.addAll(group.getMembers());
					// 相邻重复的成员只保留最后一个
					for (int i = 0; i < members.size(); i++) {

						// The last member is always kept, and any other member is kept only when
						// it differs from the next one. For example, [a,a,b,a] gives [a,b,a]:
						// index 0 is skipped because it equals index 1, then a, b and the final a
						// are added. Repeats that are not adjacent stay.
						if(i == members.size()-1){
							Contract contract = new Contract();
							contract.setId(members.get(i));
							contracts.add(contract);
						}else if(members.get(i).equals(members.get(i+1))){
							
						}else{
							Contract contract = new Contract();
							contract.setId(members.get(i));
							contracts.add(contract);
						}
					}
					
					Logger.d("群成员" + group.getMembers());
					groupOwner = group.getOwner();
					titleName.setText(groupName);
					// The owner gets the rename, blacklist and dismiss controls. Everyone else
					// gets the owner row and the exit button.
					if (groupOwner.equals(EMClient.getInstance().getCurrentUser())) {
						showChangeName.setVisibility(View.VISIBLE);
						showBlackList.setVisibility(View.VISIBLE);
						dismiss.setVisibility(View.VISIBLE);
						isGroupOwner = true;
					} else {
						showOwner.setVisibility(View.VISIBLE);
						exit.setVisibility(View.VISIBLE);
						ownerTv.setText(groupOwner);
						isGroupOwner = false;
					}
					isShowAdd = isGroupOwner || isAllowInvites;
					IdTv.setText(groupId);
					// 获取群成员详情
					models = new ArrayList<GroupManageContactsModel>();
					// Builds the tiles now, before any nickname is known. The name fields stay
					// null until message 23 rebuilds them.
					getModels();
					if (!isGroupOwner) {
						UserManager userManager = new UserManager();
						// Only non-owners see the owner row. The handler's case 21 writes the name
						// it receives into ownerTv.
						userManager.getNameById(groupOwner, handler);
					}

					gridView.setAdapter(adapter = new CommonAdapter<GroupManageContactsModel>(models, 3) {

						@Override
						public Object getItemType(GroupManageContactsModel t) {
							return t.getType();
						}

						@Override
						public AdapterItem createItem(Object type) {
							AdapterItem item;
							// Type 0 is a member tile, 1 is the add entry and 2 is the delete
							// entry. Any other type falls back to a member tile.
							switch ((Integer) type) {
							case 0:
								item = new GroupManageContactsItem(ActGroupManage.this, groupId, handler, isGroupOwner);
								break;
							case 1:
								item = new GroupManageAddItem(ActGroupManage.this, members, isShowAdd);
								break;
							case 2:
								item = new GroupManageDeleteItem(handler, isGroupOwner);
								break;
							default:
								item = new GroupManageContactsItem(ActGroupManage.this, groupId, handler, isGroupOwner);
								break;
							}

							return item;
						}
					});
					// Started only after adapter is assigned, because message 23 calls
					// adapter.notifyDataSetChanged. Starting it earlier could hit a null adapter.
					getDetailGroupMember(contracts);
				}

			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the screen returns to the foreground, the checkbox is reset to the last confirmed
		// block state, since a tap toggles it before any dialog is confirmed.
		blockMessage.setChecked(isBlock);
	}

	/**
	 * Rebuilds models from contracts, adding one type-0 tile per contract and then the add and
	 * delete tiles. For example, three contracts give five models. Each new tile copies the
	 * current delete-mode flag.
	 */
	public void getModels() {
		models.clear();

		for (int i = 0; i < contracts.size(); i++) {
			model = new GroupManageContactsModel();
			model.id = contracts.get(i).getId();
			model.isDeleteMode=isDeleteMode;
			model.sex=contracts.get(i).getSex();
			model.name=contracts.get(i).getNickName();
			model.setType(0);
			models.add(model);
		}
		model = new GroupManageContactsModel();
		model.setType(1);
		model.isDeleteMode=isDeleteMode;
		models.add(model);
		model = new GroupManageContactsModel();
		model.setType(2);
		model.isDeleteMode=isDeleteMode;
		models.add(model);
	}

	/**
	 * Runs on a plain thread and edits the same contract objects that getModels reads. When it is
	 * done it sends message 23 so the grid is rebuilt on the UI thread.
	 */
	private void getDetailGroupMember(final List<Contract> contracts) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < contracts.size(); i++) {
					// The cached nickname and sex are used only while offline and only when a
					// nickname is cached for that id. When online, every member is fetched again
					// from the server.
					if(EsBusiness.saveAllNickName.get(contracts.get(i).getId())!=null&&!EsBusiness.isConnected){
						contracts.get(i).setNickName(EsBusiness.saveAllNickName.get(contracts.get(i).getId()));
						contracts.get(i).setSex(Integer.parseInt(EsBusiness.saveAllSex.get(contracts.get(i).getId())));
					}else{
						try {
							String result = HttpUtils.req(Constant.getServerUrl() + "user/findUser.e?esId="+contracts.get(i).getId(), null,
									null, "GET");
							JSONObject jsonObject;
							jsonObject = new JSONObject(result);
							final String resultCode = jsonObject.optString("resultCode");
							Logger.d("返回码：" + resultCode);
							// Only resultCode "1" updates the contract. Other codes, or any
							// exception caught below, leave that contract unchanged and the loop
							// moves on to the next member.
							if (resultCode.equals("1")) {

								JSONObject data = jsonObject.getJSONObject("data");

								String nickName=data.getString("nickName");

								int sex = data.optInt("sex");
								Logger.d("nickName：" + nickName);
								Logger.d("sex：" + sex);

								contracts.get(i).setNickName(nickName);
								contracts.get(i).setSex(sex);
								
								// Stores the member in the local Friends table under the current
								// account's id, replacing any earlier row. isFriends is 1 when
								// saveSex has an entry for that id.
								Friends friends=new Friends();
								friends.setName(contracts.get(i).getId());
								friends.setNick(nickName);
								friends.setSex(""+sex);
								friends.setOwn(EsBusiness.authBean.getEsid());
								EsBusiness.saveAllNickName.put(contracts.get(i).getId(),nickName);
								if(EsBusiness.saveSex.get(contracts.get(i).getId())!=null){
									friends.setIsFriends(1);
								}else{
									friends.setIsFriends(0);
								}
								EsBusiness.daoSession.getFriendsDao().insertOrReplace(friends);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Sent after the loop no matter how many lookups failed, so the grid always
				// refreshes with whatever was collected.
				handler.sendEmptyMessage(23);
			}
		}).start();
	}

	// 退出登录、群被解散或被移出群时关闭页面
	@Override
	protected void onChange(NotifyInfo notifyInfo) {
		if (notifyInfo != null) {
			String eventType = notifyInfo.getEventType();
			if (eventType.equals(EventType.EVENT_LOGOUT)
					|| eventType.equals(EventType.EVENT_GET_GROUP_DESTORY)
					|| eventType.equals(EventType.EVENT_REMOVED_FROM_GROUP)) {
				finish();
			}
		}
	}

	@Override
	protected String[] getObserverEventType() {
		// These must be the same three events that onChange checks, or the screen would not be
		// told about them.
		return new String[] { EventType.EVENT_LOGOUT,
				EventType.EVENT_GET_GROUP_DESTORY, EventType.EVENT_REMOVED_FROM_GROUP };
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return starts an invite. The returned intent carries the chosen ids
		// under "newmembers".
		if (resultCode == RESULT_OK) {
			progressDialog.setMessage("正在发送邀请");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] members = data.getStringArrayExtra("newmembers");
					try {
						// The owner adds users directly. Other members may only send invitations,
						// and only when the group allows invites.
						if (isGroupOwner) {
							EMClient.getInstance().groupManager().addUsersToGroup(groupId, members);
						} else {
							if (isAllowInvites) {
								EMClient.getInstance().groupManager().inviteUser(groupId, members, null);
							} else {
								Toast.makeText(ActGroupManage.this, "您没有邀请权限", Toast.LENGTH_LONG).show();
								return;
							}
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Pauses the UI thread for 500 ms before the dialog closes and
									// the success toast appears.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								progressDialog.dismiss();
								Toast.makeText(ActGroupManage.this, "已发送邀请", Toast.LENGTH_LONG).show();
							}
						});

					} catch (final HyphenateException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(ActGroupManage.this, "邀请成员失败" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When a finger lifts while in delete mode, message 3 leaves delete mode and the event is
		// consumed by returning true. Otherwise false lets the grid handle the touch as usual.
		boolean needCheck = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isDeleteMode) {
				handler.sendEmptyMessage(3);
				needCheck = true;
			}
			break;
		}
		return needCheck;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.group_manage_clearhestory_rl:
			new AlertDialog.Builder(this).setTitle("警告").setMessage("确定要清除聊天记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears only local messages of this group's conversation, if one
							// exists. RESULT_OK tells the caller the history changed.
							EMConversation conversation = EMClient.getInstance().chatManager()
									.getConversation(groupId);
							if (conversation != null) {
								conversation.clearAllMessages();
							}
							Toast.makeText(context, "聊天记录已经清除", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.group_manage_changename_ll:
			final EditText et =  new EditText(this);
			new AlertDialog.Builder(this)
					.setTitle("请输入")
					.setView(et)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An empty name is rejected with a toast. Otherwise the spinner stays
							// visible until message 6 or the failure path hides it.
							if(TextUtils.isEmpty(et.getText())){
								Toast.makeText(context, "群组名不能为空", Toast.LENGTH_SHORT).show();
							}else{
								progress.setVisibility(View.VISIBLE);
								changeGroupName(et.getText().toString());
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.group_manage_blacklist_ll:
			Intent intent = new Intent(this, ActBlackList.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.group_manage_blockmessage_btn:
			// The prompt depends on the current state. The owner is refused, and both a refusal
			// and a cancel reset the checkbox, because the tap has already toggled it.
			new AlertDialog.Builder(this).setTitle("警告").setMessage(isBlock ? "确定解除屏蔽吗？" : "确定屏蔽该群消息吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (isGroupOwner) {
								Toast.makeText(context, "群主不能屏蔽群消息", Toast.LENGTH_LONG).show();
								blockMessage.setChecked(isBlock);
							} else {
								if (isBlock) {
									progress.setVisibility(View.VISIBLE);
									unblockGroupMessage();
								} else {
									progress.setVisibility(View.VISIBLE);
									blockGroupMessage();
								}
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							blockMessage.setChecked(isBlock);
						}
					}).show();
			break;
		case R.id.group_manage_exit_btn:
			new AlertDialog.Builder(this).setTitle("警告").setMessage("确定退出群组吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progress.setVisibility(View.VISIBLE);
							exitGroup();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.group_manage_dismiss_btn:
			new AlertDialog.Builder(this).setTitle("警告").setMessage("确定解散群组吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							progress.setVisibility(View.VISIBLE);
							dismissGroup();
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 修改群名称
	 * 
	 * @param groupName
	 */
	private void changeGroupName(final String groupName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().changeGroupName(groupId, groupName);
					Message msg = new Message();
					msg.obj = groupName;
					msg.what = 6;
					handler.sendMessage(msg);
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 屏蔽群消息
	 */
	private void blockGroupMessage() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().blockGroupMessage(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "屏蔽群消息成功！", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
							// isBlock changes only after the server call succeeds, so the checkbox
							// always reflects the confirmed state.
							isBlock = true;
							blockMessage.setChecked(isBlock);
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 解除屏蔽群消息
	 */
	private void unblockGroupMessage() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "解除屏蔽成功！", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
							// Mirrors blockGroupMessage: the state flips to false only after the
							// server call succeeds.
							isBlock = false;
							blockMessage.setChecked(isBlock);
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 退出群
	 */
	private void exitGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().leaveGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "退出成功！", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
							// After leaving, the helper is told which group to drop under
							// "exitgroupid". Result 104 tells the caller the group is gone, and
							// then the screen closes.
							Bundle bundle = new Bundle();
							bundle.putString("exitgroupid", groupId);
							KeepNotifyCenterHelper.getInstance().notifyMessageExitGroup(bundle);
							setResult(104);
							finish();
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 解散群
	 */
	private void dismissGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().destroyGroup(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "群组已经解散", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
							// 通知主界面群组removed
							Bundle bundle = new Bundle();
							bundle.putString("exitgroupid", groupId);
							KeepNotifyCenterHelper.getInstance().notifyMessageExitGroup(bundle);
							// Uses the same result code 104 as leaving, so the caller handles
							// leaving and dismissing the same way.
							setResult(104);
							finish();
						}
					});
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
							progress.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Read, delivery and recall callbacks do nothing on this screen.
	 */
	@Override
	public void onMessageRead(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
	}

	@Override
	public void onMessageRecalled(List<EMMessage> messages) {
	}
}
