/*
 * Writes level-filtered log lines to the Android log, each prefixed with minutes and seconds since
 * the shared LogSink was created, and forwards ERROR lines as events through
 * MainActivity.trackEvent. Each static log method checks its enabled flag, then hands level,
 * optional tag, message and optional throwable to the sink. The sink builds the text and calls
 * report. setLevel recomputes all five flags, so levels must change through it rather than by
 * writing the flags.
 */
package app.base;

import android.util.Log;

import com.nortario.apps.main.MainActivity;

import io.monsterx.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import ui.expression.ExpressionScreenBase;

public class Logger {

    /**
     * INFO is a compile-time constant, so level is 3 at class init. The error, warn and info flags
     * start true, while debug and trace start false.
     */
    private static int level = Logger.INFO;
    private static final int TRACE=1;
    private static final int DEBUG=2;
    private static final int INFO=3;
    private static final int WARN=4;
    private static final int ERROR=5;

    /**
     * A flag is true when level is at or below its number, so level 6 turns all five off.
     */
    public static boolean errorEnabled = level<=5;
    public static boolean warnEnabled = level<=4;
    public static boolean infoEnabled = level<=3;
    public static boolean debugEnabled = level<=2;
    public static boolean traceEnabled = level<=1;

    private static LogSink sink = new LogSink();



    /**
     * Returns the time since start (epoch milliseconds) as "mm:ss", or just "ss" under one minute.
     * For example, 125000 ms gives "02:05" and 7000 ms gives "07". Minutes never wrap, so 100 or
     * more print without padding.
     */
    public static String formatElapsed(long start) {
        StringBuilder sb = new StringBuilder(256);
        long timeStamp = new Date().getTime();

        long elapsed;
        elapsed= (timeStamp-start);
        long mins=(elapsed/(1000*60));
        long secs=(elapsed/1000)%60;

        if (mins!=0)
        {
            if (mins<=9) sb.append('0');
            sb.append(mins);
            sb.append(':');
        }
        if(secs <= 9) sb.append('0');
        sb.append(secs);
        return sb.toString();
    }

    public static void  disableLogging() {
        setLevel(ERROR+1);

    }

    public static void setLevel(int newlevel) {
        level = newlevel;
        errorEnabled = level<=5;
        warnEnabled = level<=4;
        infoEnabled = level<=3;
        debugEnabled = level<=2;
        traceEnabled = level<=1;
    }

    public static void logDuration(long start,String value,String computedText) {
        String z= formatElapsed(start);
        // Durations under one second format as "00" and are skipped. From one minute up the text
        // always contains a colon, so it is logged.
        if (warnEnabled)
            if (!z.equals("00"))
                sink.write(WARN, "Duration", z + " " + value + " " + computedText, null);
    }

    public static void logWarn(String msg) {
        if(warnEnabled)sink.write(WARN, null, msg, null);
    }
    public static void logError(String tag, String msg) {
        if(errorEnabled)sink.write(ERROR, tag, msg, null);
    }

    public static void logError(String msg, Throwable ex) {
        if(errorEnabled)sink.write(ERROR, null, msg, ex);
    }

    /**
     * Same format as formatElapsed, but always shows minutes and measures from the sink's
     * creation: 7 seconds gives "00:07".
     */
    public static String currentTimestamp() {
        StringBuilder sb = new StringBuilder(256);
        long timeStamp = new Date().getTime();

        long elapsed;
        elapsed= (timeStamp-sink.startTime);
        long mins=(elapsed/(1000*60));
        long secs=(elapsed/1000)%60;
        if (mins<=9) sb.append('0');
        sb.append(mins);
        sb.append(':');
        if (secs<=9) sb.append('0');
        sb.append(secs);
        return sb.toString();
    }

    public static void logDebug(String msg) {
        if(debugEnabled)  sink.write(DEBUG, null, msg, null);
    }


    public static void logWarn(String tag,String msg) {
        if(warnEnabled)sink.write(WARN, tag, msg, null);
    }

    public static void logTrace(String msg) {
        if(traceEnabled)sink.write(TRACE, null, msg, null);
    }

    public static void logDebug(String tag,String msg) {
        if(debugEnabled)  sink.write(DEBUG, tag, msg, null);
    }

    public static class LogSink {
       private final long startTime;
        public LogSink() {
            startTime =new Date().getTime();
        }
        /**
         * Builds "mm:ss LEVEL: [tag] msg", plus the trimmed stack trace on a new line. A level
         * number outside 1 to 5 adds no label.
         */
        public void write(int level, String tag, String msg, Throwable ex) {
            StringBuilder sb = new StringBuilder(256);
            long timeStamp = new Date().getTime();

            long elapsed;
            elapsed= (timeStamp-startTime);
            long mins=(elapsed/(1000*60));
            long secs=(elapsed/1000)%60;
            if (mins<=9) sb.append('0');
            sb.append(mins);
            sb.append(':');
            if (secs<=9) sb.append('0');
            sb.append(secs);
            switch (level) {
                case TRACE:
                    sb.append(" TRACE: ");
                    break;
                case DEBUG:
                    sb.append(" DEBUG: ");
                    break;
                case INFO:
                    sb.append(" INFO: ");
                    break;
                case WARN:
                    sb.append(" WARN: ");
                    break;
                case ERROR:
                    sb.append(" ERROR: ");
                    break;
            }
            if  (tag!=null) {
                sb.append('[');
                sb.append(tag);
                sb.append("] "); 
            };
            sb.append(msg); 
            if(ex!=null) {
                StringWriter sw = new StringWriter(256);
                ex.printStackTrace(new PrintWriter(sw));
                sb.append('\n');
                sb.append(sw.toString().trim());
            }

            report(sb.toString(),level);
        }

        /**
         * Every line goes to Log.e under "myLog" whatever its level, and only ERROR lines are also
         * tracked.
         */
        protected void report(String s,int level) {
            Log.e("myLog",s);
            if(level == Logger.ERROR) {
                String cmd="";
                // Drops the timestamp so that s starts with "ERROR: ".
                s=s.substring(s.indexOf("ERROR"));
                if(s.contains("[Read Input]"))
                {
                    // "ERROR: " is 7 characters and "[Read Input] " is 13 more. When that tag
                    // leads, offset 20 is where the message starts. s then keeps the text up to
                    // the first ']'.
                    cmd = s.substring(20);
                    s = s.subSequence(0,s.indexOf(']')+1).toString();
                }
                else if(s.contains(MainActivity.getAppContext().getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon)))
                {
                    // Applies the same cut for a tag read from a string resource: its length, plus
                    // 7 for "ERROR: ", plus 3 for "[" and "] " around it.
                    cmd = s.substring(MainActivity.getAppContext().getString(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon).length() + 7 + 3);
                    s = s.subSequence(0,s.indexOf(']')+1).toString();
                }
                else if(ExpressionScreenBase.root!=null)
                    cmd = ExpressionScreenBase.root.toString();
                // Otherwise cmd is the current expression root's text when one exists. Lines
                // mentioning WorkView carry the whole line in cmd and keep in s only the part
                // before the first ']', or all of it if there is none.
                if(s.contains("WorkView"))
                {
                    cmd = s + " | " + cmd;
                    s = s.subSequence(0,s.indexOf(']') < 0 ? s.length() : s.indexOf(']')).toString();
                }
                // Sent with category "Log", action s and label cmd.
                MainActivity.trackEvent(MainActivity.getAppContext(),"Log", s,cmd);
            }
        }
    }
}
