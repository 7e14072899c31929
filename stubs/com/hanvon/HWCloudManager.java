// Stand-in for the cloud business-card recognition service (com.hanvon.HWCloudManager). No
// recognition service can be reached here, so every card answers that nothing was recognised, in
// the JSON form the caller parses: a "code" other than "0".
package com.hanvon;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HWCloudManager {

    public HWCloudManager(Context context, String apiKey) {
    }

    /** 识别名片图片，返回 JSON 字符串 */
    public String cardLanguage(String language, String picPath) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", "1");
            answer.put("result", "未识别到名片信息");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }
}
