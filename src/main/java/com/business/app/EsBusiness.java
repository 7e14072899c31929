/*
 * Sets up the app process and keeps shared app state for the screens. On startup it restores the
 * notification flags and checks that it runs in the main process. Only then does it start the chat
 * SDK, open the greenDAO database and set up the image loader. It also registers the message,
 * contact and group listeners, logs in automatically when a stored auth bean exists, and loads
 * saved friends into static caches on a background thread. The listeners save FriendNote and
 * Notice rows, set the new-message flags persisted in "notify_modes", and tell the UI through
 * KeepNotifyCenterHelper. The static caches are shared by the loader thread, the executor and SDK
 * callbacks, and only the contracts list is guarded, by locking on itself.
 */
package com.business.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.business.constants.Constant;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.fragments.FgCard;
import com.business.greendao.DaoMaster;
import com.business.greendao.DaoSession;
import com.business.greendao.FriendNote;
import com.business.greendao.FriendNoteDao;
import com.business.greendao.Friends;
import com.business.greendao.FriendsDao;
import com.business.greendao.Notice;
import com.business.greendao.NoticeDao;
import com.business.model.Contract;
import com.business.utils.AppUtils;
import com.business.utils.HttpUtils;
import com.business.utils.InputUtil;
import com.business.utils.OutputUtil;
import com.business.utils.SendNotificationUtil;
import com.business.utils.UserManager;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;
import com.eguan.monitor.EguanMonitorAgent;
import com.ralvenex.business.R;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import de.greenrobot.dao.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 自定义Application
 */
public class EsBusiness extends Application {

    /**
     * Set in init() and returned by newInstance(); it stays null until onCreate has run.
     */
    private static EsBusiness easouInstance;
    public String eg_key = "YOUR_EGUAN_APP_KEY";//伊果监测key
    private DaoMaster daoMaster;
    /**
     * Created only by setupDatabase(). When init() returns early at the process-name check it
     * stays null, so getNoticeDao() and the listeners depend on running in the main process.
     */
    public static DaoSession daoSession;
    private SQLiteDatabase db;
    private UserManager userManager;

    public static boolean isEMLogin = true;//环信是否登陆

    public static boolean isWifi = false;//判断是否为wifi
    public static boolean isLoadSuccess = true;//好友数据是否加载成功

    /**
     * In-memory user created empty in init(). setJUser fills it and getJUser falls back to it.
     */
    private static JUser jUser;

    /**
     * Prefers the object stored in ".uInfo" by setJUser. Only when that read yields null does it
     * return the in-memory jUser, which is still an empty JUser if setJUser never ran in this
     * process.
     */
    public static JUser getJUser() {
        JUser juser = new InputUtil<JUser>().readObjectFromSdCard(".uInfo");
        if (juser == null) {
            juser = jUser;
        }
        return juser;
    }

    /**
     * Copies the named keys from map onto the static jUser, then writes it to ".uInfo" so later
     * getJUser calls, even after a restart, read it back. A key missing from map sets that field
     * to null. init() must have run first, because jUser is created there.
     */
    public static void setJUser(Map<String, String> map) {
        jUser.setCompany(map.get("company"));
        jUser.setOccupation(map.get("occupation"));
        jUser.setEmail(map.get("email"));
        jUser.setAddress(map.get("address"));
        jUser.setSchool(map.get("school"));
        jUser.setCity(map.get("city"));
        jUser.setIntegration(map.get("integration"));
        jUser.setMemberFlag(map.get("memberFlag"));
        jUser.setMemberLevel(map.get("memberLevel"));
        jUser.setPointExchange(map.get("pointExchange"));
        jUser.setPointStatus(map.get("pointStatus"));
        jUser.setPersonalConfident(map.get("personalConfident"));
        jUser.setCardHolderConfident(map.get("cardHolderConfident"));

        OutputUtil<JUser> outputUtil = new OutputUtil<>();
        outputUtil.writObjectIntoSDcard(".uInfo", jUser);
    }

