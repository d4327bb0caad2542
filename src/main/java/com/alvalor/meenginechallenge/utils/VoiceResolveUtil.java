/*
 * Pulls an audio address out of HTML. getMp3Url takes the text from just after src=" to the end of
 * ".mp3" inside an embed element. getMp3UrlExtend takes the text after a flashvars marker up to
 * ".flv". When nothing is found, both return an empty string.
 */
package com.alvalor.meenginechallenge.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @typename VoiceResolveUtil
 * @description get mp3 url
 */
public class VoiceResolveUtil {

	public static String getMp3Url(String embedTagString) {

		// The greedy ".*" does not cross newlines, so a match runs from the first "<embed" to the
		// last "</embed>" on one line. The loop below keeps only the last match found.
		String pattern = "(<embed).*(</embed>)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(embedTagString);
		String tempString = "";
		String mp3_path = "";
		while (m.find()) {
			tempString = m.group();
		}
		if (!"".equals(tempString)) {
			// When src=" is missing, Firstindex becomes 4. When ".mp3" is missing, Lastindex
			// becomes 3, which is less than any Firstindex, so substring throws and the catch
			// leaves mp3_path empty.
			int Firstindex = tempString.indexOf("src=\"") + 5;
			int Lastindex = tempString.indexOf(".mp3") + 4;
			try {
				mp3_path = tempString.substring(Firstindex, Lastindex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("mp3_path---->" + mp3_path);
		}
		return mp3_path;
	}
	
	
	/**
	 * 从flashvars结构中提取flv音频地址
	 * @param html
	 * @return
	 */
	public static String getMp3UrlExtend(String html){		
		//判断是否包含“flashvars”结构
		if (!TextUtils.isEmpty(html)&&html.contains("flashvars")) {
		        //获取“flashvars”下标
				int startIndex = html.indexOf("flashvars")+16;
				//裁剪flashvars后面的字符串
				String temp = html.substring(startIndex, html.length()-1);
				//判断是否格式正确
				if (!TextUtils.isEmpty(temp)&&temp.contains("flv")) {
					// The check above looks for "flv", but this looks for ".flv"; if that is
					// absent, endIndex is 3 and var is just the first three characters.
					int endIndex = temp.indexOf(".flv")+4;
					//获取网络地址
					String var = temp.substring(0, endIndex);
					String mp3Url = var;
					System.out.println("var--->"+var);
					try {
						if (var.startsWith("=\"file=")) {
							System.out.println("var-sub1-->"+var);
							// Cuts off the 7-character prefix =\"file= so that only the address
							// remains.
							mp3Url = var.substring(7, var.length());
							System.out.println("var-sub2-->"+mp3Url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return mp3Url;
				}else {
					return "";
				}
		}else {
			return "";
		}
	}
}
