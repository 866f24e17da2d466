package core2;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed as the JVM-wide default handler, so it only sees exceptions from threads that have no
 * handler of their own.
 */
public class ConsoleExceptionManager implements Thread.UncaughtExceptionHandler {

    private static ConsoleExceptionManager consoleExceptionManager;
    
    // Para registrar el manejador de excepciones:
    public static void registerExceptionManager() {
		consoleExceptionManager = new ConsoleExceptionManager();
		Thread.setDefaultUncaughtExceptionHandler(consoleExceptionManager);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e){
        //
        // Se ha detectado una excepción no capturada en algún hilo de la aplicación.
        //
        StringWriter sW = new StringWriter();
        // The full stack trace is captured as text so the dialog can show it and copy it to the
        // clipboard.
        e.printStackTrace(new PrintWriter(sW));

        String s
                = "Se ha detectado una excepción durante la ejecución: "+"\n"
                    + "Thread: " + thread.getName() + "\n"
                    + "Exception: " + sW.toString();

        showFatalError(s);
    }

    private void showFatalError(String err) {
        //
        // Muestra un panel de excepción
        //
        ConsoleExceptionManagerDialog dlg = new ConsoleExceptionManagerDialog(null, true, err);
        // Kept on top so the error is not hidden behind other application windows.
        dlg.setAlwaysOnTop(true);
	dlg.setLocationRelativeTo(null);
	dlg.setVisible(true);
    }
}
