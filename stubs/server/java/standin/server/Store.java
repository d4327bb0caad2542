// Stand-in server's data and state: loaded from standin/data.json, then changed by what the app
// sends while the server runs.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static com.alvalor.meenginechallenge.utils.SpecialWordConvertUtil.replaceSpecialCharacter;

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
        /** The hjy platform user the account belongs to, if any. */
        public String hjyuid;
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

    public static final class Area {
        public String parent;
        public String AREACODE;
        public String AREANAME;
    }

    /** A user of the hjy platform; launchToken is what the platform hands the app at launch. */
    public static final class HjyUser {
        public String launchToken;
        public String uid;
        public String uidxxt;
        public String username;
        public String sex;
        public String mobile;
        public String gradecode;
        public String gradename;
        public String classid;
        public String classname;
        public String school;
        public String schoolid;
        public String schoolname;
        public String cityid;
        public String cityname;
        public String countyid;
        public String countyname;
    }

    /** A carousel item: FLAG "0" links to the page LINKURL, "1" to the profile screen. */
    public static final class Activity {
        public String ID;
        public String FLAG;
        public String PHOTOURL;
        public String LINKURL;
    }

    public static final class Upgrade {
        public String url;
        public String appcode;
        public String isforce;
    }

    public static final class Book {
        public String grade;
        public String term;
        public String BKID;
        public String BKNAME;
        public String SUBJECTCODE;
        public String VSNO;
        public String BKIMG;
        public String UPDATEDTIME;
    }

    /** A book's section: TYPECODE "2" is a paper (PID), other codes are unit headings. */
    public static final class Section {
        public String BKID;
        public String PSID;
        public String TYPECODE;
        public String TITLE;
        public String BMID;
        public String PID;
        public String UNITCODE;
    }

    /** A question of a paper; QANSWER is the key (a letter, letters, or texts by type). */
    public static final class Question {
        public String PID;
        public String EQID;
        public int QTYPE;
        public int OPTIONSNUM;
        public String SCORE;
        public JsonElement QANSWER;
        public String QCONTENT;
        public String QCONTENT_TV;
        public String ANALYTIC_TV;
    }

    /**
     * One attempt at a paper: the answers by EQID as first submitted, and those of later redo
     * rounds of its wrong questions (redoAnswers, the latest round wins).
     */
    public static final class Submission {
        public String STUDYNO;
        public String PID;
        public String SEQID;
        public Map<String, String> answers = new HashMap<>();
        public Map<String, String> redoAnswers = new HashMap<>();
        public String UTIME;
        public String REDOUTIME;
        public String SUBMITTIME;
    }

    public String tokenTime;
    public int currentTerm;
    public Upgrade upgrade;
    public List<Area> areas;
    public List<SsoAccount> ssoAccounts;
    public List<User> users;
    public List<HjyUser> hjyUsers;
    public List<Activity> activities;
    public List<Book> books;
    public List<Section> sections;
    public List<Question> questions;
    public List<Submission> submissions;

    /** The latest sign-in token of each SSO account. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Feedback texts the users sent, in order. */
    public final List<String> feedback = new ArrayList<>();
    /** Text messages the SSO would have sent, each "mobile: text". */
    public final List<String> messages = new ArrayList<>();
    /** The points service's awards of each user id, by the id of the rule that gave them. */
    public final Map<String, List<String>> awards = new HashMap<>();

    /** The access tokens the hjy platform handed out, each with its user's uid. */
    public final Map<String, String> hjyAccess = new HashMap<>();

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

    /** The questions of a paper, in paper order. */
    List<Question> paper(String pid) {
        List<Question> paper = new ArrayList<>();
        for (Question question : questions) {
            if (question.PID.equals(pid)) {
                paper.add(question);
            }
        }
        return paper;
    }

    /** The user's latest attempt at the paper, or null. */
    Submission latest(String stuno, String pid) {
        Submission latest = null;
        for (Submission submission : submissions) {
            if (submission.STUDYNO.equals(stuno) && submission.PID.equals(pid)) {
                latest = submission;
            }
        }
        return latest;
    }

    /** Question types as the app shows them: 10 fill, 11 true/false, 12 single, 8 text, 9 subjective. */
    static int type(Question question) {
        switch (question.QTYPE) {
            case 10: return 4;
            case 11: return 3;
            case 12: return 1;
            case 8: return 6;
            case 9: return 7;
            default: return question.QTYPE;
        }
    }

    /** Whether the question is judged: text and short-answer pages (5, 6) only show content. */
    static boolean judged(Question question) {
        int type = type(question);
        return type >= 1 && type <= 4 || type == 7;
    }

    /**
     * Judges an answer: single choice by its letter, multiple choice by the set of letters
     * ("A,C"), true/false by "A" (true) or "B" (false) against a key of "A" or "1" for true, fill
     * in as the app's review does (special characters replaced, blanks joined by spaces and the key
     * URL-decoded), subjective by any non-empty text.
     */
    static boolean correct(Question question, String answer) {
        if (answer == null || answer.trim().isEmpty()) {
            return false;
        }
        String typed = answer;
        answer = answer.trim();
        switch (type(question)) {
            case 1:
                return answer.equalsIgnoreCase(question.QANSWER.getAsString().trim());
            case 2:
                return letters(answer).equals(letters(String.join(",", texts(question.QANSWER))));
            case 3:
                return answer.equalsIgnoreCase("A") == isTrue(question.QANSWER.getAsString());
            case 4:
                return replaceSpecialCharacter(typed).equals(URLDecoder.decode(replaceSpecialCharacter(
                        String.join(" ", texts(question.QANSWER))).trim(), StandardCharsets.UTF_8));
            default:
                return true;
        }
    }

    private static boolean isTrue(String key) {
        return "A".equalsIgnoreCase(key.trim()) || "1".equals(key.trim());
    }

    private static Set<String> letters(String answer) {
        Set<String> letters = new TreeSet<>();
        for (String letter : answer.split(",")) {
            if (!letter.trim().isEmpty()) {
                letters.add(letter.trim().toUpperCase());
            }
        }
        return letters;
    }

    private static List<String> texts(JsonElement key) {
        List<String> texts = new ArrayList<>();
        if (key.isJsonArray()) {
            key.getAsJsonArray().forEach(e -> texts.add(e.getAsString()));
        } else {
            texts.add(key.getAsString());
        }
        return texts;
    }

    /** The answer that stands for a question of an attempt: its latest redo, else the first. */
    static String answer(Submission submission, String eqid) {
        return submission.redoAnswers.getOrDefault(eqid, submission.answers.get(eqid));
    }

    /** The judged questions that the attempt's first answers got wrong (or left out). */
    List<Question> firstErrors(Submission submission) {
        List<Question> errors = new ArrayList<>();
        for (Question question : paper(submission.PID)) {
            if (judged(question) && !correct(question, submission.answers.get(question.EQID))) {
                errors.add(question);
            }
        }
        return errors;
    }

    /** The judged questions still wrong after the attempt's redo rounds. */
    List<Question> errors(Submission submission) {
        List<Question> errors = new ArrayList<>();
        for (Question question : paper(submission.PID)) {
            if (judged(question) && !correct(question, answer(submission, question.EQID))) {
                errors.add(question);
            }
        }
        return errors;
    }

    /** The score of the attempt's first answers: the sum of the SCOREs of the right ones. */
    int firstScore(Submission submission) {
        int score = 0;
        for (Question question : paper(submission.PID)) {
            if (judged(question) && correct(question, submission.answers.get(question.EQID))) {
                score += Integer.parseInt(question.SCORE);
            }
        }
        return score;
    }

    /** A fresh sign-in token for the account; earlier ones stop being valid. */
    String newToken(String studycode) {
        String token = UUID.randomUUID().toString();
        tokens.put(studycode, token);
        return token;
    }
}
