/*
 * Installs, at application start, a default uncaught-exception handler. The handler writes each
 * crash's stack trace to a timestamped text file under the app's external files directory. It then
 * passes the exception on to whichever handler was installed before.
 */
package de.ixlavan.sophia;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

public class SOPHiAndroid extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionLogger(this));
    }

    /** Writes stack traces of uncaught exceptions to the app's external log directory. */
    private static class ExceptionLogger implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler defaultHandler;
        public ExceptionLogger( final Context context ) {
            // Captured before this logger replaces it, so the earlier crash handling still runs
            // afterwards.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler( );
            this.context = context;
        }
        @Override public void uncaughtException( final Thread thread, final Throwable ex ) {
            final long now = System.currentTimeMillis( );
            final File dir = new File( context.getExternalFilesDir( null ) + LOG_PATH );
            final File logFile = new File( dir, String.format( TRACE_FILENAME, now ) );
            try {
                dir.mkdirs( );
                // createNewFile returns false if a file with the same millisecond name already
                // exists; in that case nothing is written.
                if ( logFile.createNewFile( ) ) {
                    final PrintWriter w = new PrintWriter( logFile );
                    ex.printStackTrace( w );
                    w.flush( );
                    w.close( );
                }
            } catch ( final Throwable t ) {
                System.err.println( t );
            }

            // if there was another handler before, call that too
            if ( defaultHandler != null ) {
                defaultHandler.uncaughtException( thread, ex );
            }
        }
    }

    private static final String LOG_PATH = "/log";
    /**
     * Formats the crash time as an ISO date, then hour-minute-second joined by dashes, then
     * milliseconds.
     */
    private static final String TRACE_FILENAME = "%1$tF %1$tH-%1$tM-%1$tS %1$tL.txt";
}
