/*
 * Makes a copy of an HTML string with upper-case "<IMG" openings lowered. When the string holds
 * more than one img tag, it puts the STYLE block in front so every image gets a bottom border, and
 * the second variant also puts an inline style on the last img to remove its border. Counting goes
 * through countStr, which recurses and adds to the shared static counter, so each caller zeroes
 * counter first.
 */
package com.alvalor.meenginechallenge.utils;

import android.text.TextUtils;

/**
 * 检查html中的img
 *
 * @typename CheckImgTag
 */
public class CheckImgTag {
    public static final String STYLE = "<style>" +
            "img{border-bottom:2px solid #166987}" +
            "</style>";

    /**
     * 统一img标签大小写,多个img时增加样式
     *
     * @param qContent_TV
     * @return
     */
    public static String conventQContentTV(String qContent_TV) {
        // Null or empty input gives back an empty string, never null.
        if (TextUtils.isEmpty(qContent_TV)) {
            return "";
        } else {
            qContent_TV = qContent_TV.replace("<IMG", "<img");
            // countStr only ever adds to counter, so without this reset a count left over from an
            // earlier call would be added in.
            counter = 0;
            if (countStr(qContent_TV, "<img") > 1) {
                qContent_TV = STYLE + qContent_TV;
            }
            return qContent_TV;
        }
    }

    public static int counter = 0;

    /**
     * 计算ch在字符串print_r中出现的次数(需先将counter置0),未出现时返回0
     *
     * @param print_r
     * @param ch
     * @return
     */
    public static int countStr(String print_r, String ch) {
        // On each match, counter goes up and the call recurses on the text after that match; the
        // outer call then reads counter, which by then holds the full count. Example: "<img a><img
        // b>" raises counter to 1, recurses on " a><img b>" and raises it to 2, then " b>" has no
        // match; so the outer call returns 2.
        int result = 0;
        if (print_r.indexOf(ch) != -1
                && print_r.indexOf(ch) != -1) {
            counter++;
            countStr(print_r.substring(print_r.indexOf(ch)
                    + ch.length()), ch);
            result = counter;
        }
        return result;
    }

    /**
     * 统一img标签大小写,多个img时增加样式,并去掉最后一个img的边框
     *
     * @param qContent_TV
     * @return
     */
    public static String conventQContentTV2(String qContent_TV) {
        if (TextUtils.isEmpty(qContent_TV)) {
            return "";
        } else {
            qContent_TV = qContent_TV.replace("<IMG", "<img");
            counter = 0;
            int sum = countStr(qContent_TV, "<img");
            if (sum > 1) {
                qContent_TV = STYLE + qContent_TV;
            }
            // lastIndex is found in the string that already has STYLE in front, and STYLE itself
            // holds no "<img", so this still finds the last real tag.
            if (sum > 1) {
                int lastIndex = qContent_TV.lastIndexOf("<img"); //因为可能有多个img，所以先取得最后一个img开始的位置
                StringBuffer stringBuffer = new StringBuffer(qContent_TV);
                String newString = " style=\"border:0px;\" ";
                // Adding 5 skips "<img" and one more character, normally the space after the tag
                // name. Example: a tag at index 40 gets the style put in at 45, right after "<img
                // ".
                stringBuffer.insert(lastIndex + 5, newString);
                qContent_TV = stringBuffer.toString();
                System.out.println("html--->" + qContent_TV);
            }
            return qContent_TV;
        }
    }
}
