// Stand-in server: a book's sections, papers and their submission, results, the redo of wrong
// questions, the review of an attempt and the paper and book charts. The store judges and ranks;
// a user's standing on a paper is the first score of the latest attempt (then less time).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaperCalls {

    static void register(StandInServer server, Store store) {
        server.plain("IntergralSys.ashx", "B_Intergral_InterfTwo", params -> {
            List<String> awards = store.awards.computeIfAbsent(String.valueOf(params.get("userid")),
                    userid -> new ArrayList<>());
            awards.add(params.get("intergralid"));
            return Map.of("retCode", "1", "count", awards.size());
        });
        server.mobservice("Challenge.php", "get.section.for.challenge.new", params -> {
            Store.User user = store.signedIn(params);
            List<Map<String, String>> sections = new ArrayList<>();
            for (Store.Section section : store.sections) {
                if (!section.BKID.equals(params.get("bookid"))) {
                    continue;
                }
                Store.Submission latest = "2".equals(section.TYPECODE) ? store.latest(user.STUDYNO, section.PID) : null;
                int errors = latest == null ? 0 : store.errors(latest).size();
                Map<String, String> row = new LinkedHashMap<>();
                row.put("PSID", section.PSID);
                row.put("TYPECODE", section.TYPECODE);
                row.put("TITLE", section.TITLE);
                row.put("BMID", section.BMID);
                row.put("PID", section.PID);
                row.put("BKID", section.BKID);
                row.put("UNITCODE", section.UNITCODE);
                row.put("ISCHG", latest == null ? "0" : "1");
                row.put("SEQID", latest == null ? "" : latest.SEQID);
                row.put("QERROR", errors == 0 ? "" : String.valueOf(errors));
                sections.add(row);
            }
            return Map.of("SECTIONS", sections, "total", sections.size());
        });
        server.mobservice("Challenge.php", "get.examquestion.info",
                params -> Map.of("EQLIST", store.paper(String.valueOf(params.get("pid")))));
        server.mobservice("TbstudyExtend.php", "save.sj.result.tts", params -> {
            Store.User user = store.signedIn(params);
            Store.Submission submission = new Store.Submission();
            submission.STUDYNO = user.STUDYNO;
            submission.PID = params.get("pid");
            submission.SEQID = nextSeqid(store);
            submission.answers = answers(store, submission.PID, params.get("result"));
            submission.UTIME = params.get("utime");
            submission.SUBMITTIME = params.get("stime");
            store.submissions.add(submission);
            int judged = 0;
            for (Store.Question question : store.paper(submission.PID)) {
                judged += Store.judged(question) ? 1 : 0;
            }
            int errors = store.firstErrors(submission).size();
            Map<String, String> result = new LinkedHashMap<>();
            result.put("SCORE", String.valueOf(store.firstScore(submission)));
            result.put("MFRATE", judged == 0 ? "0" : String.valueOf((judged - errors) * 100 / judged));
            result.put("ERRORCOUNT", String.valueOf(errors));
            result.put("UTIME", submission.UTIME);
            result.put("SUBMITTIME", submission.SUBMITTIME);
            result.put("SEQID", submission.SEQID);
            return Map.of("SJResult", result);
        });
        server.mobservice("Challenge.php", "get.paper.score.bypid.aftertest", params -> {
            Store.Submission latest = store.latest(store.signedIn(params).STUDYNO, params.get("pid"));
            return Map.of("CHGPaperScoreAfterTest", latest == null ? List.of() : List.of(score(store, latest, false)));
        });
        server.mobservice("Challenge.php", "get.examquestion.info.ReCHG", params -> {
            Store.Submission latest = store.latest(store.signedIn(params).STUDYNO, params.get("pid"));
            return Map.of("EQLIST", latest == null ? List.of() : store.errors(latest));
        });
        server.mobservice("TbstudyExtend.php", "sava.sj.test.replay", params -> {
            Store.Submission submission = attempt(store, params);
            submission.redoAnswers.putAll(answers(store, submission.PID, params.get("result")));
            submission.REDOUTIME = params.get("utime");
            return Map.of("SEQID", submission.SEQID, "ERRORCOUNT", String.valueOf(store.errors(submission).size()));
        });
        server.mobservice("Challenge.php", "get.paper.score.bypidandseqid.rechg",
                params -> Map.of("CHGPaperScoreAfterTest", List.of(score(store, attempt(store, params), true))));
        server.mobservice("StudyAnalysis.php", "get.subject.myErrorRecord.bybmidandpsid.changetype2and4", params -> {
            Store.Submission submission = attempt(store, params);
            String title = "";
            for (Store.Section section : store.sections) {
                if (submission.PID.equals(section.PID)) {
                    title = section.TITLE;
                }
            }
            List<JsonObject> records = new ArrayList<>();
            for (Store.Question question : store.paper(submission.PID)) {
                JsonObject record = new Gson().toJsonTree(question).getAsJsonObject();
                record.addProperty("PSNAME", title);
                record.addProperty("TITLE", title);
                record.add("UANSWER", userAnswer(question, Store.answer(submission, question.EQID)));
                records.add(record);
            }
            return Map.of("SubjectErrorRecord", records);
        });
        server.mobservice("Challenge.php", "get.paper.score.bypid", params -> {
            store.signedIn(params);
            List<Map<String, String>> scores = new ArrayList<>();
            for (Store.Submission submission : ranking(store, params.get("pid"))) {
                Map<String, String> score = new LinkedHashMap<>();
                score.put("USETIME", submission.UTIME);
                score.put("SCORE", String.valueOf(store.firstScore(submission)));
                score.put("NICKNAME", store.user(submission.STUDYNO).NICKNAME);
                scores.add(score);
            }
            return Map.of("CHGPaperScore", scores, "total", scores.size());
        });
        server.mobservice("Challenge.php", "get.total.score.bybookid", params -> {
            store.signedIn(params);
            List<Map<String, String>> totals = new ArrayList<>();
            for (Store.User user : store.users) {
                int papers = 0, score = 0, time = 0;
                for (Store.Section section : store.sections) {
                    Store.Submission latest = section.BKID.equals(params.get("bookid")) && "2".equals(section.TYPECODE)
                            ? store.latest(user.STUDYNO, section.PID) : null;
                    if (latest != null) {
                        papers++;
                        score += store.firstScore(latest);
                        time += Integer.parseInt(latest.UTIME);
                    }
                }
                if (papers > 0) {
                    Map<String, String> total = new LinkedHashMap<>();
                    total.put("TOTALTIME", String.valueOf(time));
                    total.put("PAPERNUM", String.valueOf(papers));
                    total.put("TOTALSCORE", String.valueOf(score));
                    total.put("NICKNAME", user.NICKNAME);
                    totals.add(total);
                }
            }
            totals.sort(Comparator.comparingInt((Map<String, String> t) -> -Integer.parseInt(t.get("TOTALSCORE")))
                    .thenComparingInt(t -> Integer.parseInt(t.get("TOTALTIME"))));
            return Map.of("CHGTotalScore", totals, "total", totals.size());
        });
    }

    /** The answers of a sent result ([{"key":"PID_EQID","value":answer}, ...]) by EQID. */
    private static Map<String, String> answers(Store store, String pid, String result) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (JsonElement record : JsonParser.parseString(result).getAsJsonArray()) {
            String key = record.getAsJsonObject().get("key").getAsString();
            for (Store.Question question : store.paper(pid)) {
                if (key.equals(question.PID + "_" + question.EQID)) {
                    answers.put(question.EQID, record.getAsJsonObject().get("value").getAsString());
                }
            }
        }
        return answers;
    }

    private static String nextSeqid(Store store) {
        int last = 0;
        for (Store.Submission submission : store.submissions) {
            last = Math.max(last, Integer.parseInt(submission.SEQID));
        }
        return String.valueOf(last + 1);
    }

    /** The signed-in user's attempt at the paper pid with the given seqid, refused when there is none. */
    private static Store.Submission attempt(Store store, Map<String, String> params) throws StandInServer.Refused {
        Store.User user = store.signedIn(params);
        for (Store.Submission submission : store.submissions) {
            if (submission.STUDYNO.equals(user.STUDYNO) && submission.PID.equals(params.get("pid"))
                    && submission.SEQID.equals(params.get("seqid"))) {
                return submission;
            }
        }
        throw new StandInServer.Refused("没有这次答卷");
    }

    /** Each user's latest attempt at the paper, best first: by first score, then by less time. */
    private static List<Store.Submission> ranking(Store store, String pid) {
        List<Store.Submission> ranking = new ArrayList<>();
        for (Store.Submission submission : store.submissions) {
            if (submission == store.latest(submission.STUDYNO, pid)) {
                ranking.add(submission);
            }
        }
        ranking.sort(Comparator.comparingInt((Store.Submission s) -> -store.firstScore(s))
                .thenComparingInt(s -> Integer.parseInt(s.UTIME)));
        return ranking;
    }

    /**
     * An attempt's result: after the test its first errors, after a redo round those still wrong
     * and that round's time. CHGERRORTIME tells whether these are the user's latest errors (the
     * attempt is the latest at the paper).
     */
    private static Map<String, Object> score(Store store, Store.Submission submission, boolean redo) {
        List<Store.Submission> ranking = ranking(store, submission.PID);
        Map<String, Object> score = new LinkedHashMap<>();
        score.put("POSITION", String.valueOf(ranking.indexOf(submission) + 1));
        score.put("USERID", submission.STUDYNO);
        score.put("PID", submission.PID);
        score.put("SCORE", String.valueOf(store.firstScore(submission)));
        score.put("USETIME", redo ? submission.REDOUTIME : submission.UTIME);
        score.put("NICKNAME", store.user(submission.STUDYNO).NICKNAME);
        score.put("ALLCOUNT", String.valueOf(ranking.size()));
        List<Store.Question> errors = redo ? store.errors(submission) : store.firstErrors(submission);
        score.put("ERRORCOUNT", String.valueOf(errors.size()));
        score.put("STARTSCORE", String.valueOf(store.firstScore(submission)));
        score.put("CHGERRORTIME", submission == store.latest(submission.STUDYNO, submission.PID));
        return score;
    }

    /** The user's answer as the review reads it: an array of letters or texts for multiple choice and fill in. */
    private static JsonElement userAnswer(Store.Question question, String answer) {
        int type = Store.type(question);
        if (type != 2 && type != 4) {
            return new JsonPrimitive(answer == null ? "" : answer);
        }
        JsonArray parts = new JsonArray();
        for (String part : answer == null ? new String[0] : type == 2 ? answer.split(",") : new String[] {answer}) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }
}
