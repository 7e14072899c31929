/*
 * Sends the logged-in user's contact cards to the server through UserManager. Add and update build
 * a map from a CardFriendsItem, while fetch and delete pass only identifiers. The user id comes
 * from the JUser in EsBusiness.authBean, so every method needs authBean set with a user; otherwise
 * getId is called on null. Fields that are null are left out of the map rather than sent as null
 * values.
 */
package com.business.utils;

import android.content.Context;
import android.os.Handler;

import com.business.app.EsBusiness;
import com.business.model.CardFriendsItem;
import com.easou.sso.sdk.service.AuthBean;
import com.easou.sso.sdk.service.JUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户联系人操作工具
 *
 */
public class ConnectionOperateUtils {

    /**
     * 添加用户名片
     */
    public static void addConnection(Context context, Handler handler, CardFriendsItem mItem) {
        // Keys follow the server's names: getCompany maps to "companyName", getWebsite to
        // "networkStation", getPhone to "telephone" and getTelephone to "mobile".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getLocalJUser().getId());
        if (mItem.getName() != null)  map.put("name", mItem.getName());
        if (mItem.getOccupation() != null)    map.put("occupation", mItem.getOccupation());
        if (mItem.getCompany() != null)  map.put("companyName", mItem.getCompany());
        if (mItem.getPhone() != null)   map.put("telephone", mItem.getPhone());
        if (mItem.getTelephone() != null)  map.put("mobile", mItem.getTelephone());
        if (mItem.getEmail() != null)  map.put("email", mItem.getEmail());
        if (mItem.getAddress() != null)  map.put("address", mItem.getAddress());
        if (mItem.getWebsite() != null)   map.put("networkStation", mItem.getWebsite());
        UserManager.addConnectionToService(handler, map);
    }


    /**
     * 获取用户联系人
     *
     * @param context
     */
    public static void getUserConnection(Context context) {
        // Concatenating with "" turns the id into a string; for example, 42 becomes "42".
        UserManager.getUserConnectionfromService(context, getLocalJUser().getId() + "");
    }

    /**
     * 删除用户联系人
     *
     * @param connectionId
     */
    public static void deleteUserConnection(String connectionId) {
        UserManager.deleteUserConnectionToService(connectionId, getLocalJUser().getId() + "");

    }

    /**
     * 更新用户名片
     *
     * @param mItem
     */
    public static void updateUserConnection(CardFriendsItem mItem) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getLocalJUser().getId());
        // Apart from this "id" key, the map is built the same way as in addConnection.
        if (mItem.getConnectionId() != null)  map.put("id", mItem.getConnectionId());
        if (mItem.getName() != null)  map.put("name", mItem.getName());
        if (mItem.getOccupation() != null)    map.put("occupation", mItem.getOccupation());
        if (mItem.getCompany() != null)  map.put("companyName", mItem.getCompany());
        if (mItem.getPhone() != null)   map.put("telephone", mItem.getPhone());
        if (mItem.getTelephone() != null)  map.put("mobile", mItem.getTelephone());
        if (mItem.getEmail() != null)  map.put("email", mItem.getEmail());
        if (mItem.getAddress() != null)  map.put("address", mItem.getAddress());
        if (mItem.getWebsite() != null)   map.put("networkStation", mItem.getWebsite());
        UserManager.updateUserConnectionToService(map);
    }


    /**
     * 本地JUser
     */
    public static JUser getLocalJUser() {
        // Returns null when authBean is unset, and also when the bean holds no user.
        JUser juser = null;
        AuthBean localAuth = EsBusiness.authBean;
        if (localAuth != null) {
            juser = localAuth.getUser();
        }
        return juser;
    }
}
