/*
 * Test helpers that drive the app under Robolectric as a user would. They launch from the
 * manifest's launcher intent, follow the intents each screen starts, type, click, and wait while
 * the app's own threads work. Each screen made by start() is kept in STARTED so closeAll() can
 * destroy it after a test and drain any app threads still running. waitFor is the shared loop: it
 * runs the main looper and polls a condition every 20 ms, failing after 15 s. Other helpers play
 * device parts Robolectric lacks, such as a media store.
 */
package com.business;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.business.activity.ActMain;
import com.business.activity.UserLoginActivity;
import com.business.app.EsBusiness;
import com.easou.sso.sdk.RegisterAPI;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.EucApiResult;
import com.easou.sso.sdk.service.RequestInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Drives the app as a user does: from the launcher activity, through its screens, waiting for its threads. */
public final class AppRun {

    /**
     * Shared counter, so that two names or numbers made within the same clock reading still
     * differ.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private AppRun() {
    }

    /** A name nobody has used in this run: the stand-ins keep their accounts for the whole run. */
    public static String uniqueName(String prefix) {
        // Example: prefix me, a nanoTime remainder of 12345 and counter value 7 give me123457.
        return prefix + (System.nanoTime() % 100000) + COUNTER.incrementAndGet();
    }

    /** An 11-digit mobile number nobody has used in this run. */
    public static String uniquePhone() {
        // Microseconds plus the counter are reduced modulo 10^8 and zero-padded to eight digits
        // after 139. For example, a remainder of 42 gives 13900000042.
        return String.format("139%08d", (System.nanoTime() / 1000 + COUNTER.incrementAndGet()) % 100000000L);
    }

