/*
 * Turns stack trace text back into StackTraceElement objects. parseStackTrace splits the text into
 * lines and hands each one to parseStackElement, which cuts out class, method, file and line
 * number by searching for brackets and separators. A line that cannot be parsed becomes an element
 * whose class name is the whole line, so the array length always equals the number of lines.
 */
package com.baidu.vrbrowser.utils;

import android.util.Log;

import com.baidu.sw.library.utils.Logger2;

public class StackTraceParser {

    public static StackTraceElement[] parseStackTrace(String stackTraceInfo) {
        StackTraceElement[] result = null;
        // Log.i rejects a null message
        if (null != stackTraceInfo) {
            Log.i("StackTrace",stackTraceInfo);
        }
        if (null == stackTraceInfo || 0 == stackTraceInfo.length()) {
            return result;
        }

        // The regex is an escaped newline, so this splits on "\n". Trailing empty lines are
        // dropped by split, and a "\r" before a newline stays in its line.
        String[] stacks = stackTraceInfo.split("\\\n");
        if (0 != stacks.length) {
            result = new StackTraceElement[stacks.length];
            for (int i = 0; i < stacks.length; i++) {
                Logger2.info("StackTrace",stacks[i]);
                StackTraceElement emt = parseStackElement(stacks[i]);
                result[i] = emt;
            }
        }

        return result;
    }

    private static StackTraceElement parseStackElement(String stackInfo) {
        StackTraceElement result = null;
        try {
            String cls = null;
            String method = null;
            String file = null;
            String line = null;
            // get cls method content between brackets
            int posMethodEnd = stackInfo.indexOf(')', 0);
            // For "com.a.B.run(B.java:42)", the text up to ")" is the whole line and the part
            // before "(" is "com.a.B.run". It has no ':', so the last '.' splits class "com.a.B"
            // from method "run". The last bracket group "B.java:42)" gives file "B.java" and line
            // "42", with the closing ")" cut off.
            if (-1 != posMethodEnd) {
                String clsMethod = stackInfo.substring(0, posMethodEnd + 1);
                // get cls method content
                int posMethodExcludeBrackets = clsMethod.indexOf('(', 0);
                if (-1 != posMethodExcludeBrackets) {
                    String clsMethodExcludeBrackets = clsMethod.substring(0, posMethodExcludeBrackets);
                    // split cls and method name
                    int posClsEnd = clsMethodExcludeBrackets.lastIndexOf(':');
                    // A ':' takes priority over '.', so a "Class:method(" form also splits at the
                    // colon.
                    if (-1 == posClsEnd) {
                        posClsEnd = clsMethodExcludeBrackets.lastIndexOf('.');
                    }
                    if (-1 != posClsEnd) {
                        cls = clsMethodExcludeBrackets.substring(0, posClsEnd);
                        if (posClsEnd + 1 < clsMethod.length()) {
                            method = clsMethodExcludeBrackets.substring(posClsEnd + 1);
                        }
                    } else {
                        // will not happen
                        cls = clsMethod;
                    }

                    // get file line
                    int posFileStart = stackInfo.lastIndexOf('(');
                    // With no ':' inside the brackets, as in "(Native Method)", file and line stay
                    // null and the line number becomes 0.
                    if (-1 != posFileStart) {
                        String fileLine = stackInfo.substring(posFileStart + 1);
                        int posFileEnd = fileLine.lastIndexOf(':');
                        if (-1 != posFileEnd) {
                            line = fileLine.substring(posFileEnd + 1, fileLine.length() - 1);
                            file = fileLine.substring(0, posFileEnd);
                        }
                    }

                    Log.i("StackTrace","cls:" + cls + " method:" + method + " file:" + file + " line:" + line);

                    // A non-numeric line number throws here; the catch leaves result null, so the
                    // fallback below applies.
                    result = new StackTraceElement(cls, method, file, (null != line) ? Integer.parseInt(line) : 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == result) {
            result = new StackTraceElement(stackInfo, "", "", 0);
        }

        return result;
    }
}
