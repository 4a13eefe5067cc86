/*
 * Formats text for contact grouping and for posts whose timestamps are Unix seconds. The postline
 * helpers share one rule: a post lives 180 seconds after its timestamp, and each helper reports
 * part of that countdown.
 */
package com.cyriren.utils;

import java.util.regex.Pattern;

public class StringUtils {
    private static String[] GROUP_LETTERS = new String[] {
            "@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"
    };
    
    /**
     * Returns the shared static array itself, so writing into it changes what every later caller
     * sees.
     */
    public static String[] getContactGroupKeys() {
        return GROUP_LETTERS;
    }
    
    /**
     * 获取字符串的首字母（大写），首字符不是英文字母时返回#
     * 
     * @param str 待获取的字符串
     * @return String
     */
    public static String getAlpha(String str) {
        String returnString = null;
        if(null == str) {
            returnString = "#";
            return returnString;
        }
        if(str.trim().length() == 0) {
            returnString = "#";
            return returnString;
        }
        // Only the first character after trimming counts. An ASCII letter is upper-cased; anything
        // else, such as a digit or a Chinese character, maps to #.
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if(pattern.matcher(c + "").matches()) {
            returnString = (c + "").toUpperCase();
        } else {
            returnString = "#";
        }
        return returnString;
    }
    
    public static String parseTimeStamp(long time) {
        long times = System.currentTimeMillis() / 1000 - time;
        long mins = times / 60;
        // For example, 90 s ago gives 1 minute, 45 minutes gives 1 hour, 125 minutes gives 2
        // hours, and 3000 minutes gives 2 days. A time in the future gives a negative number of
        // seconds.
        return times < 60 ? times + "秒前" : mins <= 30 ? mins + "分钟前"
                : mins <= 60 ? "1小时前" : mins <= 1440 ? mins / 60 + "小时前" : mins / 1440 + "天前";
    }

    public static String parseTimeStamp2(long time) {
        long times = System.currentTimeMillis() / 1000 - time;
        long mins = times / 60;
        // During the first 180 s it counts down the seconds that remain, so the later labels start
        // at 3 minutes.
        return times < 180 ? "还剩" + (180 - times) + "秒" : mins <= 30 ? mins + "分钟前"
                : mins <= 60 ? "1小时前" : mins <= 1440 ? mins / 60 + "小时前" : mins / 1440 + "天前";
    }
    
    public static int parsePostlineBeleft(long time) {
        long live = time + 180;
        long curr = System.currentTimeMillis() / 1000;
        int left = (int) (live - curr);
        return left <= 0 ? 0 : left;
    }
    
    /**
     * Result is in milliseconds: 0 once expired, 1000 while 1 to 180 s remain, and the time above
     * 180 s for a post stamped ahead of the device clock.
     */
    public static long parsePostlineDelay(long time) {
        long live = time + 180;
        long curr = System.currentTimeMillis() / 1000;
        long left = live - curr;
        return left > 0 ? left > 180 ? (left - 180) * 1000 
                : 1000 : 0;
    }
    
    public static String parsePostlineTime(long time) {
        long live = time + 180;
        long curr = System.currentTimeMillis() / 1000;
        long left = live - curr;
        // Returns a bare number. When 60 s or fewer remain it is seconds; otherwise it is whole
        // minutes rounded up, so 61 s gives 2 and 125 s gives 3, capped at 3.
        return left <= 0 ? "0" : left > 0 && left <= 60 ? String.valueOf(left) 
                : left >= 180 ? "3" : String.valueOf((int) Math.ceil(left / 60f));
    }
}
