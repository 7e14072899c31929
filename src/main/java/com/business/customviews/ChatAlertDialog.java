/*
 * Builds a modal alert with a title, a message, an OK button and an optional cancel button, and
 * reports the choice to an AlertDialogUser along with the Bundle given at construction.
 * Constructors only store strings, resolving resource ids immediately; the layout is set and
 * filled in onCreate. Constructors without an action leave user null, so their buttons just
 * dismiss.
 */
package com.business.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenex.business.R;

public class ChatAlertDialog extends Dialog {

    private boolean showCancel = false;
    private String title;
    private String msg;
    private AlertDialogUser user;
    private Bundle bundle;

    public ChatAlertDialog(Context context, int title, int message, Bundle bundle,
            AlertDialogUser action, boolean showCancel) {
        super(context);
        this.title = context.getResources().getString(title);
        this.msg = context.getResources().getString(message);
        this.user = action;
        this.bundle = bundle;
        this.showCancel = showCancel;
        // Touching outside closes the dialog without going through onCancel, so user.onResult is
        // not invoked in that case.
        this.setCanceledOnTouchOutside(true);
    }

    public ChatAlertDialog(Context context, String title, String message, Bundle bundle,
            AlertDialogUser action, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = message;
        this.user = action;
        this.bundle = bundle;
        this.showCancel = showCancel;
        this.setCanceledOnTouchOutside(true);
    }

    public ChatAlertDialog(Context context, int title, int message) {
        super(context);
        this.title = context.getResources().getString(title);
        this.msg = context.getResources().getString(message);
        this.setCanceledOnTouchOutside(true);
    }

    public ChatAlertDialog(Context context, int message) {
        super(context);
        // The chat_alert_dialog_prompt string serves as the title when none is given.
        this.title = context.getResources().getString(R.string.chat_alert_dialog_prompt);
        this.msg = context.getResources().getString(message);
        this.setCanceledOnTouchOutside(true);
    }

    public ChatAlertDialog(Context context, String msg) {
        super(context);
        this.title = context.getResources().getString(R.string.chat_alert_dialog_prompt);
        this.msg = msg;
        this.setCanceledOnTouchOutside(true);
    }

    public ChatAlertDialog(Context context, String title, String msg) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.chat_alert_dialog);
        Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
        Button btn_ok = (Button)findViewById(R.id.btn_ok);
        TextView tv_title = (TextView)findViewById(R.id.title);
        // FEATURE_NO_TITLE hides the window's own title, so the visible title comes from tv_title
        // below.
        this.setTitle(title);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    onOk(v);
                } else if (v.getId() == R.id.btn_cancel) {
                    onCancel(v);
                }
            }
        };
        btn_cancel.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        // A null title or message leaves whatever text the layout defines.
        if (title != null) {
            tv_title.setText(this.title);
        }
        // The button is only ever made visible here; when showCancel is false, it keeps the
        // visibility set in the layout.
        if (showCancel) {
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if (msg != null) {
            TextView tv = (TextView)findViewById(R.id.alert_message);
            tv.setText(msg);
        }
    }

    /**
     * Dismisses first, then reports true with the stored bundle, which may be null; onCancel does
     * the same with false.
     */
    public void onOk(View v) {
        this.dismiss();
        if (user != null) {
            user.onResult(true, bundle);
        }
    }

    public void onCancel(View v) {
        this.dismiss();
        if (user != null) {
            user.onResult(false, bundle);
        }
    }

    public interface AlertDialogUser {
        public void onResult(boolean confirm, Bundle bundle);
    }
}
