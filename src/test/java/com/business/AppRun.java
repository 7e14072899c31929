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

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private AppRun() {
    }

    /** A name nobody has used in this run: the stand-ins keep their accounts for the whole run. */
    public static String uniqueName(String prefix) {
        return prefix + (System.nanoTime() % 100000) + COUNTER.incrementAndGet();
    }

    /** An 11-digit mobile number nobody has used in this run. */
    public static String uniquePhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + COUNTER.incrementAndGet()) % 100000000L);
    }

    /** Waits for the n-th (from 1) SMS code the sign-in stand-in logged (tag "SMS") for this mobile and returns it. */
    public static String smsCode(final String mobile, final int n) {
        final java.util.List<String> codes = new java.util.ArrayList<String>();
        waitFor("SMS " + n + " to " + mobile, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                codes.clear();
                for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SMS")) {
                    int at = item.msg.indexOf("验证码是");
                    if (item.msg.startsWith(mobile + "：") && at > 0) {
                        codes.add(item.msg.substring(at + 4, at + 10));
                    }
                }
                return codes.size() >= n;
            }
        });
        return codes.get(n - 1);
    }

    /** Starts the launcher activity of the manifest, waits out the splash and returns the screen it opens. */
    public static ActMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return (ActMain) next(splash);
    }

    /** Starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one asked for last. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    /** Hands a screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to, int requestCode) {
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    /** Runs what the main thread has due. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Brings a screen back to the front (paused, then resumed), as when the screen above it closes. */
    public static void resume(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** Waits, running the main thread, until the condition holds (the app works on its own threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id + " on " + activity.getClass().getSimpleName(), view);
        view.performClick();
        idle();
    }

    /** Makes an account with the sign-in service, as the register screen does (its own job tests that screen); returns its esId. */
    public static String newAccount(String name, String password) throws Exception {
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
        click(login, com.ralvenex.business.R.id.uc_login_login_btn);
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EsBusiness.authBean != null && EsBusiness.isLogin;
            }
        });
    }
}