    /**
     * Built in init() with the Application as context. onMessageReceived uses it to post chat
     * notifications.
     */
    public static SendNotificationUtil notification;
    /**
     * Contact list read and written by the initContact thread, the single-thread executor,
     * loadData retry threads and contact callbacks. Every access in this class holds a lock on the
     * list itself.
     */
    public static List<Contract> contracts;
    public static DisplayImageOptions options;
    /**
     * Read from UserManager in init(). The contact and group callbacks call getEsid() on it
     * without a null check, so they rely on a stored login.
     */
    public static AuthBean authBean;

    /**
     * activity的Bundle用于activity之间传递额外的参数
     */
    public static Map<String, Bundle> activityBundles;

    /**
     * Editor over the "notify_modes" preferences. editNewFriendsMessage and editNewGroupMessage
     * write the two flags through it under the same keys that init() reads.
     */
    public static SharedPreferences.Editor noteModeEditor;

    private List<Friends> persons;
    private Query<Friends> query;
    /**
     * saveAllNickName and saveAllSex map every friend row owned by the user, whatever its
     * IsFriends value, from name to nick or sex. saveFriendsNickName and saveSex hold only rows
     * with IsFriends = 1. All four are plain HashMaps filled from background threads.
     */
    public static Map<String, String> saveAllNickName;
    public static Map<String, String> saveAllSex;
    public static Map<String, String> saveFriendsNickName;
    public static Map<String, String> saveSex;

    /**
     * Loaded from "notify_modes" in init(). The contact listener sets it to true and saves it at
     * once.
     */
    public static boolean isNewFriendsMessage = false;//是否有好友消息通知
    public static boolean isNewGroupMessage = false;//是否有群组消息通知
    private SharedPreferences sharedPreferences;

    private Handler mHandler;
    private Toast mToast;
    public static boolean isLogin = false;
    public static boolean isConnected;//是否网络连接

    @Override
    public void onCreate() {
        // All setup happens in init() before super.onCreate().
        init();
        super.onCreate();
    }

    /**
     * The order matters here. The preferences and collections are set up before the process check,
     * so every process has them. The database must exist before the listeners and initContact use
     * daoSession.
     */
    private void init() {
        jUser = new JUser();
        easouInstance = this;
        mHandler = new Handler();
        userManager = new UserManager();

        notification = new SendNotificationUtil(easouInstance);
        contracts = new ArrayList<Contract>();
        activityList = new ArrayList<Activity>();
        saveSex = new HashMap<>();
        saveFriendsNickName = new HashMap<>();
        saveAllSex = new HashMap<>();
        saveAllNickName = new HashMap<>();

        sharedPreferences = getSharedPreferences("notify_modes", Context.MODE_PRIVATE);
        noteModeEditor = sharedPreferences.edit();
        // The current field value is the default, so a first run reads false for both flags.
        isNewFriendsMessage = sharedPreferences.getBoolean("isNewFriendsMessage", isNewFriendsMessage);
        isNewGroupMessage = sharedPreferences.getBoolean("isNewGroupMessage", isNewGroupMessage);

        Logger.setLog(false);
        //初始化环信
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);// 默认添加好友时，是不需要验证的，改成需要验证
        // 默认添加群组时，是自动同意的，改成不同意（接受邀请后，再自动加入群）
        options.setAutoAcceptGroupInvitation(false);

        //获取当前进程 id
        int pid = android.os.Process.myPid();
        //获取当前进程名
        String processAppName = getAppName(pid);

        //如果app启用了远程的service，此application:onCreate会被调用2次
        //为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        //默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process name就立即返回

        if (processAppName == null || !processAppName
                .equalsIgnoreCase(easouInstance.getPackageName())) {
            // Returns before the SDK, database, image loader, listeners, auto login and contact
            // loading are set up. In that process daoSession, options and authBean stay null.
            return;
        }
        //初始化
        EMClient.getInstance().init(easouInstance, options);
        //在做打包混淆时，关闭debug模式，避免消耗不必要的资源
        EMClient.getInstance().setDebugMode(true);
        // Opened before the listeners are registered, because their callbacks insert into it.
        setupDatabase();
        setImageLoader();
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        EMClient.getInstance().contactManager().setContactListener(contactListener);
        addGroupListener();

