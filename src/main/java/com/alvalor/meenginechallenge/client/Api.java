/*
 * Wraps a set of remote calls: each public request method fills an AjaxParams with its arguments
 * and hands it to a static Client method together with one of two shared response callbacks. Most
 * methods post through Client.post with handlerCallBack, which unwraps the server's JSON envelope
 * with parse, shows a toast on failure unless setErrorOff was called, and reports to the
 * AjaxCallBack given to the constructor. The methods that post through
 * Client.post_password_client, post_jfdz, hjy_client and hjy_client_old use handler instead, which
 * forwards the raw body to the CallBack given to the other constructor. Which constructor built
 * the instance therefore decides which group of request methods it can serve.
 */
package com.alvalor.meenginechallenge.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.ResponseException;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {

    /**
     * Used both as the context for every Client call and for the toasts shown by handlerCallBack,
     * so it must stay valid until the last response arrives.
     */
    public Context mContext;
    String TAG = "Api";
    // 标记是否显示错误提示
    private boolean displayError = true;

    /**
     * Builds an instance for the raw-response methods: only mCallBack2 is set, so mCallBack stays
     * null and any reply reaching handlerCallBack would throw NullPointerException when it calls
     * mCallBack.
     */
    public Api(Context context, CallBack callBack) {
        mCallBack2 = callBack;
        mContext = context;
    }

    /**
     * Builds an instance for the Client.post methods: only mCallBack is set, so mCallBack2 stays
     * null and a reply reaching handler would throw NullPointerException.
     */
    public Api(Context context, AjaxCallBack<Object> ajaxCallBack) {
        mCallBack = ajaxCallBack;
        mContext = context;
    }

    /**
     * Receives start, success and failure events relayed by handlerCallBack; success carries only
     * the unwrapped response value, and failure carries code 1, 2 or 3.
     */
    public AjaxCallBack<Object> mCallBack;

    /**
     * Receives the raw response bodies relayed by handler, with no envelope parsing and no error
     * code.
     */
    public CallBack mCallBack2;

    /**
     * 关闭错误弹出窗口
     */
    public void setErrorOff() {
        // Nothing in this class sets the flag back to true, so the change lasts for the instance's
        // lifetime; it silences only the toasts in handlerCallBack, while failures still reach
        // mCallBack.
        displayError = false;
    }

    /**
     * 解析返回数据
     *
     * @throws com.alvalor.meenginechallenge.utils.ResponseException
     * @throws org.json.JSONException
     */
    private String parse(String content) throws ResponseException, JSONException {
        // Throws JSONException when content is not a JSON object, which onSuccess reports to
        // mCallBack as code 2.
        JSONObject jsonObject = new JSONObject(content);
        Iterator iterator = jsonObject.keys();
        String errorMessage = "unkown error";
        // Only the first key the iterator yields is examined: {"response":"ok"} returns "ok",
        // {"error":"bad token"} throws with "bad token", and {} or a first key of any other name
        // throws with the default message.
        if (iterator.hasNext()) {
            String name = (String) iterator.next();

            if (name.equals("error"))
                errorMessage = jsonObject.getString(name);
            else if (name.equals("response"))
                return jsonObject.getString(name);
        }

        // Reached on every path except the response case, so the caller gets either the response
        // value or a ResponseException, never null from a missing key.
        throw new ResponseException(errorMessage);
    }

    /**
     * Callback for the raw-response methods: a successful body goes to mCallBack2 exactly as
     * received, with no toast, no parse step and no error code.
     */
    public AjaxCallBack<?> handler = new AjaxCallBack<String>() {

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
        }

        @Override
        public void onSuccess(String t) {
            mCallBack2.onSuccess(t);
        }

    };

    /**
     * Shared by every method that calls Client.post; each reply becomes one of four outcomes for
     * mCallBack: onSuccess with the unwrapped response, or onFailure with code 1 for a server
     * error, 2 for a malformed body and 3 for a transport failure.
     */
    public AjaxCallBack<?> handlerCallBack = new AjaxCallBack<String>() {

        @Override
        public void onStart() {
            // The superclass hook runs first, then mCallBack is told the request has begun, before
            // any success or failure event.
            super.onStart();
            mCallBack.onStart();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // strMsg is only logged; mCallBack later receives the Throwable's own message instead.
            L.i(strMsg);
            // The toast text is fixed and shown for every transport failure, whatever errorNo or
            // strMsg say.
            String message = "请检查网络连接";
            if (displayError)
                ToastUtil.ToastMessage(mContext, message);

            // Code 3 replaces the library's errorNo, so listeners see one code for all transport
            // failures.
            mCallBack.onFailure(t, 3, t.getMessage());
        }

        @Override
        public void onSuccess(String t) {
            L.i("onSuccess:" + t);
            try {
                // 抽出统一的错误提示功能
                String respContent = parse(t);
                L.i("onSuccess obj:" + respContent);
                mCallBack.onSuccess(respContent);
            } catch (ResponseException resonse) {
                // The server's error text is shown to the user as is, then forwarded with code 1.
                if (displayError)
                    ToastUtil.ToastMessage(mContext, resonse.getMessage());
                mCallBack.onFailure(resonse, 1, resonse.getMessage());
            } catch (JSONException e) {
                // A malformed body raises no toast, unlike the other two failure paths, and is
                // reported with code 2.
                mCallBack.onFailure(e, 2, e.getMessage());
            }
        }

    };

    /**
     * Posts with no parameters beyond the endpoint file and method string; the reply reaches
     * mCallBack through handlerCallBack.
     */
    public void getCurrentTerm() {
        AjaxParams params = new AjaxParams();
        Client.post(mContext, "System.php", "currentterm.query", params, handlerCallBack);
    }

    public void AreaQuery(String parent) {
        AjaxParams params = new AjaxParams();
        // The parent value is sent as given, with no empty or null check.
        params.put("parent", parent);
        Client.post(mContext, "System.php", "area.query", params, handlerCallBack);
    }

    public void SchoolQuery(String area) {
        AjaxParams params = new AjaxParams();
        params.put("area", area);
        Client.post(mContext, "System.php", "school.query", params, handlerCallBack);
    }

    /**
     * Sends no parameters; the request is told apart only by its method string.
     */
    public void appUpgrade() {
        AjaxParams params = new AjaxParams();
        Client.post(mContext, "System.php", "app.upgrade.forandroidphone.tttzs", params, handlerCallBack);
    }

    public void getStudyBook(String studyType, String token, String version, String grade, String term) {
        AjaxParams params = new AjaxParams();
        // TextUtils.isEmpty treats null and "" alike, so either becomes type "0", while a value
        // such as "3" is sent unchanged.
        String type = TextUtils.isEmpty(studyType) ? "0" : studyType;
        params.put("token", token);
        params.put("version", version);
        params.put("grade", grade);
        params.put("term", term);
        params.put("type", type);
        Client.post(mContext, "Tbstudy.php", "study.book", params, handlerCallBack);
    }

    /**
     * Sends the same bmid and psid pair that saveSJResult_TTS and saveVideoRecord send, under the
     * same keys.
     */
    public void getStudyContentForPad_CancelOrder(String token, String bmid, String psid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("psid", psid);
        Client.post(mContext, "Tbstudy.php", "study.section.process.getcontent.forpad.cancelorder", params,
                handlerCallBack);
    }

    public void getStudySectionListForPad(String token, String bkid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bkid", bkid);
        Client.post(mContext, "Tbstudy.php", "study.section.extend", params, handlerCallBack);
    }

    /**
     * Takes the same token and bkid as getStudySectionListForPad; only the method string differs.
     */
    public void getStudySectionListForPad_Ultimate(String token, String bkid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bkid", bkid);
        Client.post(mContext, "Tbstudy.php", "study.section.extend.ultimate", params, handlerCallBack);
    }

    /**
     * A rejected login arrives as onFailure code 1, with the server's message toasted unless
     * errors are switched off.
     */
    public void UserLogin(String token, String pwd) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pwd", pwd);
        Client.post(mContext, "LoginReg.php", "user.login", params, handlerCallBack);
    }

    public void getDefaultStuNo(String areacode) {
        AjaxParams params = new AjaxParams();
        params.put("areacode", areacode);
        Client.post(mContext, "LoginReg.php", "default.stuno", params, handlerCallBack);
    }

    public void studentRegister(String token, String pwd, String areacode, String gradecode, String nickname,
                                String mobile, String sex, String classcode) {
        // All eight arguments are sent as given, one key each, with no validation on the client
        // side.
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pwd", pwd);
        params.put("areacode", areacode);
        params.put("gradecode", gradecode);
        params.put("nickname", nickname);
        params.put("mobile", mobile);
        params.put("sex", sex);
        params.put("classcode", classcode);
        Client.post(mContext, "LoginReg.php", "student.reg", params, handlerCallBack);
    }

    /**
     * Same eight fields as studentRegister plus jxtcode, posted to a different method string.
     */
    public void jxtStudentRegister(String token, String pwd, String areacode, String gradecode,
                                   String nickname, String mobile, String sex, String classcode, String jxtcode) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pwd", pwd);
        params.put("areacode", areacode);
        params.put("gradecode", gradecode);
        params.put("nickname", nickname);
        params.put("mobile", mobile);
        params.put("sex", sex);
        params.put("classcode", classcode);
        params.put("jxtcode", jxtcode);
        Client.post(mContext, "LoginReg.php", "jxtuser.register", params, handlerCallBack);
    }

    //通过jxtcode获取用户token
    public void getTokenByJXTcode(String jxtcode) {
        AjaxParams params = new AjaxParams();
        params.put("jxtcode", jxtcode);
        Client.post(mContext, "LoginReg.php", "jxtuser.check", params, handlerCallBack);
    }

    /**
     * The mClass argument is sent under the key class, while every other argument keeps its own
     * name as key.
     */
    public void UserProfileEdit(String token, String area, String school, String grade, String mClass, String name,
                                String sex, String mobile, String address, String active, String birthday, String postcode, String email) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("area", area);
        params.put("school", school);
        params.put("grade", grade);
        params.put("class", mClass);
        params.put("name", name);
        params.put("sex", sex);
        params.put("mobile", mobile);
        params.put("address", address);
        params.put("active", active);
        params.put("birthday", birthday);
        params.put("postcode", postcode);
        params.put("email", email);
        Client.post(mContext, "User.php", "user.profile.edit", params, handlerCallBack);
    }

    /**
     * Differs from the other overload only by the extra nickname field and its own method string,
     * so the overload chosen decides which server method runs.
     */
    public void UserProfileEdit(String token, String area, String school, String grade, String mClass, String name,
                                String sex, String mobile, String address, String active, String birthday, String postcode, String email, String nickname) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("area", area);
        params.put("school", school);
        params.put("grade", grade);
        params.put("class", mClass);
        params.put("name", name);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("mobile", mobile);
        params.put("address", address);
        params.put("active", active);
        params.put("birthday", birthday);
        params.put("postcode", postcode);
        params.put("email", email);
        Client.post(mContext, "User.php", "user.profile.edit.withnickname", params, handlerCallBack);
    }

    public void getUserProfile(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "User.php", "user.profile", params, handlerCallBack);
    }

    public void getUserAvatar(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "User.php", "user.header.get", params, handlerCallBack);
    }

    public void uploadUserAvatar(String token, String path) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        // With a null or empty path, only the token is posted.
        if (!TextUtils.isEmpty(path)) {
            L.i("upload image " + path);
            File myFile = new File(path);

            try {
                // If the file cannot be opened, the stack trace is printed and the request is
                // still posted, carrying only the token.
                params.put("file", myFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Client.post(mContext, "User.php", "user.header.upload", params, handlerCallBack);
    }

    public void getAccoutJF(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "Account.php", "jf.query", params, handlerCallBack);
    }

    public void getWishJF(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "Account.php", "wishjf.query", params, handlerCallBack);
    }

    /**
     * Value and text are both sent as strings with no range or length check here.
     */
    public void setWishJF(String token, String wjfvalue, String wjfcontent) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("wjfvalue", wjfvalue);
        params.put("wjfcontent", wjfcontent);
        Client.post(mContext, "Account.php", "setWishjf", params, handlerCallBack);
    }

    public void modifyPassword(String token, String password, String newPassword) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("password", password);
        // The Java argument newPassword goes out under the lowercase key newpassword.
        params.put("newpassword", newPassword);
        Client.post(mContext, "Account.php", "payment.password.edit", params, handlerCallBack);
    }

    /**
     * 保存随堂试卷结果
     */
    public void saveSJResult_TTS(String token, String bmid, String psid, String result, String pid, String type,
                                 String utime, String stime) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("psid", psid);
        params.put("result", result);
        params.put("pid", pid);
        params.put("type", "1");
        params.put("utime", utime); //做题用时
        params.put("stime", stime); //做题时间
        // src is fixed to android here, as in several other result and ReCHG requests in this
        // class.
        params.put("src", "android");
        L.i("用户名" + params.toString());
        L.i("试卷记录请求：" + result);
        Client.post(mContext, "TbstudyExtend.php", "save.sj.result.tts", params, handlerCallBack);
    }

    /**
     * 上传随堂试卷结果，附带试卷编号
     */
    public void saveSJResultReCHG(String token, String bmid, String psid, String result, String pid, String type,
                                  String utime, String seqid) {
        // Carries seqid instead of stime and posts to a different method string from
        // saveSJResult_TTS.
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("psid", psid);
        params.put("result", result);
        params.put("pid", pid);
        params.put("type", "1");
        params.put("utime", utime); //做题用时
        params.put("seqid", seqid);
        params.put("src", "android");
        L.i("试卷记录请求：" + result);
        Client.post(mContext, "TbstudyExtend.php", "sava.sj.test.replay", params, handlerCallBack);
    }

    /**
     * 保存试题结果
     */
    public void saveSTResult(String token, String bmid, String result, String type) {
        // Sends no psid, unlike the paper result methods above.
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("result", result);
        params.put("type", "2");
        params.put("src", "android");
        L.i("试题记录请求：" + result);
        Client.post(mContext, "TbstudyExtend.php", "save.st.result", params, handlerCallBack);
    }

    /**
     * 保存视频观看记录
     */
    public void saveVideoRecord(String token, String bmid, String psid, String vid) {
        // Unlike the other save methods, this one adds no src field.
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("psid", psid);
        params.put("vid", vid);
        Client.post(mContext, "TbstudyExtend.php", "save.video.record", params, handlerCallBack);
    }

    /**
     * @param gradecode 年级代码
     */
    public void attendChallenge(String token, String gradecode) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("gradecode", gradecode);
        Client.post(mContext, "Challenge.php", "attend.challenge.test", params, handlerCallBack);
    }

    /**
     * 查询是否参加过挑战
     */
    public void checkIsAttendChallenge(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "Challenge.php", "check.is.attend", params, handlerCallBack);
    }

    /**
     * Like most Challenge.php calls, it pairs the token with a single lookup key, here bookid.
     */
    public void getTotalScoreByBookId(String token, String bookid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bookid", bookid);
        Client.post(mContext, "Challenge.php", "get.total.score.bybookid", params, handlerCallBack);
    }

    public void getSectionForChallenge(String token, String bookid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bookid", bookid);
        Client.post(mContext, "Challenge.php", "get.section.for.challenge", params, handlerCallBack);
    }

    /**
     * Same token and bookid as getSectionForChallenge; only the method string differs.
     */
    public void getSectionForChallengeNew(String token, String bookid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bookid", bookid);
        Client.post(mContext, "Challenge.php", "get.section.for.challenge.new", params, handlerCallBack);
    }

    public void loginChallenge(String token, String pwd) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pwd", pwd);
        Client.post(mContext, "Challenge.php", "login.challenge.test", params, handlerCallBack);
    }

    public void getPaperScoreByPid(String token, String pid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pid", pid);
        Client.post(mContext, "Challenge.php", "get.paper.score.bypid", params, handlerCallBack);
    }

    /**
     * Same parameters as getPaperScoreByPid, sent to a separate method string.
     */
    public void getPaperScoreByPidAfterTest(String token, String pid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pid", pid);
        Client.post(mContext, "Challenge.php", "get.paper.score.bypid.aftertest", params, handlerCallBack);
    }

    /**
     * Adds seqid to the pid lookup, matching the seqid sent by saveSJResultReCHG.
     */
    public void getPaperScoreByPidAndSeqidForReCHG(String token, String pid, String seqid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("pid", pid);
        params.put("seqid", seqid);
        Client.post(mContext, "Challenge.php", "get.paper.score.bypidandseqid.rechg", params, handlerCallBack);
    }

    public void getUserStarLevel(String token) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        Client.post(mContext, "Challenge.php", "get.user.star.level", params, handlerCallBack);
    }

    /**
     * Sends no token or any other parameter.
     */
    public void getNumOfChallengeUsers() {
        AjaxParams params = new AjaxParams();
        Client.post(mContext, "Challenge.php", "get.num.challenge.user", params, handlerCallBack);
    }

    public void getStarChart(String token, String gradecode) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("gradecode", gradecode);
        Client.post(mContext, "Challenge.php", "get.charts.stars", params, handlerCallBack);
    }

    /**
     * Sends only pid, with no token or src.
     */
    public void getExamQuestionInfo(String pid) {
        AjaxParams params = new AjaxParams();
        params.put("pid", pid);
        Client.post(mContext, "Challenge.php", "get.examquestion.info", params, handlerCallBack);
    }

    /**
     * Unlike getExamQuestionInfo, this variant also sends token and src.
     */
    public void getExamQuestionInfoReCHG(String token, String pid) {
        AjaxParams params = new AjaxParams();
        params.put("pid", pid);
        params.put("token", token);
        params.put("src", "android");
        Client.post(mContext, "Challenge.php", "get.examquestion.info.ReCHG", params, handlerCallBack);
    }

    /**
     * Sends uid where loginChallenge sends token.
     */
    public void thirdPartyLoginChallenge(String uid, String pwd) {
        AjaxParams params = new AjaxParams();
        params.put("uid", uid);
        params.put("pwd", pwd);
        Client.post(mContext, "Challenge.php", "login.challenge.sso", params, handlerCallBack);
    }

    //挑战课本
    public void getTTTZSStudyBook(String studyType, String token, String version, String grade, String term) {
        AjaxParams params = new AjaxParams();
        // Applies the same empty-to-"0" rule for type as getStudyBook.
        String type = TextUtils.isEmpty(studyType) ? "0" : studyType;
        params.put("token", token);
        params.put("version", version);
        params.put("grade", grade);
        params.put("term", term);
        params.put("type", type);
        Client.post(mContext, "Challenge.php", "challenge.book", params, handlerCallBack);
    }

    /**
     * 获取错题记录
     */
    public void getMyErrorRecordByBmidAndPsidExtend(String token, String bmid, String psid, String seqid, String pid) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("bmid", bmid);
        params.put("psid", psid);
        params.put("seqid", seqid);
        params.put("pid", pid);
        params.put("src", "android");
        // The bmid, psid, seqid and pid values pass through unchanged, with src fixed to android.
        Client.post(mContext, "StudyAnalysis.php", "get.subject.myErrorRecord.bybmidandpsid.changetype2and4",
                params, handlerCallBack);
    }

    /**
     * 修改昵称
     */
    public void changeNickName(String token, String nickName, String mobile) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("nickname", nickName);
        params.put("mobile", mobile);
        Client.post(mContext, "Challenge.php", "set.userinfo.nickname", params, handlerCallBack);
    }

    /**
     * 获取活动
     */
    public void getActivity(String method) {
        AjaxParams params = new AjaxParams();
        params.put("method", method);
        // Always asks for PAGE 1 with LIMIT 10, so later pages are never requested from this
        // method.
        params.put("PAGE", "1");
        params.put("LIMIT", "10");
        Client.post(mContext, "activity.php", "getActivity_chg", params, handlerCallBack);
    }

    /**
     * 意见和反馈
     */
    public void feedBack(String token, String c) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        // The feedback text goes under the single-letter key c.
        params.put("c", c);
        Client.post(mContext, "Challenge.php", "set.user.questions", params, handlerCallBack);
    }

    /**
     * 通过手机号获取用户信息
     */
    public void getPassword(String mobile, String appid, String appkey, String src, String sign) {
        AjaxParams params = new AjaxParams();
        // From here on, the method name travels inside params, since these Client helpers take no
        // method argument; replies go through handler and reach mCallBack2 raw.
        params.put("method", "user.app.getuserinfobymobile");
        params.put("mobile", mobile);
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("src", src);
        params.put("sign", sign);
        Client.post_password_client(mContext, params, handler);
    }

    /**
     * 注册
     */
    public void userRegister(String appid, String appkey, String src, String sign, String mobile, String usertype,
                             String truename, String loginpwd, String gradecode) {
        AjaxParams params = new AjaxParams();
        // Credentials and the caller's sign are forwarded as given; no signing happens in this
        // class.
        params.put("method", "user.app.userreg");
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("src", src);
        params.put("sign", sign);
        params.put("mobile", mobile);
        params.put("usertype", usertype);
        params.put("truename", truename);
        params.put("loginpwd", loginpwd);
        params.put("gradecode", gradecode);
        Client.post_password_client(mContext, params, handler);
    }

    public void sendShortMessage(String appid, String appkey, String src, String sign, String mobile, String jxtcode,
                                 String type) {
        AjaxParams params = new AjaxParams();
        // The type value is passed through unchanged beside mobile and jxtcode.
        params.put("method", "user.app.sendaccpass");
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("src", src);
        params.put("sign", sign);
        params.put("mobile", mobile);
        params.put("jxtcode", jxtcode);
        params.put("type", type);
        Client.post_password_client(mContext, params, handler);
    }

    public void B_Intergral_Interf(String intergralid, String userid) {
        AjaxParams params = new AjaxParams();
        params.put("method", "B_Intergral_InterfTwo");
        params.put("intergralid", intergralid);
        params.put("userid", userid);
        // src is the fixed "15" here rather than a caller value.
        params.put("src", "15");
        Log.i("params", params.toString());
        // Posts through post_jfdz with handler, so the raw reply goes to mCallBack2.
        Client.post_jfdz(mContext, params, handler);
    }

    public void getHJYUserInfo(String access_token, String open_id, String client_id, String format, String state,
                               String sig) {
        AjaxParams params = new AjaxParams();
        params.put("access_token", access_token);
        params.put("open_id", open_id);
        params.put("client_id", client_id);
        params.put("format", format);
        params.put("state", state);
        params.put("sig", sig);
        // Posts through hjy_client with no method entry; all six values are forwarded as given.
        Client.hjy_client(mContext, params, handler);
    }

    public void dealWithSYDInfo(String appid, String appkey, String src, String sign, String uid, String uidxxt,
                                String mobile, String gradecode, String username, String currentcity, String classes, String classid,
                                String classidxxt, String classname, String gradename, String school, String schoolid, String schoolidxxt,
                                String schoolname, String cityid, String cityname, String countyid, String countyname) {
        AjaxParams params = new AjaxParams();
        // Each of the 23 arguments maps to a key of the same name, after the fixed method entry.
        params.put("method", "user.xxt.manage.access");
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("src", src);
        params.put("sign", sign);
        params.put("uid", uid);
        params.put("uidxxt", uidxxt);
        params.put("mobile", mobile);
        params.put("gradecode", gradecode);
        params.put("username", username);
        params.put("currentcity", currentcity);
        params.put("classes", classes);
        params.put("classid", classid);
        params.put("classidxxt", classidxxt);
        params.put("classname", classname);
        params.put("gradename", gradename);
        params.put("school", school);
        params.put("schoolid", schoolid);
        params.put("schoolidxxt", schoolidxxt);
        params.put("schoolname", schoolname);
        params.put("cityid", cityid);
        params.put("cityname", cityname);
        params.put("countyid", countyid);
        params.put("countyname", countyname);
        Client.post_password_client(mContext, params, handler);
    }

    public void changeToken(String token, String client_id, String format, String state, String sig) {
        AjaxParams params = new AjaxParams();
        params.put("token", token);
        params.put("client_id", client_id);
        params.put("format", format);
        params.put("state", state);
        params.put("sig", sig);
        // Uses hjy_client_old rather than hjy_client; like getHJYUserInfo, it adds no method
        // entry.
        Client.hjy_client_old(mContext, params, handler);
    }

    public void heartJumping(String appid, String appkey, String src, String sign, String studycode, String token,
                             String clientip, String source) {
        AjaxParams params = new AjaxParams();
        // Sends method token.sso with the current token and client IP; the reply reaches
        // mCallBack2 unparsed.
        params.put("method", "token.sso");
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("src", src);
        params.put("sign", sign);
        params.put("studycode", studycode);
        params.put("token", token);
        params.put("clientip", clientip);
        params.put("source", source);
        Client.post_password_client(mContext, params, handler);
    }
}
