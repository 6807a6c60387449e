/*
 * Groups string helpers on a lazily created shared instance: blank checks, whitespace removal,
 * ASCII tests, splitting and joining, HTML-styled Spanned text for amounts and prompts, date
 * formatting and null-tolerant comparisons. Several helpers build on isEmpty and getStringList.
 */
package com.cyvator.yiweike.utils;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static StringUtil stringUtil = null;
	public static final String SY_NUM1 = ",";// 多个一样的元素分割时使用

	public static StringUtil getInstance() {
		if (stringUtil == null) {
			synchronized (StringUtil.class) {
				if (stringUtil == null) {
					stringUtil = new StringUtil();
				}
			}
		}
		return stringUtil;
	}

	public boolean isEmpty(String input) {
		// The literal text "null" also counts as empty, and so does a string made only of spaces,
		// tabs, newlines and carriage returns.
		if (input == null || "".equals(input) || "null".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				return false;
			}
		}
		return true;
	}

	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Removes every whitespace character, so "a b\tc" becomes "abc"; null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 判断信息中是否含有非英文
	 * 
	 * @param msg
	 * @return 如果传进来的字符串中包含中文汉字，那么返回false，反之，返回true。
	 */
	public boolean isMessageEnglish(String msg) {
		// True only when every character lies in 0x00–0x7F; an empty string counts as English.
		return java.util.regex.Pattern.matches("^[\\x00-\\x7F]*$", msg);
	}

	/**
	 * 分割字符串，获取指定String字符串
	 * 
	 * @param string
	 *            要获取的字符串
	 * @param splitter
	 *            获取的字符串所有的条件
	 * @return
	 */
	public List<String> getStringList(String string, String splitter) {
		List<String> list = new ArrayList<String>();
		// Each character of splitter acts as a delimiter and empty tokens are skipped, so "a,,b"
		// with "," yields [a, b].
		StringTokenizer st = new StringTokenizer(string, splitter);
		while (st.hasMoreElements()) {
			list.add(st.nextToken());
		}
		return list;
	}

	/**
	 * 获取特定的文字样式
	 */
	public Spanned getAnewString(String headStr, double money, String tailStr) {
		// For 12.5 the text "12.5" splits into "12" and "5"; the integer part is drawn in red at a
		// larger size, and the decimal part in red at normal size.
		List<String> strs = getStringList("" + money, ".");
		// 将金额变成红色
		String source = headStr + "<font color='#e73820'><big><big>"
				+ strs.get(0) + "</big></big></font>"
				+ "<font color='#e73820'>." + strs.get(1) + "</font>" + tailStr;
		return Html.fromHtml(source);
	}

	/**
	 * 扫码提示的文字样式
	 */
	public Spanned setHtmlText(String text1) {
		String st = "请在电脑浏览器中打开<font color='#1887e3'>%s</font>,扫码";
		return Html.fromHtml(String.format(st, text1));
	}

	/**
	 * 欢迎语的文字样式
	 */
	public Spanned setwelcomeText(String text1, String text2) {
		String st = "欢迎使用易题库移动版%s同学";
		return Html.fromHtml(String.format(st, text1, text2));
	}

	/**
	 * 获取字符串的获取的那个指定字符前的字符串，不含该字符时返回整个字符串
	 */
	public String getStrBeforeSplitter(String oriStr, String splitter) {
		// Cuts at the last occurrence, so "a/b/c" with "/" gives "a/b"; an empty or null input
		// gives "".
		return !isEmpty(oriStr) ? oriStr.substring(0,
				oriStr.contains(splitter) ? oriStr.lastIndexOf(splitter) : oriStr.length()) : "";
	}

	/**
	 * long date类型， 转换成 String，include：年月日时分
	 */
	@SuppressLint("SimpleDateFormat")
	public String getStringDate(Long date) {
		// date is read as epoch milliseconds and formatted in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * 判断一个字符串和另一个字符串是否相同
	 */
	public boolean sameStr(String one, String two) {
		// If either value is null the result is false, even when both are null.
		if (one != null && two != null) {
			return one.equals(two);
		} else
			return false;
	}

	/**
	 * 使用specifyString，拼接传递进来的字符串
	 * 
	 * @param strings
	 * @param specifyString
	 * @return
	 */
	public String getStringAppend(List<String> strings, String specifyString) {
		StringBuffer sb = new StringBuffer();
		boolean isSelect = false;
		// The separator goes only between elements, so [a, b, c] with "," gives "a,b,c", and an
		// empty list gives "".
		for (String data : strings) {
			if (isSelect) {
				sb.append(specifyString);
			}
			isSelect = true;
			sb.append(data);
		}
		return sb.toString();
	}

	/**
	 * 参数拼接,分隔符为","
	 * 
	 * @param strings
	 * @return
	 */
	public String getStringAppend(List<String> strings) {
		return getStringAppend(strings, SY_NUM1);
	}

	/**
	 * 判断字符串长度是否在6到20位之间。
	 * 
	 * @param text
	 * @return 如果字符串长度在6到20之间 返回true,否则返回false
	 */
	public boolean getTextSize(String text) {
		// Both bounds are inclusive; text must not be null.
		return text.length() >= 6 && text.length() <= 20 ? true : false;
	}

	/**
	 * 用sym2替换掉所有sym1表示的字符
	 */
	public String replaceAllComma2Spacing(String str, String sym1, String sym2) {
		// sym1 is read as a regular expression, so characters such as "." must be escaped to match
		// literally.
		return !isEmpty(str) ? str.replaceAll(sym1, sym2) : "";
	}
	
	/**
	 * 判断str1中是否包含str2
	 */
	public boolean isContains(String str1, String str2){
		// If either argument is null the result is false.
		return (str1 != null && str2 != null) ? str1.contains(str2) : false;

	}

}
