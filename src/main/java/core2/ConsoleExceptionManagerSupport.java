package core2;

/**
 * Demo program: it installs the handler and then lets an exception go uncaught.
 */
public class ConsoleExceptionManagerSupport {
    //
    // Aplicación de ejemplo para ConsoleExceptionManager:
    // provoca una StringIndexOutOfBoundsException no capturada.
    //

   private ConsoleExceptionManagerSupport() {
       System.out.println("init");
       
       //
       // Importante: registra el manejador de excepciones
       //
       ConsoleExceptionManager.registerExceptionManager();
    }
    
    public static void main(String[] args) {
        System.out.println("ConsoleExceptionManagerSupport<started>");
        
	new ConsoleExceptionManagerSupport();
	
	String empty = new String();
	// An empty string has no index 5, so this throws StringIndexOutOfBoundsException on the main
	// thread. The handler then shows the dialog, and the exit below is never reached.
	empty.codePointBefore(5);
	
        System.exit(0);
    }
}
