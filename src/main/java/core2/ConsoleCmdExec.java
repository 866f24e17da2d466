package core2;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class ConsoleCmdExec 
{
	public static ConsoleCmdExec consoleCmdExec = null;
	
	/**
	 * Ejecución de un proceso Cmd en el ambiente del Windows CMD.EXE
	 * 
	 * @param cmdline
	 * @param cmdRequired
	 */
    public ConsoleCmdExec(String cmdline, boolean cmdRequired)
    {
    	try
    	{
    		// A null result throws, and the catch below only logs it.
    		String appURL = this.getClass().getResource("/").toString();
    		
    		// Removes the "file:/" prefix (6 characters) so the command can use a plain path in
    		// Windows form, such as C:/app/.
    		appURL = appURL.substring(6);
    		
    		String exeLine = new String();
    		
    		if(cmdRequired)
    		{
    			/**
    			 * Agrega el prefijo para que el Windows CMD considere a cmdline como una aplic. 
    			 *                                      
    			 * cmd /c start <cmdline>
    			 */
    			
    			exeLine = "cmd /c start " + appURL + cmdline;
    		}
    		else
    		{
    			exeLine = appURL + cmdline;
    		}
    		
    		System.out.println("exeLine:"+exeLine);
    		
    		// The single-string exec splits on whitespace, so paths containing spaces break into
    		// separate arguments.
    		Process p = Runtime.getRuntime().exec(exeLine);

            // exitValue throws if the process is still running. The generic catch below then only
            // logs it.
            System.out.println("exitValue:"+p.exitValue());
    	}
    	catch(IOException e)
    	{
    		System.out.println("Error:"+e.getMessage());
    	}
    	catch(Exception e)
    	{
    		System.out.println("Error:"+e.getMessage());
    	}
    }
    
    /**
     * 
     * Reinicia el Launcher mediante la ejecución de un proceso.
     *   
     * @return
     */
	public static boolean restartApplication() 
	{
	    String Slash = System.getProperty("file.separator");
	    
	    String javaBin = System.getProperty("java.home") + Slash + "bin" + Slash + "java";
	    
		System.out.println("#javaBin: "+javaBin);

	    String JAR;
	    
		try
		{
			// Running from a class directory rather than a jar returns false.
			URI fileURI = ConsoleCmdExec.class.
	    			       getProtectionDomain().
	    			       getCodeSource().
	    			       getLocation().
	    			       toURI();
		
			System.out.println("#URI:"+fileURI.toString());
			
			File jarFile = new File(fileURI); 
			
			if (!jarFile.getName().endsWith(".jar"))
			{
				return false;
			}
			
			JAR = jarFile.getPath();
			
			System.out.println("JAR: " + JAR);
	        
		}
		catch(Exception e)
		{
			System.out.println("Error: "+e.getMessage());
			
			return false;
		}
		

        /* Build command: java -jar "pathsegundografico.jar" */
        String[] toExec = new String[] { javaBin,"-jar",JAR };
        try 
        {
            // The array form keeps a JAR path with spaces as one argument.
            Process p = Runtime.getRuntime().exec(toExec);

            try
            {
                // An exit value is only available if the new process already ended
                System.out.println("Exit value: "+p.exitValue());
                // If the new process has already ended, the relaunch is treated as failed and this
                // JVM keeps running.
                return false;
            }
            catch(Exception f)
            {
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            
            return false;
        }
        
        // The current JVM exits only after the child is confirmed to be still running.
        System.exit(0);
        
        return true;
	}

    public static void main(String[] argv) 
    {
        restartApplication();
    }
	
}
