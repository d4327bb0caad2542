/*
 * Compile-time constants grouped into nested classes: activity request codes, local preference
 * keys and stored values, intent extra keys, a broadcast action, a test switch and first-run
 * preference keys.
 */
package com.alvalor.meenginechallenge.constant;

public class Constant {

    /**
     * A compile-time constant, so code guarded by it cannot be switched without rebuilding.
     */
    public static final boolean DEBUG = true;// 调试

    /**
     * Codes passed with activity results; the five values are distinct so a result handler can
     * tell which request returned.
     */
    public static class REQUEST_CODE {
        public static final int TAKE_PHOTO = 990;
        public static final int GET_PHOTO = 991;
        public static final int TAKE_VIDEO = 992;
        public static final int REFRESH_ALBUM = 888;
        public static final int CORP_IMAGE = 999;
    }

    /**
     * Preference keys. MODE_NORMAL and MODE_JXT are values stored under LOGIN_MODE rather than
     * keys. TERM and GRADE hold zero-based indexes as written by Fragment_AttendCHG, e.g. term 3
     * is stored as 2.
     */
    public static class LOCAL {
        public static final String TOKEN = "local.token";
        public static final String JXT_USERNAME = "local.jxt.username";
        public static final String JXT_PWD = "local.jxt.pwd";
        public static final String AUTO_LOGIN = "local.autoLogin";
        public static final String REMEMBER_PWD = "local.rememberPwd";
        /**
         * 登录模式
         */
        public static final String LOGIN_MODE = "local.loginmode";
        public static final String MODE_NORMAL = "mode.normal";
        public static final String MODE_JXT = "mode.jxt";
        /**
         * 选择的月份
         */
        public static final String TERM = "local.term";
        public static final String GRADE = "local.grade";
        public static final String SUBJECT = "local.subject";
        /**
         * 密码备份
         */
        public static final String PWD = "local.pwd";
        public static final String PWD2 = "local.pwd2";

        public static final String JIANQUAN = "local.jianquan";
        public static final String JIANQUANTIME = "local.jianquantime";
        public static final String JXTCODE = "local.jxtcode";
        public static final String CLIENTIP = "local.clientip";

    }

    /**
     * Keys for intent extras, each prefixed "intent." so they stay apart from the preference keys.
     */
    public static class INTENT_KEY {
        public static final String EQLIST = "intent.eqlist";
        public static final String SJRESULT = "intent.sjresult";
        public static final String IS_SETANSWER = "intent.is_setanswer";
        public static final String BMID = "intent.bmid";
        public static final String PID = "intent.pid";
        public static final String PSID = "intent.psid";
        public static final String NICKNAME = "intent.nickname";

        public static final String SEQID = "intent.seqid";
        public static final String KID = "intent.kid";
        public static final String BKID = "intent.bkid";
        public static final String PSTITLE = "intent.pstitle";  // 试卷标题

        public static final String IS_TEST = "intent.is_test";   // 判断是否是测试
        public static final String IS_CANCEL_NEXT_AND_PREVIOUS = "intent.iscancelnextandprevious";   //是否取消上下题  默认可以 为null
        public static final String SUBJECT_CODE = "intent.subjectcode"; // 学科代码

        public static final String IS_SHOW_SJRESULT = "intent.is.show.sjresult"; // 判断是否显示SJRESULT界面

    }

    public static class INTENT_ACTION {
        public static final String FINISH_LOGINACTIVITY = "com.alvalor.meenginechallenge.finishloginactivity";
    }


    /***
     *
     *       tip: 临时测试 开关
     *
     */
    public static class TEST_FLAG {
        /**
         * Set to true, which per its comment skips the service-code check.
         */
        public static final boolean IS_CANCEL_CHECK_USERPACKAGE = true; //true 取消判断服务编码
    }


    /**
     * First-run keys. IS_SHOW_RULE is true while the rule should still be shown and becomes false
     * when the "not show again" box is checked.
     */
    public static class INIT {
        public static final String IS_SHOW_RULE = "init.isShowRule";
        public static final String IS_REQUESTED_GRADE = "init.isRequestedGrade";      // 是否进行过年级操作
        public static final String IS_REQUESTED_TERM = "init.isRequestedTerm";      // 是否进行过学期操作
    }

}
