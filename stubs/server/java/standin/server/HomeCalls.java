// Stand-in server: the calls of the rules, home and star-level screens (profile, term, attending,
// entrants, books, carousel, upgrade, profile changes, feedback) and the star levels, which it
// ranks from the submitted papers.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeCalls {

    /** A user's standing in the star levels, from the latest attempt at each paper. */
    static final class Standing {
        Store.User user;
        int level;
        int papers;
        int score;
        int time;
    }

    static void register(StandInServer server, Store store) {
        server.mobservice("User.php", "user.profile",
                params -> Map.of("user", List.of(profile(store, store.signedIn(params)))));
        server.mobservice("System.php", "currentterm.query", params -> Map.of("term", store.currentTerm));
        server.mobservice("Challenge.php", "attend.challenge.test", params -> {
            Store.User user = store.signedIn(params);
            user.attended = true;
            return Map.of("AttendResult", String.valueOf(user.attended));
        });
        server.mobservice("Challenge.php", "get.num.challenge.user", params -> {
            int count = 0;
            for (Store.User user : store.users) {
                if (user.attended) {
                    count++;
                }
            }
            return Map.of("UserNum", String.valueOf(count));
        });
        server.mobservice("Challenge.php", "get.user.star.level",
                params -> Map.of("StarLevel", String.valueOf(standing(store, store.signedIn(params)).level)));
        server.mobservice("Challenge.php", "challenge.book", params -> {
            List<Map<String, String>> books = new ArrayList<>();
            for (Store.Book book : store.books) {
                if (book.grade.equals(params.get("grade")) && book.term.equals(params.get("term"))) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("BKNAME", book.BKNAME);
                    row.put("VSNO", book.VSNO);
                    row.put("BKID", book.BKID);
                    row.put("BKIMG", book.BKIMG);
                    row.put("SUBJECTCODE", book.SUBJECTCODE);
                    row.put("UPDATEDTIME", book.UPDATEDTIME);
                    books.add(row);
                }
            }
            return Map.of("BOOKS", books, "total", books.size());
        });
        server.mobservice("activity.php", "getActivity_chg",
                params -> Map.of("RESULT", List.of(Map.of("activities", List.of(store.activities)))));
        // No upgrade info (null) answers without the upgrade object.
        server.mobservice("System.php", "app.upgrade.forandroidphone.tttzs",
                params -> store.upgrade == null ? Map.of() : Map.of("upgrade", store.upgrade));
        server.mobservice("Challenge.php", "set.userinfo.nickname", params -> {
            Store.User user = store.signedIn(params);
            user.NICKNAME = params.get("nickname");
            user.MOBILE = params.get("mobile");
            Map<String, String> changed = new LinkedHashMap<>();
            changed.put("NICKNAME", user.NICKNAME);
            changed.put("MOBILE", user.MOBILE);
            return changed;
        });
        server.mobservice("Challenge.php", "set.user.questions", params -> {
            store.signedIn(params);
            store.feedback.add(params.get("c"));
            return Map.of("total", store.feedback.size());
        });
        server.mobservice("Challenge.php", "get.charts.stars", params -> {
            store.signedIn(params);
            List<Standing> standings = new ArrayList<>();
            for (Store.User user : store.users) {
                if (user.GRADEID.equals(params.get("gradecode"))) {
                    standings.add(standing(store, user));
                }
            }
            standings.sort(Comparator.comparingInt((Standing s) -> -s.level)
                    .thenComparingInt(s -> -s.score).thenComparingInt(s -> s.time));
            List<Map<String, String>> rows = new ArrayList<>();
            for (Standing standing : standings) {
                Map<String, String> row = new LinkedHashMap<>();
                // No earlier levels are kept, so the level before is the level now.
                row.put("OLEVEL", String.valueOf(standing.level));
                row.put("NLEVEL", String.valueOf(standing.level));
                row.put("TOTALTIME", String.valueOf(standing.time));
                row.put("TOTALPNUM", String.valueOf(standing.papers));
                row.put("TOTALSCORE", String.valueOf(standing.score));
                row.put("NICKNAME", standing.user.NICKNAME);
                rows.add(row);
            }
            return Map.of("CHGStarLevel", rows, "total", rows.size());
        });
    }

    /** user.profile's fields of a user; UNAME is the name of the SSO account linked to it. */
    private static Map<String, String> profile(Store store, Store.User user) {
        String name = "";
        for (Store.SsoAccount account : store.ssoAccounts) {
            if (user.STUDYNO.equals(account.stuno)) {
                name = account.name;
            }
        }
        Map<String, String> profile = new LinkedHashMap<>();
        profile.put("UID", user.STUDYNO);
        profile.put("UNAME", name);
        profile.put("NICKNAME", user.NICKNAME);
        profile.put("SEX", user.SEX);
        profile.put("AREANAME", user.AREANAME);
        profile.put("SCHNAME", user.SCHNAME);
        profile.put("AREAID", user.AREAID);
        profile.put("GRADEID", user.GRADEID);
        profile.put("CLASSCODE", user.CLASSCODE);
        profile.put("MOBILE", user.MOBILE);
        return profile;
    }

    /**
     * The user's level (papers whose latest attempt has no errors left, at most 5), the papers
     * attempted, and the first score and time of each paper's latest attempt, summed.
     */
    static Standing standing(Store store, Store.User user) {
        Set<String> pids = new LinkedHashSet<>();
        for (Store.Submission submission : store.submissions) {
            if (submission.STUDYNO.equals(user.STUDYNO)) {
                pids.add(submission.PID);
            }
        }
        Standing standing = new Standing();
        standing.user = user;
        for (String pid : pids) {
            Store.Submission latest = store.latest(user.STUDYNO, pid);
            if (store.errors(latest).isEmpty()) {
                standing.level++;
            }
            standing.score += store.firstScore(latest);
            standing.time += Integer.parseInt(latest.UTIME);
        }
        standing.level = Math.min(standing.level, 5);
        standing.papers = pids.size();
        return standing;
    }
}