    /** Waits for the n-th (from 1) SMS code the sign-in stand-in logged (tag "SMS") for this mobile and returns it. */
    public static String smsCode(final String mobile, final int n) {
        final java.util.List<String> codes = new java.util.ArrayList<String>();
        waitFor("SMS " + n + " to " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on every poll because the whole SMS log is scanned again each time.
                codes.clear();
                for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SMS")) {
                    int at = item.msg.indexOf("验证码是");
                    // An entry counts when it starts with the mobile number and a full-width colon
                    // and the marker comes after its start. The six characters after the
                    // four-character marker are the code, so a message ending 验证码是123456 yields
                    // 123456.
                    if (item.msg.startsWith(mobile + "：") && at > 0) {
                        codes.add(item.msg.substring(at + 4, at + 10));
                    }
                }
                return codes.size() >= n;
            }
        });
        // n counts from 1 in log order, so asking for the second code sent to a number reads index
        // 1.
        return codes.get(n - 1);
    }

    /** Starts the launcher activity of the manifest, waits out the splash and returns the screen it opens. */
    public static ActMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // Advances the main looper's clock six seconds so the splash screen's delayed work runs
        // and it starts its next screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return (ActMain) next(splash);
    }

    /** Starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            // The activity class is resolved by reflection from the intent's component, so any
            // activity intent can be built. An unknown class becomes a test failure.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            // Recorded before anything else can fail, so closeAll can tear the screen down even
            // when the test breaks later.
            STARTED.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screens start() made, for closeAll(). */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> STARTED =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();

    /**
     * Destroys the screens start() made, newest first, as leaving them does, and waits for the app's threads. For
     * @After: the app's event observers are static, so screens a test leaves alive would act on the next tests' events.
     */
    public static void closeAll() {
        // Newest first follows the back stack, so each screen is destroyed before the screen that
        // opened it.
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that cannot close (already gone) is left as it is
            }
        }
        STARTED.clear();
        // what the app's own threads still do would land in the next test (its files, its events)
        long end = System.currentTimeMillis() + 10000;
        // Waits at most ten seconds, running the main looper between checks so app threads waiting
        // on it can finish. An interrupt ends the wait early.
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean appThreadRunning() {
        // A thread counts as the app's while any frame on its stack belongs to a class under
        // com.business. That prefix also matches this helper class, so the calling thread is
        // skipped.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.business.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Starts the screen that the given one asked for last. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails with the screen's name when that screen started nothing.
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /** Hands a screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to, int requestCode) {
        // Robolectric matches the pending request through from's launching intent, which next()
        // took from the intents that to started.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    /** A call to the server replacement, as another device or user makes it; answers its JSON. */
    public static String server(String call) throws java.io.IOException {
        // Uses the same base URL the app reads, so a call here reaches the server the app talks
        // to.
        return com.business.utils.HttpUtils.req(com.business.constants.Constant.getServerUrl() + call, null, null, "GET");
    }

    /** The network to the app's server fails from now on in this test: its SERVER_URL setting names a closed port. */
    public static void serverDown() {
        Application app = RuntimeEnvironment.getApplication();
        // Rewrites SERVER_URL in the manifest metadata kept by Robolectric's package manager.
        // Later reads of that setting get a loopback address on port 1, where connections fail.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SERVER_URL", "http://127.0.0.1:1/ttsecret/");
    }

    /** Waits until the dialog shown last has closed. */
    public static void waitDialogClosed() {
        waitFor("the dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the dialog Robolectric recorded last. If no dialog was ever shown, this
                // throws and waitFor reports it as an AssertionError.
                return !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Runs what the main thread has due. */
    public static void idle() {
        // Runs only the tasks already due; tasks posted with a delay wait until the clock is
        // advanced.
        ShadowLooper.idleMainLooper();
    }

    /** Brings a screen back to the front (paused, then resumed), as when the screen above it closes. */
    public static void resume(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Going through pause and then resume makes any refresh the screen does in onResume run
        // again.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /**
     * Readies the device for a screen that opens the camera: storage mounted, and a media store, which Android
     * has scan the camera's output file (for an app of this target SDK) and hands the camera the Uri it gives.
     */
    public static void cameraReady() {
        // Mounted storage lets the screen create its output file. The provider is registered under
        // the media store authority, so calls to the media store reach MediaStoreScanner.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreScanner.class, android.provider.MediaStore.AUTHORITY);
    }

    /** The camera app's part for a screen that asked it for a photo (after cameraReady): writes a picture, returns OK. */
    public static void takePicture(Activity screen) throws java.io.IOException {
        // Fails unless the screen started an image capture that writes to the Uri that
        // MediaStoreScanner handed out.
        Intent capture = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(MediaStoreScanner.URI, capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The file is set only by a call to the provider, so the screen must have run its scan
        // before this line.
        java.io.FileOutputStream picture = new java.io.FileOutputStream(MediaStoreScanner.file); // that Uri's file
        picture.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        picture.close();
        // Returns RESULT_OK with no data, since the picture is already at the EXTRA_OUTPUT
        // location.
        Shadows.shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /** The media store's scan of a file (Robolectric has no media store): the file gets a content Uri. */
    public static class MediaStoreScanner extends DeviceProvider {
        /**
         * One fixed Uri for every scanned file; a second scan replaces file but keeps this Uri.
         */
        static final android.net.Uri URI = android.net.Uri.parse("content://media/external/images/media/1");
        static java.io.File file;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Every method name gets the same answer: arg is taken as a file path and kept for
            // takePicture. The field is static, so it is shared by all instances and all tests.
            file = new java.io.File(arg);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }
    }

    /** Base of a device's provider that a test plays (Robolectric has none): answers nothing until overridden. */
    public abstract static class DeviceProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
                                             String sortOrder) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits, running the main thread, until the condition holds (the app works on its own threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is fifteen seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                // Boolean.TRUE.equals counts a null answer as not yet. An exception from the
                // condition, or an interrupt, fails the test at once.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("timed out waiting for " + what);
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts any matching toast shown since the last reset, not only the latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * Sets the text directly, with no focus or key events, so only text-change listeners see it.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id + " on " + activity.getClass().getSimpleName(), view);
        // Runs the view's click listener, then the main looper, so work the click posts happens
        // before the test goes on.
        view.performClick();
        idle();
    }

    /** Makes an account with the sign-in service, as the register screen does (its own job tests that screen); returns its esId. */
    public static String newAccount(String name, String password) throws Exception {
        // Registers through the sign-in SDK call directly and treats result code "0" as success;
        // anything else fails the test.
        EucApiResult<AuthBean> result = RegisterAPI.registByName(name, password, true, null, new RequestInfo(),
                RuntimeEnvironment.getApplication());
        assertEquals("0", result.getResultCode());
        return result.getResult().getEsid();
    }

    /** Logs in through the login screen opened from the me tab's login button and waits until the chat login ends. */
    public static void logIn(String account, String password) {
        // set by the friend-list load at the end of a login; an earlier test's login left it on in this JVM
        EsBusiness.isLogin = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class);
        Activity login = start(intent);
        type(login, com.ralvenex.business.R.id.uc_login_access, account);
        type(login, com.ralvenex.business.R.id.uc_login_pwd, password);
        // Called directly rather than through click(), which would run the main looper at once,
        // before authBean is set.
        login.findViewById(com.ralvenex.business.R.id.uc_login_login_btn).performClick();
        // The chat stand-in hands what waited for this user (requests, messages) to the main thread as soon as the
        // chat login ends, while the app's login thread is still setting EsBusiness.authBean, which the app's
        // listeners read; the real service pushes them after network round trips. So the main thread runs only
        // once the login has set it.
        long end = System.currentTimeMillis() + 15000;
        // Sleeps without running the looper, so queued main-thread work waits. After 15 seconds it
        // moves on, and waitFor below fails if login never finished.
        while (EsBusiness.authBean == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isLogin was reset above, so this holds only after this login's own friend-list
                // load has run.
                return EsBusiness.authBean != null && EsBusiness.isLogin;
            }
        });
    }
}
