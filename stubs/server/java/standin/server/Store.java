// Stand-in server's data and state: loaded from standin/data.json, then changed by what the app
// sends while the server runs.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** An SSO (study web) account: studycode and pwd sign in; stuno is its linked study number. */
    public static final class SsoAccount {
        public String studycode;
        public String pwd;
        public String name;
        public String mobile;
        public String usertype;
        public String gradecode;
        public String stuno;
    }

    /** A challenge user, keyed by its study number; the upper-case fields are user.profile's. */
    public static final class User {
        public String STUDYNO;
        public String pwd;
        public String NICKNAME;
        public String SEX;
        public String GRADEID;
        public String CLASSCODE;
        public String AREAID;
        public String AREANAME;
        public String SCHNAME;
        public String MOBILE;
        public boolean attended;
    }

    public String tokenTime;
    public List<SsoAccount> ssoAccounts;
    public List<User> users;

    /** The latest sign-in token of each SSO account. */
    public final Map<String, String> tokens = new HashMap<>();

    static Store load(String baseUrl) {
        String text = new String(file("data.json"), StandardCharsets.UTF_8).replace("{server}", baseUrl);
        return new Gson().fromJson(text, Store.class);
    }

    /** A file of standin/files (data.json: standin/), or null when there is none. */
    static byte[] file(String name) {
        String path = "data.json".equals(name) ? "/standin/data.json" : "/standin/files/" + name;
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    SsoAccount ssoAccount(String studycode) {
        for (SsoAccount account : ssoAccounts) {
            if (account.studycode.equals(studycode)) {
                return account;
            }
        }
        return null;
    }

    User user(String stuno) {
        for (User user : users) {
            if (user.STUDYNO.equals(stuno)) {
                return user;
            }
        }
        return null;
    }

    /** The user of a request's token, refused when there is none. */
    User signedIn(Map<String, String> params) throws StandInServer.Refused {
        User user = user(String.valueOf(params.get("token")));
        if (user == null) {
            throw new StandInServer.Refused("用户不存在");
        }
        return user;
    }

    /** A fresh sign-in token for the account; earlier ones stop being valid. */
    String newToken(String studycode) {
        String token = UUID.randomUUID().toString();
        tokens.put(studycode, token);
        return token;
    }
}
