// Stand-in server: the account calls: finding accounts by phone and sending their passwords by
// text message, the SSO and study-number registrations with their area lists, and the launch
// from the hjy platform (its token exchange and user info, and the SSO account of its user).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountCalls {

    static void register(StandInServer server, Store store) {
        server.plain("SSO.ashx", "user.app.getuserinfobymobile", params -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Store.SsoAccount account : store.ssoAccounts) {
                if (account.mobile != null && account.mobile.equals(params.get("mobile"))) {
                    found.add(Map.of("studentid", account.studycode, "stuname", account.name,
                            "t", account.usertype));
                }
            }
            return Map.of("retCode", String.valueOf(found.size()), "retObj", found);
        });
        server.plain("SSO.ashx", "user.app.sendaccpass", params -> {
            Store.SsoAccount account = store.ssoAccount(String.valueOf(params.get("jxtcode")));
            if (account == null || !String.valueOf(params.get("mobile")).equals(account.mobile)) {
                return Map.of("retCode", "0", "retMsg", "账号与手机号不符");
            }
            store.messages.add(account.mobile + ": 您的账号" + account.studycode + "的密码为" + account.pwd);
            return Map.of("retCode", "1", "retMsg", "已发送");
        });
        server.plain("SSO.ashx", "user.app.userreg", params -> {
            if (params.get("mobile") == null) {
                return Map.of("retCode", "0", "retMsg", "手机号不能为空");
            }
            Store.SsoAccount account = newAccount(store, params.get("truename"), params.get("loginpwd"),
                    params.get("mobile"), params.get("gradecode"), params.get("usertype"));
            // the challenge user of the account, numbered by its studycode
            account.stuno = account.studycode;
            newUser(store, account.stuno, account.pwd, account.name, "", account.gradecode, "", "",
                    account.mobile);
            return Map.of("retCode", "1", "retObj", List.of(Map.of("studycode", account.studycode)));
        });
        server.mobservice("System.php", "area.query", params -> {
            List<Map<String, String>> areas = new ArrayList<>();
            for (Store.Area area : store.areas) {
                if (area.parent.equals(params.get("parent"))) {
                    areas.add(Map.of("AREANAME", area.AREANAME, "AREACODE", area.AREACODE));
                }
            }
            return Map.of("AREAS", areas);
        });
        server.mobservice("LoginReg.php", "default.stuno",
                params -> Map.of("StuNo", nextStuno(store, String.valueOf(params.get("areacode")))));
        server.mobservice("LoginReg.php", "student.reg", params -> register(store, params));
        server.mobservice("LoginReg.php", "jxtuser.register", params -> {
            Store.SsoAccount account = store.ssoAccount(String.valueOf(params.get("jxtcode")));
            if (account == null) {
                throw new StandInServer.Refused("账号不存在");
            }
            Object registered = register(store, params);
            account.stuno = params.get("token");
            return registered;
        });
        server.plain("change_token", "", params -> {
            for (Store.HjyUser user : store.hjyUsers) {
                if (user.launchToken.equals(params.get("token"))) {
                    String accessToken = UUID.randomUUID().toString();
                    store.hjyAccess.put(accessToken, user.uid);
                    return Map.of("access_token", accessToken, "open_id", user.uid);
                }
            }
            return Map.of("error", "invalid token");
        });
        server.plain("get_user_info", "", params -> {
            String uid = store.hjyAccess.get(params.get("access_token"));
            for (Store.HjyUser user : store.hjyUsers) {
                if (user.uid.equals(uid) && uid.equals(params.get("open_id"))) {
                    JsonObject info = new Gson().toJsonTree(user).getAsJsonObject();
                    info.remove("launchToken");
                    return info;
                }
            }
            return Map.of("error", "invalid access token");
        });
        server.plain("SSO.ashx", "user.xxt.manage.access", params -> {
            Store.SsoAccount linked = null;
            for (Store.SsoAccount account : store.ssoAccounts) {
                if (account.hjyuid != null && account.hjyuid.equals(params.get("uid"))) {
                    linked = account;
                }
            }
            if (linked == null) {
                linked = newAccount(store, params.get("username"),
                        UUID.randomUUID().toString().substring(0, 8), params.get("mobile"),
                        params.get("gradecode"), "2");
                linked.hjyuid = params.get("uid");
            }
            return Map.of("retCode", "1",
                    "retObj", List.of(Map.of("studycode", linked.studycode, "pwd", linked.pwd)));
        });
    }

    /** A new SSO account whose studycode follows the highest "jxt" number. */
    private static Store.SsoAccount newAccount(Store store, String name, String pwd, String mobile,
            String gradecode, String usertype) {
        int last = 1000;
        for (Store.SsoAccount account : store.ssoAccounts) {
            if (account.studycode.matches("jxt\\d+")) {
                last = Math.max(last, Integer.parseInt(account.studycode.substring(3)));
            }
        }
        Store.SsoAccount account = new Store.SsoAccount();
        account.studycode = "jxt" + (last + 1);
        account.pwd = pwd;
        account.name = name;
        account.mobile = mobile;
        account.gradecode = gradecode;
        account.usertype = usertype;
        store.ssoAccounts.add(account);
        return account;
    }

    /** The area's next free study number: its code and a four-digit number after the highest taken. */
    private static String nextStuno(Store store, String areacode) {
        int last = 0;
        for (Store.User user : store.users) {
            if (user.STUDYNO.matches(areacode + "\\d{4}")) {
                last = Math.max(last, Integer.parseInt(user.STUDYNO.substring(areacode.length())));
            }
        }
        return areacode + String.format("%04d", last + 1);
    }

    /** student.reg and jxtuser.register: a new user of the study number sent as token. */
    private static Object register(Store store, Map<String, String> params) throws StandInServer.Refused {
        String stuno = params.get("token");
        if (stuno == null || stuno.isEmpty() || store.user(stuno) != null) {
            throw new StandInServer.Refused("该学习号已被注册");
        }
        Store.User user = newUser(store, stuno, params.get("pwd"), params.get("nickname"),
                params.get("sex"), params.get("gradecode"), params.get("classcode"),
                params.get("areacode"), params.get("mobile"));
        for (Store.Area area : store.areas) {
            if (area.AREACODE.equals(user.AREAID)) {
                user.AREANAME = area.AREANAME;
            }
        }
        return Map.of("StuNo", stuno);
    }

    private static Store.User newUser(Store store, String stuno, String pwd, String nickname, String sex,
            String grade, String classcode, String areacode, String mobile) {
        Store.User user = new Store.User();
        user.STUDYNO = stuno;
        user.pwd = pwd;
        user.NICKNAME = nickname;
        user.SEX = sex;
        user.GRADEID = grade;
        user.CLASSCODE = classcode;
        user.AREAID = areacode;
        user.AREANAME = "";
        user.SCHNAME = "";
        user.MOBILE = mobile == null ? "" : mobile;
        store.users.add(user);
        return user;
    }
}
