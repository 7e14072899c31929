/*
 * Header for the card list. It inflates act_card_header into this LinearLayout and shows a
 * gender-based avatar, an optional occupation label and a share button. The occupation TextView
 * sits in a static field so other code can refresh it through setOccupation without holding the
 * header; each new header replaces that field, so only the most recently built one is updated.
 * setUserIcon and the share click read EsBusiness.authBean at the moment they run, so they reflect
 * the login state at that time.
 */
package com.business.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.business.activity.UserCardManager;
import com.business.app.EsBusiness;
import com.business.utils.AppUtils;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;
import com.ralvenex.business.R;

public class CardItemListHeaderView extends LinearLayout {
    
    private static final String TAG = "CardItemListHeaderView";
    
    private RelativeLayout layout;

    private ImageView user_icon;
    
    private Button user_share;
    /**
     * Static and shared by every instance; each constructor overwrites it.
     */
    private static TextView tv_mark;
    
    private Context context;
    private Toast mToast;
    
    public CardItemListHeaderView(Context context) {
        
        super(context);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.act_card_header,null);
        
        addView(view);
        
        layout = ((RelativeLayout) view.findViewById(R.id.act_card_headerTextView));
        user_icon = ((ImageView) view.findViewById(R.id.act_card_user_img));
        user_share = (Button) view.findViewById(R.id.act_card_user_share);
        tv_mark = (TextView) view.findViewById(R.id.act_card_user_mark);

        setOccupation();
    }
    
    /**
     * Does nothing until a header has been constructed (tv_mark is assigned only in the
     * constructor), e.g. when the me tab is shown before the card tab.
     */
    public static void setOccupation () {
        if (tv_mark == null) {
            return;
        }
        if(EsBusiness.authBean != null) {
            String occupation = EsBusiness.getJUser().getOccupation();
            // A literal "null" string is treated the same as an empty occupation and hides the
            // label.
            if(!TextUtils.isEmpty(occupation) && !occupation.equals("null")){
                tv_mark.setVisibility(View.VISIBLE);
                tv_mark.setText(occupation);
            }else {
                tv_mark.setVisibility(View.GONE);
            }
        }else {
            tv_mark.setVisibility(View.GONE);
        }
    }
    

    /**
     * The context must be an Activity, because the click handler casts it to call
     * overridePendingTransition.
     */
    public void setUserShareAction(final Context context) {
        user_share.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
               AuthBean authBean = EsBusiness.authBean;
               if(authBean != null){
                   Intent intent = new Intent();
                   Bundle bundle = new Bundle();
                   intent.putExtras(bundle);
                   // NEW_TASK is set because the activity is started from the application context
                   // rather than from the Activity.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   intent.putExtra("title", "名片管理");
                   intent.setClass(context, UserCardManager.class);
                   context.getApplicationContext().startActivity(intent);
                   ((Activity)context).overridePendingTransition(R.anim.share_enter_pop_view, R.anim.share_exit_pop_view);
               }else{
                   showToastShort("请先登录！");
               }

            }
        });
    }
    
    public void setUserIcon() {
        AuthBean authBean = EsBusiness.authBean;
        if(authBean != null) {
            JUser user = authBean.getUser(); 
            user_icon.setImageResource(getUserImage(user));
        }
    }
    
    private int getUserImage(JUser user) {
        // Sex 0 picks img_head_men; any other value picks icon_women.
        return user.getSex() == 0 ? R.drawable.img_head_men : R.drawable.icon_women;
    }
    
    /**
     * Shows nothing when AppUtils reports the app is not in the foreground. Otherwise it cancels
     * this view's previous toast before showing the new one, so repeated taps replace messages
     * instead of queuing them.
     */
    void showToastShort(String msg) {

        if (AppUtils.isAppOnForeground(context)) {
            if (mToast == null) {
                mToast = Toast.makeText(EsBusiness.newInstance(), msg, Toast.LENGTH_SHORT);
            } else {
                mToast.cancel();
                mToast = Toast.makeText(EsBusiness.newInstance(), msg,
                        Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

}
