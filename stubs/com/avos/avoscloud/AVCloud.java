// Stand-in for the LeanCloud Android SDK's AVCloud: the one cloud function, youzanLogin, a plain stand-in
// for the shop's sign-in service that issues a token and cookie for the given open_user_id,
// if it names a user of the app.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVCloud {
    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        CloudStore.inBackground(() -> (T) call(name, params), callback);
    }

    private static HashMap<String, Object> call(String name, Map<String, ?> params) throws AVException {
        if (!"youzanLogin".equals(name)) {
            throw new AVException(1, "{\"code\":1,\"error\":\"Cloud function " + name + " not found.\"}");
        }
        Object user = params == null ? null : params.get("open_user_id");
        HashMap<String, Object> result = new HashMap<>();
        if (user == null || user.toString().isEmpty()) {
            result.put("code", 1);
            result.put("msg", "open_user_id 不能为空");
            return result;
        }
        if (AVUser.getQuery().whereEqualTo("objectId", user.toString()).find().isEmpty()) {
            result.put("code", 1);
            result.put("msg", "用户不存在");
            return result;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("access_token", CloudStore.newId());
        data.put("cookie_key", "open_cookie_" + user);
        data.put("cookie_value", CloudStore.newId());
        result.put("code", 0);
        result.put("msg", "success");
        result.put("data", data);
        return result;
    }
}
