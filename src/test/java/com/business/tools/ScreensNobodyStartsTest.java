/*
 * Starts screens and utility calls that nothing in the app reaches, giving them the extras and
 * device state their code reads. The image viewer gets a PNG written to external storage plus a
 * drawable, the letter list is read at its first and last rows, and the phone-cleaner utilities
 * run against packages installed in Robolectric's package manager, process lists set directly on
 * ProcessUtils and cache files written to disk. install, process and write build that device
 * state, and tap sends a down/up pair and then lets the main looper run.
 */
package com.business.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.business.AppRun;
import com.business.activity.ActTest;
import com.business.activity.BigImgActivity;
import com.business.adapter.ProcessGridAdapter;
import com.business.constants.Constant;
import com.business.model.ApplicationCacheInfo;
import com.business.model.ProcessInfo;
import com.business.utils.AppCacheUtils;
import com.business.utils.OtherAppCacheUtils;
import com.business.utils.ProcessUtils;
import com.ralvenex.business.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J43-J45: screens and calls nothing in the app starts, started as their code allows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNobodyStartsTest {

    @After
    public void closeScreens() {
        AppRun.closeAll();
    }

    /** J43: pages through the images from the extras, opened at "position"; a tap shows and hides the title bar. */
    @Test
    public void bigImgPagesImagesAndTapTogglesTitleBar() throws Exception {
        // The main screen is launched first so the application is set up before a screen is
        // started on its own.
        AppRun.launch();
        File png = new File(Environment.getExternalStorageDirectory(), "big.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> imgs = new ArrayList<String>(Arrays.asList("file://" + png.getAbsolutePath(),
                "drawable://" + R.drawable.act_chat_connect_failed));
        // "bigImgWebsite" carries the list and "position" 1 opens on the second image, so the
        // pager has 2 pages and starts at index 1.
        Activity big = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BigImgActivity.class)
                .putStringArrayListExtra("bigImgWebsite", imgs).putExtra("position", 1));
        final ViewPager pager = (ViewPager) big.findViewById(R.id.show_big_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Images load asynchronously; the test waits until both pages exist and each holds a
        // BitmapDrawable.
        AppRun.waitFor("both images loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getChildCount() == 2
                        && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                        && ((android.widget.ImageView) pager.getChildAt(1)).getDrawable() instanceof BitmapDrawable;
            }
        });
        View bar = big.findViewById(R.id.main_tab_bar);
        // The title bar starts hidden, and each tap toggles it whichever page is tapped.
        assertEquals(View.GONE, bar.getVisibility());
        tap(pager.getChildAt(0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(pager.getChildAt(1));
        assertEquals(View.GONE, bar.getVisibility());
        AppRun.click(big, R.id.tab_bar_back);
        assertTrue(big.isFinishing());
    }

    /**
     * Down and up 40 ms apart at (5,5) make a tap; a second of looper time lets any handler posted
     * with a delay run.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** J44: the RecyclerView shows the letters through MyAdapter, one row each. */
    @Test
    public void actTestListsLettersInRecyclerView() {
        AppRun.launch();
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ActTest.class));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_one);
        // 57 rows: position 0 shows "A" and position 56 shows "y".
        assertEquals(57, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.R_id_item_tv)).getText().toString());
        // Scrolling and idling lays out the end of the list, so the last attached child is the row
        // for position 56.
        list.scrollToPosition(56);
        AppRun.idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("y", ((TextView) last.findViewById(R.id.R_id_item_tv)).getText().toString());
    }

    /** J45: free memory, clearing other apps' processes, the process grid, and the app's own caches measured and cleared. */
    @Test
    public void phoneCleanerCallsWorkOnDeviceState() throws Exception {
        AppRun.launch();
        Context app = RuntimeEnvironment.getApplication();
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        install("com.w14.other", 10601, 0);
        install("com.w14.sys", 10602, ApplicationInfo.FLAG_SYSTEM);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 * 1024 * 1024 bytes free is expected as "3.00MB", so the text divides by 1024 twice
        // and keeps two decimals.
        memory.availMem = 3L * 1024 * 1024;
        am.setMemoryInfo(memory);
        ProcessUtils processes = ProcessUtils.getInstance(app);
        assertEquals("3.00MB", processes.getUsableMemory());
        // The own app and system apps are spared: the last package killed is the other app's.
        processes.setInfos(Arrays.asList(process("com.w14.other", 10601), process("com.w14.sys", 10602),
                process(app.getPackageName(), app.getApplicationInfo().uid)));
        // The other app comes first in the list and the shadow keeps only the last package killed,
        // so "com.w14.other" is left only if the system app and the own app were passed over after
        // it.
        processes.killAllPro(app);
        assertEquals("com.w14.other", am.getBackgroundPackage());

        ProcessInfo info = new ProcessInfo(42, "com.w14.other", 10601);
        info.setAppName("Other");
        info.setpSize("1.00MB");
        info.setpIcon(new ColorDrawable(0xff3366cc));
        // With a null convertView the adapter makes a new cell, whose name and size labels must
        // show the ProcessInfo values.
        View cell = new ProcessGridAdapter(app, Arrays.asList(info)).getView(0, null, new GridView(app));
        assertEquals("Other", ((TextView) cell.findViewById(R.id.process_grid_item_name)).getText().toString());
        assertEquals("1.00MB", ((TextView) cell.findViewById(R.id.process_grid_item_size)).getText().toString());

        // Each cache folder counts once: 2000 + 1000 + 96 bytes.
        File cached = write(app.getCacheDir(), 2000);
        File sdCached = write(new File(Constant.SdcardPath.CACHE_SAVEPATH), 1000);
        File download = write(new File(Constant.SdcardPath.DOWNLOAD_TMP_SAVEPATH), 96);
        // 2000 + 1000 + 96 = 3096 bytes, and 3096 / 1024 = 3.023, shown as "3.02KB"; clearing must
        // then give the zero-size text and delete all three files.
        assertEquals("3.02KB", AppCacheUtils.getAppAllCache(app));
        AppCacheUtils.clearAllCacheMaster(app);
        assertEquals("0字节", AppCacheUtils.getAppAllCache(app));
        assertFalse(cached.exists() || sdCached.exists() || download.exists());
    }

    /** J45 branches: which processes are listed and stopped, and which apps the other-app scan visits. */
    @Test
    public void cleanerSkipsSystemAndOwnAppAndStopsPackageOfNamedProcess() throws Exception {
        AppRun.launch();
        Context app = RuntimeEnvironment.getApplication();
        ShadowActivityManager am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        install("com.w14.shop", 10611, 0);
        install("com.w14.core", 10612, ApplicationInfo.FLAG_SYSTEM);
        ProcessUtils processes = ProcessUtils.getInstance(app);
        // The own app, a system app and a process named other than its package (shop:push) are not listed.
        processes.setInfos(Arrays.asList(process(app.getPackageName(), app.getApplicationInfo().uid),
                process("com.w14.core", 10612), process("com.w14.shop:push", 10611)));
        // None of the three is listed: the own app, the system app, and shop:push, whose process
        // name differs from its package.
        assertTrue(processes.getRunningAppProInfos(app).isEmpty());
        // Killing shop:push stops its package com.w14.shop.
        processes.killPro("com.w14.shop:push", app);
        // The shadow must report the package part, com.w14.shop, as force-stopped.
        assertTrue(am.isPackageForceStopped("com.w14.shop"));

        final List<String> seen = new ArrayList<String>();
        final List<List<ApplicationCacheInfo>> done = new ArrayList<List<ApplicationCacheInfo>>();
        OtherAppCacheUtils others = new OtherAppCacheUtils(app);
        others.setOnQueryPkgListener(new OtherAppCacheUtils.OnQueryPkgListener() {
            @Override
            public void getAllPkg(List<ApplicationCacheInfo> cacheInfoList) {
                done.add(cacheInfoList);
            }

            @Override
            public void getPkg(String pkgName) {
                seen.add(pkgName);
            }
        });
        // The scan reports each visited package through getPkg and the whole list once through
        // getAllPkg, so the test waits for getAllPkg before checking which packages were seen.
        others.getAllPkgInfo();
        AppRun.waitFor("other-app scan", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });
        // The installed non-system app is visited, while the system one is not.
        assertTrue(seen.contains("com.w14.shop"));
        assertFalse(seen.contains("com.w14.core"));
    }

    /**
     * Registers a package with the given uid and flags in Robolectric's package manager;
     * FLAG_SYSTEM makes it count as a system app.
     */
    private static void install(String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The pid is uid % 1000, so 10601 gives 601, and the package list is the name before any ":",
     * so "com.w14.shop:push" belongs to "com.w14.shop"; uid is set afterwards because the
     * constructor does not take it.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int uid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, uid % 1000,
                new String[]{name.split(":")[0]});
        info.uid = uid;
        return info;
    }

    /**
     * Creates the folder if needed and writes a zero-filled file named junk plus the size, exactly
     * that many bytes long, so cache totals add up to known numbers.
     */
    private static File write(File dir, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "junk" + bytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }
}
