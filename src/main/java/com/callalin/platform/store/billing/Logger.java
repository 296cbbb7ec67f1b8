/*
 * Static logging facade that formats each message as the tag, a comma and a space, then the
 * message, and forwards it to ToyLog. Verbose and debug messages go through dd, warnings go
 * through d, and errors go through e.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.log.ToyLog;

public class Logger
{
    private static Logger logger = null;


    public static synchronized Logger getLogger()
    {
        if (logger == null)
        {
            logger = new Logger();
        }
        return logger;
    }

    public static void v(String tag, String msg)
    {
        ToyLog.dd(tag + ", " + msg);
    }

    public static void d(String tag, String msg)
    {
        ToyLog.dd(tag + ", " + msg);
    }

    public static void w(String tag, String msg)
    {
        ToyLog.d(tag + ", " + msg);
    }

    public static void e(String tag, String msg)
    {
        ToyLog.e(tag + ", " + msg);
    }
}
