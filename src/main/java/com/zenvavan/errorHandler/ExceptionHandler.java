/*
 * Installed as a thread's uncaught-exception handler, it writes the crash stack trace to standard
 * error and opens ForceClose with that trace in the "crash" extra.
 */
package com.zenvavan.errorHandler;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{

    private  Context myContext;

    public ExceptionHandler(Context context)
    {
        myContext = context;
    }

    public void uncaughtException(Thread thread, Throwable exception)
    {
        StringWriter stackTrace =  new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.err.println(stackTrace);
        Intent intent = new Intent(myContext,  ForceClose.class);
        intent.putExtra("crash", stackTrace.toString());
        myContext.startActivity(intent);
        // The process ends only after startActivity returns, so ForceClose is launched before the
        // current process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