        // Auto login runs only when a stored auth bean exists. initContact also loads nothing when
        // authBean or its esid is null.
        authBean = UserManager.getAuthBean(this);
        if (authBean != null) {
            userManager.autoLogin(authBean.getEsid());
        }

        initContact();

        //伊果监测
        EguanMonitorAgent.getInstance().initEguan(easouInstance, eg_key, "百度渠道");
        UserManager.sendLoadingInfoToService(easouInstance);
    }

    /**
     * 根据PID获取当前的进程名字
     *
     * @param pID 进程id
     * @return 进程名，未找到时为null
     */
    private String getAppName(int pID) {
        // Walks the running process list until it finds an entry with pID and returns that process
        // name. If no entry matches it returns null, which init() treats as a process other than
        // the main one.
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Stack of live activities. addActivity appends, remove() drops the most recent entry, and
     * finishActivitys finishes all of them and empties the list.
     */
    private ArrayList<Activity> activityList;

    private void setImageLoader() {
        // Decoded images are capped at 480x800 in memory. The memory cache holds weak references
        // up to 2 MB. Five download threads run at NORM_PRIORITY - 2, which is priority 3. LIFO
        // order loads the newest request first. The connect timeout is 5 s and the read timeout 30
        // s.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)// 内存缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))// 超时时间
                .build();
        ImageLoader.getInstance().init(config);
        // Display defaults read through the static options field. Images skip the memory cache but
        // are cached on disk. RGB_565 uses 2 bytes per pixel, so a 480x800 bitmap takes about 750
        // KB. Images fade in over 200 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.noicon)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.noicon) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true)// 是否在加载前重置view
                .displayer(new FadeInBitmapDisplayer(200))// 图片显示效果
                .build();
    }

    /**
     * The foreground check runs on the calling thread, before posting. The posted runnable runs on
     * the looper of the Handler made in init(), which is the main thread. One Toast is reused: it
     * is cancelled and given the new text.
     */
    public void showToast(int resId) {
        if (AppUtils.isAppOnForeground(this)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(EsBusiness.this, resId, Toast.LENGTH_SHORT);
                    } else {
                        mToast.cancel();
                        mToast.setText(resId);
                    }
                    mToast.show();
                }
            });
        }
    }

    /**
     * Unlike the resource version, this checks the foreground state inside the posted runnable. It
     * also builds a new Toast each time after cancelling the old one, instead of changing its
     * text.
     */
    public void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //判断app是否在前台
                if (AppUtils.isAppOnForeground(getApplicationContext())) {
                    if (mToast == null) {
                        mToast = Toast.makeText(EsBusiness.this, msg, Toast.LENGTH_SHORT);
                    } else {
                        //解决多次toast提示延后问题
                        mToast.cancel();
                        mToast = Toast.makeText(EsBusiness.this, msg, Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                }
            }
        });
    }

    /**
     * 是否显示日志
     *
     * @return 默认true
     */
    public static boolean getLogcat() {
        // Starts as true and keeps it only when an exception is thrown, for example a
        // NullPointerException when the manifest has no meta-data at all. If meta-data exists but
        // has no "Console_LogCat" key, getBoolean returns false.
        boolean isLog = true;
        ApplicationInfo appInfo;
        try {
            appInfo = EsBusiness.newInstance().getPackageManager().getApplicationInfo(EsBusiness.newInstance().getPackageName(),
                    PackageManager.GET_META_DATA);
            isLog = appInfo.metaData.getBoolean("Console_LogCat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLog;
    }

    /**
     * 返回自身对象
     *
     * @return
     */
    public static EsBusiness newInstance() {
        // Returns easouInstance as it is, so the result is null before onCreate.
        if (easouInstance != null) {
            return easouInstance;
        }
        return null;
    }

    /**
     * 添加存活的activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 删除存活的activity
     */
    public void remove() {
        // Pops the most recently added activity. An empty list is left unchanged.
        if (activityList.size() > 0) {
            activityList.remove(activityList.size() - 1);
        }
    }

    /**
     * 删除存活的activity
     */
    public void remove(int posi) {
        // Drops the most recent entry, exactly as remove() does.
        if (activityList.size() > 0) {
            activityList.remove(activityList.size() - 1);
        }
    }

    /**
     * 关闭存活的activity
     */
    public void finishActivitys() {
        // Finishes only the activities that are not already finishing, then clears the list so
        // later addActivity calls start from empty.
        for (int i = 0; i < activityList.size(); i++) {
            if (!activityList.get(i).isFinishing()) {
                activityList.get(i).finish();
            }
        }
        activityList.clear();
    }


    /**
     * Opens or creates the "notes-db" SQLite file through greenDAO's DevOpenHelper. It keeps the
     * writable database and a single session shared by the whole app.
     */
    private void setupDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "notes-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

    }

    /**
     * Runs two queries on a new thread. The first takes every friend row owned by the current esid
     * and fills the saveAll maps. The second takes rows with IsFriends = 1 and fills contracts and
     * the friends-only maps.
     */
    private void initContact() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (authBean != null && authBean.getEsid() != null) {
                    query = daoSession.getFriendsDao().queryBuilder().where(FriendsDao.Properties.Own.eq(authBean.getEsid())).build();
                    persons = query.list();
                    //保存自己添加及被动添加的好友昵称
                    if (persons != null) {
                        for (Friends f : persons) {
                            saveAllNickName.put(f.getName(), f.getNick());
                            saveAllSex.put(f.getName(), f.getSex());
                        }
                        //只保存自己添加的好友昵称
                        query = daoSession.getFriendsDao().queryBuilder().where(FriendsDao.Properties.Own.eq(authBean.getEsid()),
                                FriendsDao.Properties.IsFriends.eq(1)).build();
                        persons = query.list();
                        for (Friends f : persons) {
                            Contract contract = new Contract();
                            contract.setId(f.getName());
                            contract.setNickName(f.getNick());
                            // The stored sex must be numeric text. Integer.parseInt throws on null
                            // or other text, which ends this thread before the remaining friends
                            // are added.
                            contract.setSex(Integer.parseInt(f.getSex()));
                            synchronized (contracts) {
                                contracts.add(contract);
                            }
                            saveFriendsNickName.put(f.getName(), f.getNick());
                            saveSex.put(f.getName(), f.getSex());
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 编辑新好友消息
     */
    public static void editNewFriendsMessage() {
        // commit() writes synchronously and runs on whichever thread raised the flag.
        noteModeEditor.putBoolean("isNewFriendsMessage", isNewFriendsMessage);
        noteModeEditor.commit();
    }


    /**
     * One worker thread, so the duplicate check and loadData for added or accepted contacts run
     * one job at a time, in order of arrival.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * 根据easouid查询数据
     */
    private void loadData(final String username) {
        // Requests findUser.e for this esId. When resultCode is "1", it builds a Contract and a
        // Friends row with IsFriends = 1, owned by the current esid. It saves the row with
        // insertOrReplace, updates all four maps, appends the contract and tells the UI the
        // nickname is loaded. Any other code, parse error or network error goes to the catch
        // below.
        try {
            String urlTemp = Constant.getServerUrl() + "user/findUser.e?esId=" + username;
            String result = HttpUtils.req(urlTemp, null, null, "GET");
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            Logger.d("返回码：" + resultCode);
            if (resultCode.equals("1")) {
                Contract contract = new Contract();
                Friends friends = new Friends();
                JSONObject data = jsonObject.getJSONObject("data");
                String nickName = data.getString("nickName");
                // optInt returns 0 when "sex" is missing, and the value is stored as the string
                // "0".
                int sex = data.optInt("sex");
                contract.setId(username);
                contract.setNickName(nickName);
                contract.setSex(sex);

                friends.setName(username);
                friends.setNick(nickName);
                friends.setSex(sex + "");
                friends.setOwn(authBean.getEsid());
                friends.setIsFriends(1);
                daoSession.getFriendsDao().insertOrReplace(friends);

                saveFriendsNickName.put(username, nickName);
                saveSex.put(username, sex + "");
                saveAllNickName.put(username, nickName);
                saveAllSex.put(username, sex + "");

                synchronized (contracts) {
                    contracts.add(contract);
                }
                //初始化界面上的昵称
                KeepNotifyCenterHelper.getInstance().notifyDateLoadSuccess();
            } else {
                // retried from the catch below on a thread of its own, as a failed request is
                throw new IOException("findUser.e: " + resultCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Each failure starts a new thread that waits 500 ms and calls loadData again. A
            // lookup that keeps failing is therefore retried about twice a second, outside the
            // single-thread executor.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    loadData(username);
                }
            }).start();
        }

    }

    /**
     * 监听消息
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> msgs) {
            // Only the last message of the batch is looked at. If its sender is a key in the
            // "setNoDisturbMembers" preferences, no notification is sent. Otherwise the body is
            // sent as a single-chat notification of type 1.
            SharedPreferences sp = getSharedPreferences("setNoDisturbMembers", MODE_PRIVATE);
            String id = sp.getString(msgs.get(msgs.size() - 1).getFrom(), null);
            if (id == null) {
                notification.send(msgs.get(msgs.size() - 1).getFrom(), msgs.get(msgs.size() - 1).getBody().toString(), 1);//1单聊
            }

        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            Log.d("222", "收到透传消息！");
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

    };

    /**
     * 保存未读消息，notice
     */
    public static NoticeDao getNoticeDao() {
        // Static accessor. It needs daoSession, which exists only after setupDatabase ran in the
        // main process.
        return daoSession.getNoticeDao();
    }

    private FriendNoteDao getFriendNoticeDao() {
        return daoSession.getFriendNoteDao();
    }

    EMContactListener contactListener = new EMContactListener() {
        @Override
        public void onContactAdded(final String username) {
            // Skips the server lookup when a contract with this id already exists. The check and
            // loadData run on the executor, off the SDK callback thread.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (contracts) {
                        for (Contract con : contracts) {
                            if (con.getId().equals(username)) {
                                return;
                            }
                        }
                    }
                    loadData(username);
                }
            });
            // Sent at once, before loadData on the executor has finished.
            KeepNotifyCenterHelper.getInstance().notifyFriendAccept();
        }

        @Override
        public void onContactDeleted(String username) {
            // A type-1 note records the removal. The server is told "delete", the note is saved,
            // the friends flag is raised and the UI is notified. Then only the first contract with
            // this id is removed. The four nickname and sex maps keep their entries.
            FriendNote note = new FriendNote(null, username, null, "解除了与" + username + "的好友关系", 1, authBean.getEsid());
            UserManager.reqRelationshipToService(authBean.getEsid(), note.getFriendid(), "delete");
            //保存消息到消息中心
            getFriendNoticeDao().insert(note);
            //好友消息通知
            isNewFriendsMessage = true;
            editNewFriendsMessage();

            KeepNotifyCenterHelper.getInstance().notifyFriendNotice();
            //从本地联系人列表中删除
            synchronized (contracts) {
                for (int i = 0; i < contracts.size(); i++) {
                    if (contracts.get(i).getId().equals(username)) {
                        contracts.remove(i);
                        break;
                    }
                }
            }
            //在通讯录通知界面刷新数据
            KeepNotifyCenterHelper.getInstance().notifyFriendManagerSuccess();
        }

        @Override
        public void onContactInvited(String username, String reason) {
            // Raw WHERE clause that binds username to FRIENDID. A request note of type 0 is added
            // only when none exists yet for this user, so a repeated invitation leaves a single
            // entry.
            String sql = "WHERE FRIENDID=? AND TYPE=0";
            List<FriendNote> notes = getFriendNoticeDao().queryRaw(sql, username);
            if (notes.size() <= 0) {
                FriendNote note = new FriendNote(null, username, null, username + "请求加你为好友", 0, authBean.getEsid());
                //保存消息到消息中心
                getFriendNoticeDao().insert(note);
                //好友消息通知
                isNewFriendsMessage = true;
                editNewFriendsMessage();
                KeepNotifyCenterHelper.getInstance().notifyFriendNotice();
            }
        }

        @Override
        public void onFriendRequestDeclined(String username) {
            // Records the declined request as a type-1 note and raises the friends flag. The
            // contacts list is not changed.
            FriendNote note = new FriendNote(null, username, null, username + "拒绝了你的好友请求", 1, authBean.getEsid());
            getFriendNoticeDao().insert(note);
            //好友消息通知
            isNewFriendsMessage = true;
            editNewFriendsMessage();
            KeepNotifyCenterHelper.getInstance().notifyFriendNotice();
        }

        @Override
        public void onFriendRequestAccepted(final String username) {
            // Saves the note, tells the server "add" and raises the flag. The contact is then
            // loaded through the same duplicate-checked executor path as onContactAdded.
            FriendNote note = new FriendNote(null, username, null, username + "同意了你的好友请求", 1, authBean.getEsid());
            //保存到消息中心
            getFriendNoticeDao().insert(note);
            //好友请求被同意，更新关系表
            UserManager.reqRelationshipToService(authBean.getEsid(), note.getFriendid(), "add");
            //好友消息通知
            isNewFriendsMessage = true;
            editNewFriendsMessage();
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (contracts) {
                        for (Contract con : contracts) {
                            if (con.getId().equals(username)) {
                                return;
                            }
                        }
                    }
                    loadData(username);
                }
            });

            KeepNotifyCenterHelper.getInstance().notifyFriendAccept();
        }
    };

    /**
     * Saves isNewGroupMessage under the key init() reads back, using a synchronous commit.
     */
    public static void editNewGroupMessage() {
        noteModeEditor.putBoolean("isNewGroupMessage", isNewGroupMessage);
        noteModeEditor.commit();
    }

    /**
     * 群通知监听
     */
    private void addGroupListener() {
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, final String inviter, String reason) {
                Logger.d("收到群邀请消息" + groupId + "群组名" + groupName + "邀请人" + inviter);
                String sql = "WHERE GROUPID=? AND GROUPNAME=? AND TYPE=0";
                // Binds groupId to GROUPID and inviter to GROUPNAME, and adds a notice only when
                // no type-0 row matches. The inviter's cached nickname is used in the notice and
                // bundle, or the raw inviter id when saveAllNickName has no entry.
                List<Notice> notices = getNoticeDao().queryRaw(sql, groupId, inviter);
                if (notices.size() <= 0) {
                    String nName = saveAllNickName.get(inviter);
                    nName = nName == null ? inviter : nName;
                    Notice notice = new Notice(null, groupId, nName, nName + "邀请您加入群", inviter, 0, authBean.getEsid());
                    getNoticeDao().insert(notice);
                    Logger.d(groupName);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupid", groupId);
                    bundle.putString("groupName", groupName);
                    bundle.putString("inviter", nName);
                    bundle.putString("reason", nName + "邀请您加入群");
                    isNewGroupMessage = true;
                    editNewGroupMessage();
                    KeepNotifyCenterHelper.getInstance().notifyMessageGroupInvited(bundle);
                }
            }

            @Override
            public void onInvitationAccepted(final String groupId, final String invitee, final String reason) {//群邀请被接受
                // In the shown inserts, type 0 marks an invitation, -1 a request to join, and 1 an
                // informational notice.
                Notice notice = new Notice(null, groupId, invitee, invitee + "同意加入您的群组", null, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("inviter", invitee);
                bundle.putString("reason", reason);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageInvitedAccepted(bundle);
            }

            @Override
            public void onInvitationDeclined(String groupId, final String invitee, String reason) {//群邀请被拒绝
                Notice notice = new Notice(null, groupId, invitee, invitee + "拒绝加入您的群组", null, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("invitee", invitee);
                bundle.putString("reason", reason);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageInvitedRefused(bundle);
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {//当前用户被管理员移除出群
                Notice notice = new Notice(null, groupId, groupName, "您被移除群组" + groupName, null, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Logger.d("被移除群组");
                isNewGroupMessage = true;
                editNewGroupMessage();
                // showToast posts to the main thread and shows the message only while the app is
                // in the foreground.
                showToast("您已被踢出群");
                KeepNotifyCenterHelper.getInstance().notifyRemovedFromGroup();
            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {//群组解散，通知群组所有成员
                Notice notice = new Notice(null, groupId, groupName, "群组" + groupName + "已经被解散", null, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("groupName", groupName);
                isNewGroupMessage = true;
                editNewGroupMessage();
                showToast("群组" + groupName + "已经被解散");
                KeepNotifyCenterHelper.getInstance().notifyMessageGroupDestory(bundle);
            }

            @Override
            public void onRequestToJoinReceived(String groupId, String groupName, String applyer, String reason) {//收到加群申请
                // Stored with type -1 and the applicant in the inviter column, kept apart from
                // invitations and informational notices.
                Notice notice = new Notice(null, groupId, groupName, applyer + "申请加入：" + groupName, applyer, -1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("groupName", groupName);
                bundle.putString("applyer", applyer);
                bundle.putString("reason", reason);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageGroupApplication(bundle);
            }

            @Override
            public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {//加群申请被同意
                Notice notice = new Notice(null, groupId, groupName, accepter + "同意您加入：" + groupName, accepter, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("groupName", groupName);
                bundle.putString("accepter", accepter);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageApplicationAccepted(bundle);
            }

            @Override
            public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {//加群申请被拒绝
                // The decliner's reason is stored as the notice text, and the decliner is passed
                // only in the bundle.
                Notice notice = new Notice(null, groupId, groupName, reason, null, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                Bundle bundle = new Bundle();
                bundle.putString("groupid", groupId);
                bundle.putString("groupName", groupName);
                bundle.putString("decliner", decliner);
                bundle.putString("reason", reason);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageApplicationRefused(bundle);
            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String reason) {
                // The group is already joined here, so this is saved as an informational type-1
                // notice. The UI is notified through the overload that takes no bundle.
                Notice notice = new Notice(null, groupId, inviter, inviter + "邀请你加入了群", inviter, 1, authBean.getEsid());
                getNoticeDao().insert(notice);
                isNewGroupMessage = true;
                editNewGroupMessage();
                KeepNotifyCenterHelper.getInstance().notifyMessageGroupInvited();
            }

            // This and the remaining group callbacks do nothing.
            @Override
            public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

            }

            @Override
            public void onMuteListRemoved(String groupId, List<String> mutes) {

            }

            @Override
            public void onAdminAdded(String groupId, String administrator) {

            }

            @Override
            public void onAdminRemoved(String groupId, String administrator) {

            }

            @Override
            public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

            }

            @Override
            public void onMemberJoined(String groupId, String member) {

            }

            @Override
            public void onMemberExited(String groupId, String member) {

            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {

            }

            @Override
            public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

            }

            @Override
            public void onSharedFileDeleted(String groupId, String fileId) {

            }
        });
    }

    /**
     * Holder for a handler supplied by FgCard. This class only stores it and returns it.
     */
    private FgCard.MyHandler handler = null;

    public void setHandler(FgCard.MyHandler handler) {
        this.handler = handler;
    }

    public FgCard.MyHandler getHandler() {
        return handler;
    }

    /**
     * Reads the "QN_CHANNEL" manifest meta-data. The fixed fallback string is used only when an
     * exception is thrown, for example when the manifest has no meta-data. If meta-data exists but
     * lacks this key, getString returns null.
     */
    public static String getQnValue() {
        String qnValue;
        try {
            qnValue = newInstance().getPackageManager().getApplicationInfo(newInstance().getPackageName(), PackageManager.GET_META_DATA).
                    metaData.getString("QN_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
            qnValue = "ysap2617_12206_001";
        }
        return qnValue;
    }

}
