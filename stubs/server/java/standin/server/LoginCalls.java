// Stand-in server: the sign-in calls (a plain stand-in that checks account and password against
// the data and hands out a fresh token per login) and the heartbeat.
package standin.server;

import java.util.Map;

final class LoginCalls {

    static void register(StandInServer server, Store store) {
        server.mobservice("Challenge.php", "login.challenge.sso", params -> {
            Store.SsoAccount account = store.ssoAccount(String.valueOf(params.get("uid")));
            if (account == null || !account.pwd.equals(params.get("pwd"))) {
                throw new StandInServer.Refused("账号或密码错误");
            }
            return Map.of("STUDYNO", account.stuno == null ? "" : account.stuno,
                    "JXTCODE", account.studycode,
                    "TOKEN", store.newToken(account.studycode),
                    "TOKENTIME", store.tokenTime);
        });
        server.mobservice("Challenge.php", "login.challenge.test", params -> {
            Store.User user = store.user(String.valueOf(params.get("token")));
            if (user == null || !user.pwd.equals(params.get("pwd"))) {
                throw new StandInServer.Refused("学习号或密码错误");
            }
            return Map.of("STUDYNO", user.STUDYNO);
        });
        server.mobservice("Challenge.php", "check.is.attend",
                params -> Map.of("AttendResult", String.valueOf(store.signedIn(params).attended)));
        server.mobservice("LoginReg.php", "jxtuser.check", params -> {
            Store.SsoAccount account = store.ssoAccount(String.valueOf(params.get("jxtcode")));
            return Map.of("STUDYNO", account == null || account.stuno == null ? "" : account.stuno);
        });
        server.plain("SSO.ashx", "token.sso", params -> {
            String latest = store.tokens.get(params.get("studycode"));
            boolean valid = latest != null && latest.equals(params.get("token"));
            return Map.of("retCode", valid ? "0" : "1", "retMsg", valid ? "在线" : "账号已在别处登录");
        });
    }
}
