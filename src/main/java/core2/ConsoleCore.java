/*
 * Holds the console's process-wide state in static fields and nested holder classes, and provides
 * the helpers that load and save that state. At startup getConsoleCoreEnvironment reads
 * user/preferences.props through setParametersFromPreferences into ui_behaviour, License, Version,
 * VoiceMail, Camera and ui_preferences. It then reads user/internos.props through CorePropsConfig
 * into the Elementos array. setUserPreferences and setConfigInternos write the same state back
 * through the inverse mappings. The file also defines the byte codes of the request and response
 * protocol and the trace categories that TraceInfo filters. It builds the Swing dialogs for
 * errors, off-line configuration and software update, and some of those dialogs end the process
 * with System.exit. Most state lives in unsynchronized static fields shared by every caller; only
 * getUserPreferences and setUserPreferences are synchronized.
 */
package core2;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

 /**
  * Instance fields hold per-object console data such as extension states, phone book slots and
  * table selection, while static members are shared by the whole process; the constructor only
  * rebuilds the shared resource table.
  */
 public class ConsoleCore{ 
	/**
	 * Set to true in showConfigDialog when the user picks Configurar, together with
	 * enableSocketLayer set to false and DEBUG_CONFIG set to true.
	 */
	public static boolean 	configMode		        = false;
	public static boolean 	DEBUG_CONFIG 	        = false;
	public final static int debugLevel              = 1;	
	public static boolean   validLicenseInfo        = false;
	public static boolean 	enableWarnings	        = false;
	public static boolean	enableSocketLayer	    = true;
	public static boolean	enableSkinLayer	        = true;
	public static boolean	enableOnOffLineWarnings	= true;
	public static boolean	commandInProcess	    = false;
	public static boolean	recoveryMode			= false;
	public static boolean	unrecoverableError	    = true;
	public static boolean 	viewEnabled             = false;
	public static boolean   requestExtInfoFlag      = false;

	/* constants */
	public static int ConsoleGUI_PREFERRED_WIDTH            = 258;
	public static int ConsoleGUI_PREFERRED_HEIGHT           = 435;
	public static int ConsoleTracePane_WIDTH               = 295;
	public static int ConsoleTracePane_HEIGHT              = 405;
	public static int ConsoleDevicePane_WIDTH               = 258;
	public static int ConsoleDevicePane_HEIGHT              = 70;
	public static int ConsoleModelessDialog_WIDTH           = 258;
	public static int ConsoleModelessDialog_HEIGHT          = 140;

	/**
	 * PBX type codes 0 to 2. getPBXName maps them to display names and PBX.pbxType holds one of
	 * them. readProps maps the stored MiInterno.Config.Updated value onto them.
	 */
	public final static int TEKNA_PBX				= 0;
	public final static int SELENIA_PBX				= 1;
	public final static int NEXO412_PBX				= 2;
	/**
	 * Not final, so EXTERNOS_MAX and INTERNOS_MAX can be reassigned at run time, but arrays sized
	 * from them when the class or an instance was created keep the length they had then.
	 */
	public static int EXTERNOS_MAX                  = 12;
	public final static int DEVICES_MAX				= 4;
	public static int INTERNOS_MAX                  = 96;
	/**
	 * Upper bound of the extension loops in readProps and updateProps; readProps raises it to
	 * INTERNOS_MAX whenever that grows past it, and nothing here lowers it.
	 */
	public static int INTERNOS_MAX_UPPER            = 96;
	public final static int FLEXIBLES_MAX			= 999;
	public final static int TOOLS_MAX				= 4;
	public final static int PREFERENCES_MAX			= 20;

	/**
	 * Shares the value 999 with FLEXIBLES_MAX.
	 */
	public final static int FLEXIBLE_DISABLED		= 999;
	public final static int CALLREGISTERS_MAX		= 4096;
	/**
	 * Sits 80 registers below CALLREGISTERS_MAX (4096 - 4016).
	 */
	public final static int CALLREGISTERS_ALERT		= 4016;
	public final static int MESSAGE_TEXT_MAX		= 249;
	public final static int AGENDA_MAX				= 500;
	public final static int AGENDA_INDIVIDUAL		= 500;
	/**
	 * Sizes the per-instance BufSalida array.
	 */
	private final static int BUFSALIDA_MAX			= 256;			

	public final static int INTERNO_BASE			= 100;

	/**
	 * Captured once at class initialization from INTERNOS_MAX (96), so a later change to
	 * INTERNOS_MAX does not reach it.
	 */
	public static int guiInternosEnabled            = INTERNOS_MAX;

	public final static int TIMESLOTS_MAX			= 150;
	public final static int TIMESLOTS_LICENSEINFO	= 20;
	public final static int LICENSERETRIES_MAX		= 250;
	public final static int PARAMETERS_MAX			= 40;

	public final static int TIMEOUT_ONREPLY			= 7000;
	public final static int TIMEOUT_LICENSEINFO		= 60000;

	public static boolean	replyFromLAN			= false;
	public static boolean	lastReplyFromLAN		= false;

	/* resource and user file locations */
	public static final String RESOURCEBUNDLE_BASENAME	= new String("resources.bundle.console");
	public static final String MISSEDCALLS_PATHNAME		= new String("/user/missedcalls.txt");
	public static final String CALLHISTORY_PATHNAME		= new String("/user/callhistory.txt");
	public static final String BACKHISTORY_PATHNAME		= new String("user/bh");
	public static final String PHONEBOOK_PATHNAME		= new String("/user/phonebook.txt");
	public static final String PHONEBOOK_URLPATH		= new String("user/phonebook.txt");
	public static final String VOICEMAIL_PATH			= new String("vmail/");
	public static final String UPDATE_LOCALADDRESS		= new String("file:\\\\fileserver.example\\Publico\\soft\\CNX\\update\\update.zip");
	public static final String UPDATE_REMOTEADDRESS		= new String("http://www.vendor.example/soporte/cnx/update/update.zip");
	public static final String UPDATE_LOCALPATHNAME		= new String("update.zip");

	/**
	 * Non-static inner class, so creating one needs a ConsoleCore instance; its flags belong to
	 * that object, unlike the static ui_behaviour switches.
	 */
	public class gui_core{
		public boolean enableMissedCalls		= false;
		public boolean enableRecentCalls		= true;
		public boolean enableVoiceMail			= true;
		public boolean enableAlwaysOnTop		= true;
	}
	
	public static class Skin{
		static public int topOffset1                               = 54;
		static public int topOffset2                               = 16;
		static public int leftOffset1                              = 18;
	}
	
	/**
	 * Detected is a static int and so starts at 0, which is UNSUPPORTED; constructing a Platform
	 * resets that shared field to UNSUPPORTED instead of giving the object its own value.
	 */
	public static class Platform{
		final static public int UNSUPPORTED							= 0x00;
		final static public int WINDOWS_XP							= 0x01;
		final static public int LINUX								= 0x02;
		final static public int WINDOWS_VISTA						= 0x03;
		final static public int WEB_BROWSER							= 0x04;
		static public int Detected;
		public Platform(){
			Detected = UNSUPPORTED;
		}
	}
	
	/**
	 * As with Platform, the constructor resets the shared static Actual to Normal (0), the same
	 * value it holds before any construction.
	 */
	public static class OperationMode{
		public final static int Normal                      	= 0x00;
		public final static int Hotel                       	= 0x01;
		static public int Actual;
		public OperationMode(){
			Actual = Normal;
		}
	}
		
	/**
	 * The constructor resets the shared static Last to Normal (0); Exception is -1.
	 */
	public static class ExitCode{
		public final static int Normal                      	= 0x00;
		public final static int Exception                      	= -1;
		static public int Last;
		public ExitCode(){
			Last = Normal;
		}
	}
						
	/**
	 * Builds a three-line status text, for example "\n NLS: <server> (remote|auto)\n CNI:
	 * <interface>\n PBX: desconocida" with the defaults. "local" follows setProxyServerOnStartup
	 * and "static" follows LicenseServerIPStatic.
	 */
	public static String getNetworkInfo(){
		String s_info = "";
		s_info += "\n NLS: "+License.LicenseServerAddress+" (";
			s_info += ((ui_behaviour.setProxyServerOnStartup) ? "local" : "remote");
			s_info += "|";
			s_info += ((License.LicenseServerIPStatic) ? "static" : "auto");
			s_info += ")";
		s_info += "\n CNI: "+License.ConsoleNetworkInterface;
		s_info += "\n PBX: "+PBX.pbxName;
		return s_info;
	}

	/**
	 * Key and code strings start null and are filled from preference slots 1 to 3 by
	 * setParametersFromPreferences; LicenseServerAddress and LicenseServerIPStatic come from slot
	 * 18 and are saved back there.
	 */
	public static class License{
		public static String PublicKey			 = null;
		public static String PrivateKey			 = null;
		public static String LicenseKey			 = null;
		public static String EncryptionKey		 = null;
		public static String AuthorizationKey	 = null;
		public static String HardwareKey		 = null;
		public static String LicenseCode         = null;
		public static String AuthorizationCode	 = null;
		public static String LicenseInfo		 = null;
		public static String LicenseServerAddress	= "192.168.255.10";
		public static String ConsoleNetworkInterface    = "127.0.0.1";
		public static boolean LicenseServerIPStatic	= false;
        public static byte [] MAC					= 
             (new byte [] { (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00 });
        public static boolean LicenseMACvalid		= false;
        public static String LicenseMACaddress		= null;
        public static String LicenseTimeout		    = null;
        public static String LicenseCoreBuilding	= "20131031101937";
        public static String LicenseType			= "STD";
        public static String LicensePack			= "NEPFMT";
        public static String ManagementAuthorizationKey     = "<MANAGEMENT_AUTHORIZATION_KEY>";
        public static String ManagementHotelAuthorizationKey    = "<MANAGEMENT_HOTEL_AUTHORIZATION_KEY>";
        public static boolean Required                      = true;
        public static boolean Verified                      = false;
        public static boolean ManagementAuthorizationMode = false;
        public static boolean EnableHotelOperation      = false;
		public static void updateLicenseInformation(){
		}
        /**
         * Returns PublicKey unchanged, so LicenseCode ends up equal to PublicKey; PublicKey has to
         * be set before this is called.
         */
        public static String getLicenseCodeFromPublicKey(){
            String licenseCode = PublicKey;
            return licenseCode;
        }
        /**
         * Returns LicenseCode unchanged, so it must run after LicenseCode is set, as
         * setParametersFromPreferences does.
         */
        public static String getAuthorizationCodeFromLicenseCode(){
            String authorizationCode = LicenseCode;
            return authorizationCode;
        }
	};

	/**
	 * All HTML fragments are concatenated once at class initialization; appURLlink and appURLbody
	 * embed the same anchor built from appURL and appURLtext.
	 */
	public static class AppInfo{
		final static public String appName = "Nexo ConsolaVirtual";
		final static public String appURL = "http://www.vendor.example/soporte/cnx/_index.htm";
		final static public String appURLtext = "Información on-line";
		final static public String appURLlink = "<br/><a href='"+appURL+"'>"+appURLtext+"</a><br/>";
		final static public String appURLbody = "<html><body><font face='verdana' size='3'>"
			+"<br/>"
			+"<font face='Times New Roman' size='6' color='#000066'><b>"+appName+"</b></font>"
			+"<br/>"
			+"<br/>Documentación del producto"
			+":"+"<br/><a href='"+appURL+"'>"+appURLtext+"</a><br/>"
			+"<br/>"
			+"<font face='tahoma' size='2'>(click sobre el link para conectarse o Aceptar para salir)</font>"
			+"<br/>"
			+"</font></body></html>";
		final static public String appExitMessage = 
			 "Esta operación detiene"
			+"\n"+"la consola virtual."
			+"\n"+"Desea continuar?";
			
		final static public String appNPStext= "Nexo Proxy Server";
		final static public String appNPS = "http://www.vendor.example/soporte/nps";
		final static public String appNPSlink = "<br/><a href='"+appNPS+"'>"+appNPStext+"</a><br/>";
		final static public String appTSHtext= "Soporte on-line";
		final static public String appTSH = "http://www.vendor.example/soporte/tsh/tsh01.htm";
		final static public String appTSHlink = "<br/><a href='"+appTSH+"'>"+appTSHtext+"</a><br/>";
		final static public String appJREtext= "Verificar la versión instalada";
		final static public String appJRE = "http://www.java.com/es/download/installed.jsp";
		final static public String appJRElink = "<br/><a href='"+appJRE+"'>"+appJREtext+"</a><br/>";
	};

	/**
	 * ConsoleManager and ConsoleBuild start from these literals. Preference slots 4 and 5 can
	 * overwrite them, and getPreferencesFromParameters writes them back to those slots.
	 */
	public static class Version{
		public static String ConsoleCore    = "2.6.0";
		public static String ConsoleManager = "2.6.1";
		public static String ConsoleBuild   = "20130115";
        public static String RemoteVersion  = null;
        public static String RemoteBuild    = null;
		
        /**
         * Copies the remote values over the local ones. RemoteVersion and RemoteBuild stay null
         * until coreUpdateApplicationSoftwareInformation finds remote info. Calling this earlier
         * sets both local fields to null, and saving then leaves slots 4 and 5 out.
         */
        public static void updateVersionInformation(){
			ConsoleManager = RemoteVersion;
			ConsoleBuild   = RemoteBuild;
		}
	}
	
	public static class debugger {
		public static boolean debugReadParam 			= false;
        public static boolean debugReadingDataPhoneBook         = false;

		/**
		 * Shows a modal message box with no parent, blocking the calling thread until it is
		 * dismissed.
		 */
		public static void debuggerMessage(String message){
           		JOptionPane.showMessageDialog(null, message);
		}
	}
	/**
	 * Raw text values of preference slots 6 to 11, which round-trip unchanged. bExceptionManager,
	 * bProxyServerOnStartup and bProcessViewer keep the text read for slots 14, 15 and 17, but
	 * saving writes those slots from the ui_behaviour booleans instead.
	 */
	public static class ui_preferences{
		public static String tablePaneColumnOrder;
		public static String widthTablePane;
		public static String heightTablePane;
		public static String xTablePane;
		public static String yTablePane;
		public static String pLookAndFeel;
		public static String bExceptionManager;
		public static String bProxyServerOnStartup;
		public static String bProcessViewer;

	}

	/**
	 * setTransparentMask, setExceptionManager, setProxyServerOnStartup and setProcessViewer are
	 * loaded from and saved to preference slots 0, 14, 15 and 17; the preference mapping in this
	 * class leaves the other switches alone.
	 */
	public static class ui_behaviour{
		public static boolean showMenuBar                 = true;
		public static boolean showLineBar                = true;
		public static boolean showStatusBar                = true;
		public static boolean showToolTips                 = true;
		public static boolean showFilterArea             	= true;
		public static boolean showSplashScreen            = true;
		public static boolean showToolBar                 = false;
		public static boolean showTabPlacement            = false;
		public static boolean showNotificationWindow      = false;
		public static boolean frameAlwaysOnTop            = true;
		public static boolean showAllRegisters            = false;
		public static boolean showUnnamedRegisters        = false;
		public static boolean showControlColumn           = false;
		public static boolean showAreaColumn              = false;
		public static boolean showColumnNames             = true;
		public static boolean showMinRowHeight            = false;
		public static boolean showVerticalLines           = true;
		public static boolean showHorizontalLines         = true;
		public static boolean showTextColorOnly           = false;
		public static boolean caretPrefixFilter           = false;
		public static boolean caseSensitivePrefixFilter   = false;
		public static boolean setHotelOperationMode       = false;
		public static boolean setTransparentMask          = false;
		public static boolean setVoiceMailAutoDetection   = false;
		public static boolean setGetUpOnAnswer            = false;
		public static boolean setDragAndDropAgenda        = false;
		public static boolean setExceptionManager         = false;
		public static boolean setProxyServerOnStartup     = false;
		public static boolean setGetUpOnPickUp            = false;
		public static boolean setConnectionInfo           = false;
		public static boolean setCameraView               = false;
		public static boolean showCameraOnDoorRing        = false;
		public static boolean showCameraOnRing            = false;
		public static boolean closeCameraOnScreen         = false;
		public static boolean showCameraOnTake            = false;
		public static boolean setProcessViewer            = false;
	}
	
    /**
     * Every new instance rebuilds the shared static resource table from scratch.
     */
    public ConsoleCore(){
        loadHashResourceBundle();
    }
    
	/**
	 * Null until loadHashResourceBundle runs, so calling getHashResourceBundle before that throws
	 * a NullPointerException.
	 */
	static Hashtable<String,String> hashResourceBundle;
	
	/**
	 * Replaces the table on each call; the capacity of 10 is only an initial hint, and the
	 * Hashtable grows as the eleven entries go in.
	 */
	public static void loadHashResourceBundle(){
		hashResourceBundle  = new Hashtable<String,String>(10); 
		
        hashResourceBundle.put("ConsoleConfig.Parameter.36", "Mostrar ventana de procesos");
        hashResourceBundle.put("ConsoleConfig.Parameter.35", "Mostrar cámara con la toma de portero");
        hashResourceBundle.put("ConsoleConfig.Parameter.34", "Cerrar cámara automáticamente (~20 seg)");
        hashResourceBundle.put("ConsoleConfig.Parameter.33", "Mostrar cámara con el timbre de llamada");
        hashResourceBundle.put("ConsoleConfig.Parameter.32", "Mostrar cámara con el timbre de portero");
        hashResourceBundle.put("ConsoleConfig.Parameter.31", "Habilitar cámara de video");
        hashResourceBundle.put("ConsoleConfig.Parameter.30", "Mostrar estados de conexión");
        hashResourceBundle.put("ConsoleConfig.Parameter.29", "Mantener el modo visual al descolgar");
        hashResourceBundle.put("ConsoleConfig.Parameter.28", "Activar Proxy Server en el inicio");
        hashResourceBundle.put("ConsoleOptionPane.configDesvios", "Cambiar Desvíos");
        hashResourceBundle.put("ConsoleOptionPaneOffLine.name", "Config off-line");
	}
	/**
	 * Returns null for any key that was not put by loadHashResourceBundle.
	 */
	public static String getHashResourceBundle(String key){
		return hashResourceBundle.get(key);
	}
	/**
	 * Counterpart of the readParam step in getConsoleCoreEnvironment; both build a ParamConfig
	 * with a null argument.
	 */
	public static void setConfigParameters(){
        ConsoleManager.ParamConfig paramConfig 	    = new ConsoleManager.ParamConfig(null);

		/* set config parameters */
        paramConfig.updateParam();
	}
	/**
	 * Name and area of one extension, read from the Interno.<i>.Nombre and Interno.<i>.Area keys
	 * by readProps and written back under the same keys by updateProps.
	 */
	public static class coreElements {
		public String labelText="";
		public String areaText="";
	};
	/**
	 * Length is fixed at 96 when the class initializes. Slots stay null until readProps fills
	 * indexes 0 to INTERNOS_MAX_UPPER-1. updateProps dereferences each of those slots, so
	 * readProps must run first.
	 */
	public static coreElements[] Elementos = new coreElements[INTERNOS_MAX];
	/**
	 * Trace categories numbered from 1, so T_PROCESS is 2, T_CONFIG is 5 and T_DEVELOPMENT is 18;
	 * TraceInfo.trace switches on these values to pick the matching flag.
	 */
	public final static int T_BREAKPOINT            = 1;
	public final static int T_PROCESS               = T_BREAKPOINT+1;
	public final static int T_METHOD                = T_BREAKPOINT+2;
	public final static int T_PARAMETER             = T_BREAKPOINT+3;
	public final static int T_CONFIG                = T_BREAKPOINT+4;
	public final static int T_NETWORK               = T_BREAKPOINT+5;
	public final static int T_PLATFORM              = T_BREAKPOINT+6;
	public final static int T_LICENSE               = T_BREAKPOINT+7;
	public final static int T_VERSION               = T_BREAKPOINT+8;
	public final static int T_REFERENCE             = T_BREAKPOINT+9;
	public final static int T_REQUEST               = T_BREAKPOINT+10;
	public final static int T_RESPONSE              = T_BREAKPOINT+11;
	public final static int T_DATASET               = T_BREAKPOINT+12;
	public final static int T_STATUS                = T_BREAKPOINT+13;
	public final static int T_TRAFFIC               = T_BREAKPOINT+14;
	public final static int T_USERINTERFACE         = T_BREAKPOINT+15;
	public final static int T_NOTIFICATION          = T_BREAKPOINT+16;
	public final static int T_DEVELOPMENT           = T_BREAKPOINT+17;

	/**
	 * Loads internos.props into Elementos and the MyInterno fields; if the file is missing,
	 * readProps ends the process.
	 */
	public static void getConfigInternos(){
	    CorePropsConfig corePropsConfig = new CorePropsConfig();
	    corePropsConfig.readProps();
	}

	/**
	 * Rewrites internos.props from the current MyInterno values and Elementos; it needs Elementos
	 * filled by an earlier getConfigInternos.
	 */
	public static void setConfigInternos(){
	    CorePropsConfig corePropsConfig = new CorePropsConfig();
	    corePropsConfig.updateProps();
	}

	/**
	 * ConsoleManager paths and parameters are set up only after the preferences are loaded.
	 * internos.props is read last, and its missing-file path ends the process. A preferences
	 * failure only shows a dialog, unless the error code is one that exits, and otherwise the
	 * steps carry on.
	 */
	public static void getConsoleCoreEnvironment(){
			System.out.println("##getConsoleCoreEnvironment");
			
			System.out.println("_step3_");
			
			/* global */
			getUserPreferences(); /* updates ui_behaviour parameters before the rest of the configuration */
			
            ConsoleManager.initializePaths();
            ConsoleManager.initializeParameters();
            ConsoleManager.ParamConfig paramConfig = new ConsoleManager.ParamConfig(null);
            paramConfig.readParam();
            ConsoleManager.updateConfigFromParameters();
            /* localstorage */
            getConfigInternos();

        
	}
	
	public static void setWorkingEnvironment(){
		
		/* from class dir */		
		String app_path = ConsoleCore.class.getResource("/").toString();
		// substring(6) drops the "file:/" prefix and slashes turn into backslashes, so
		// "file:/C:/app/bin/" becomes "C:\app\bin\".
		app_path = app_path.substring(6).replace('/','\\');
		
		/* set */
		String nps_path = app_path + "";
		System.out.println("nps_path:" + nps_path);
		String cls_path = System.getProperty("java.class.path"); /* current class_path env_variable */
		// Appends a jar entry using ";", the Windows path separator; the value is then read back
		// only for printing.
		System.setProperty("java.class.path", cls_path + ";NexoProxyServer.jar");
		cls_path = System.getProperty("java.class.path"); /* new class_path env_variable */
		String lib_path = System.getProperty("java.library.path"); /* current library_path */
		System.setProperty("java.library.path", lib_path);
		lib_path = System.getProperty("java.library.path"); /* new library_path */
		
	    /* console */
		System.out.println("library.path:" + lib_path);
		System.out.println("class.path:" + cls_path);
		
	}
		
	/**
	 * Builds a ConsoleProcessTracer only when preference slot 17 turned setProcessViewer on;
	 * otherwise it just traces the flag.
	 */
	public static void activateProcessViewer(){
		TraceInfo.trace(T_METHOD,"#activateProcessViewer:|"+ui_behaviour.setProcessViewer+"|" );
		
		if(ui_behaviour.setProcessViewer)
			new ConsoleProcessTracer(true);
		
	}
			
	/**
	 * The server start is queued on the Swing event thread, so this method returns at once. The
	 * catch sees only exceptions from scheduling the task, not from ProxyServer.main itself.
	 */
	public static void activateProxyServer(){
		try{
			
			TraceInfo.trace(T_METHOD,"#activateProxyServer:|"+ui_behaviour.setProxyServerOnStartup+"|" );
			if(ui_behaviour.setProxyServerOnStartup){
		
				SwingUtilities.invokeLater(new Runnable(){
					 
					 public void run(){
						 ProxyServer.main(null);    	
					 }
				
				});	
			
			}
		}catch(Exception ex){
			System.out.println("e[activateProxyServer]:" + ex.getMessage());
		}		
	}
	
	public static class PhoneSet{
		public static int callstatus = 0;
		public static int destnumber = -1;
		public static int deststatus = 0;
	}
	
	/**
	 * pbxName starts as a placeholder and is what getNetworkInfo prints; pbxType starts at type 0.
	 */
	public static class PBX {
		public static int pbxType			= TEKNA_PBX;
		public static String pbxName			= "desconocida";
		public static String pbxVersion			= "no disponible";
		public static String pbxTime			= "--:--";
		public static String pbxDate			= "--/--/----[-]";
		public static String pbxConfiguration	= null;
		public static String pbxMode			= null;
		public static boolean pbxDndAltMode		= false;
		public static boolean pbxAllowProxyServer= false;
        public static boolean pbxAllowHotelMode         = false;
		public static boolean pbxAllowVoiceMail = false;
		public static boolean pbxAllowCamera    = false;
		public static void updatePBXInfo(){
		}	
	};
	
	/**
	 * Types 0, 1 and 2 get their own display names; any other value, negatives included, gets the
	 * generic default name.
	 */
	public static String getPBXName(int pbxType){
		String pbxName = "";
	    switch(pbxType){
		  case TEKNA_PBX:	pbxName = "Tekna"; break;
	      case SELENIA_PBX:	pbxName = "Selenia"; break;
	      case NEXO412_PBX:	pbxName = "Nexo412";break;
		  default:			pbxName = "NexoPBX";break;
		}
	    return pbxName;
	}
	
	/**
	 * clearCallerID empties the three strings but leaves shown as it was, so callers reset that
	 * flag themselves.
	 */
	public static class CallerID{
		public static String number	= "";
		public static String name	= "";
		public static String text	= "";
		public static boolean shown = false;
		public static void clearCallerID(){
			number	= "";
			name	= "";
			text	= "";
		}
	}
	
	/**
	 * clearNotificationInfo empties both strings but leaves shown unchanged.
	 */
	public static class NotificationInfo{
		public static String notification   = "";
		public static String text           = "";
		public static boolean shown         = false;
		public static void clearNotificationInfo(){
			notification   = "";
			text           = "";
		}
	}
		
	/**
	 * One output switch per trace category. breakpoint is true by default, which makes every
	 * T_BREAKPOINT trace stop the process.
	 */
	public static class TraceInfo{
			public static boolean breakpoint	= true;
			public static boolean process		= true;
			public static boolean method		= true;
			public static boolean parameter	= false;
			public static boolean config		= true;
			public static boolean network		= true;
			public static boolean platform		= false;
			public static boolean license		= true;
			public static boolean version		= false;
			public static boolean reference	= false;
			public static boolean request		= false;
			public static boolean response		= true;
			public static boolean dataset		= true;
			public static boolean status		= false;
			public static boolean traffic		= false;
			public static boolean userinterface	= false;
			public static boolean notification	= false;
			public static boolean development	= false;
			public static String info_data = "";
			public static String info_text = "";
			public static void clearTraceInfo(){
				info_data = "";
				info_text = "";
			}
           /**
            * Prints info to standard output when the flag for its category is on, and a type code
            * outside the listed cases prints nothing. A T_BREAKPOINT trace with breakpoint on
            * prints and then calls System.exit(-1), so it is a hard stop rather than a log line.
            */
           public static void trace(int type, String info){
      		  switch(type){
      		  	case T_BREAKPOINT: if(breakpoint){System.out.println(info); System.exit(-1);}; break;
      		  	case T_PROCESS: if(process){System.out.println(info);}; break;
      		  	case T_METHOD: if(method){System.out.println(info);}; break;
      		  	case T_PARAMETER: if(parameter){System.out.println(info);}; break;
      		  	case T_CONFIG: if(config){System.out.println(info);}; break;
      		  	case T_NETWORK: if(network){System.out.println(info);}; break;
      		  	case T_PLATFORM: if(platform){System.out.println(info);}; break;
      		  	case T_LICENSE: if(license){System.out.println(info);}; break;
      		  	case T_VERSION: if(version){System.out.println(info);}; break;
      		  	case T_REFERENCE: if(reference){System.out.println(info);}; break;
      		  	case T_REQUEST: if(request){System.out.println(info);}; break;
      		  	case T_RESPONSE: if(response){System.out.println(info);}; break;
      		  	case T_TRAFFIC:  if(traffic){System.out.println(info);}; break;
      		  	case T_USERINTERFACE:  if(userinterface){System.out.println(info);}; break;
      		  	case T_NOTIFICATION:  if(notification){System.out.println(info);}; break;
      		  	case T_DEVELOPMENT:  if(development){System.out.println(info);}; break;
      		  }
           };
	};
	
	/**
	 * vmPass and vmIP are loaded from preference slots 12 and 13 and saved back to them.
	 */
	public static class VoiceMail{
		public static String vmHost = "nexo_vm";
		public static String vmIP = "192.168.255.210";
		public static String vmPort = "9888";
		public static String vmBox  = "100";
		public static String vmPass = "<VOICEMAIL_PASSWORD>";
		public static String vmVersion = null;
		public static String vmBuild = null;
		public static String vmPrivateKey = "<VOICEMAIL_PRIVATE_KEY>";
		public static void updateVoiceMailInformation(){
		}
	};
	
	/**
	 * cmIP comes from preference slot 16 and is saved back there; updateCameraInfo substitutes a
	 * local page when it is null or empty.
	 */
	public static class Camera{
		public static String cmHost = "nexo_camera";
		public static String cmIP = null;
		public static String cmPort = "80";
		public static String cmBox  = "100";
		public static String cmPass = "<CAMERA_PASSWORD>";
		public static String cmVersion = null;
		public static String cmBuild = null;
		public static String cmPrivateKey = "<CAMERA_PRIVATE_KEY>";
		public static boolean cmEnable = false;
		public static void updateCameraInfo(){
		   // The null test comes first and || short-circuits, so isEmpty is never called on null.
		   if((cmIP == null)||(cmIP.isEmpty()))
			cmIP = "file:/C:/NexoCNX/resources/rtsp/index01.htm";
		}
	};
	
	public class base_flexibles {
		public int flexible			  		= 0;
		public int base	   		  		    = 0;
		public void setFlexible(int value){this.flexible = value;}
		public void setBase(int value){this.base = value;}
		public int getFlexible(){return flexible;}
		public int getBase(){return base;}
	};
	/**
	 * The three fields have no initializer and start null.
	 */
	public class address_book {
		public String posicion;
		public String nombre;
		public String numero;
	};
	/**
	 * desviado_a starts as an empty string rather than null; the other flags start false and the
	 * counters 0.
	 */
	public class estados {
		public boolean desviado		= false;
		public boolean dnd			= false;
		public boolean en_ocupado	= false;
		public boolean tono_aviso	= false;
		public String  desviado_a	= new String();
		public boolean disa			= false;
		public boolean no_atendida	= false;
		public boolean inmediato	= false;
		public int prevInfoInterno	= 0 ;
		public int infoInterno		= 0;
		public boolean checkOut		= false;
		public int progLSB			= 0;
		public int progMSB			= 0;
	};
	public class call_register {
			public String  register		= "";
			public boolean missed	=  false;
			public String[] token	= null;
			public void setRegister(String value){this.register = value;}
			public void setMissed(boolean value){this.missed = value;}
			public String getRegister(){return register;};
			public boolean getMissed(){return missed;};
			/**
			 * Splits register on commas and returns the third non-empty field, and keeps the split
			 * in token. StringTokenizer skips empty fields, so "a,,555,x" yields "x". register
			 * needs at least three non-empty fields, because tokenize returns null for an empty
			 * register and a shorter array has no index 2.
			 */
			public String getNumber(){
			            token = tokenize(register,",");
			            return token[2];
			};
		 
	};		
	
	public static String parametersUpdated	= new String();
	/**
	 * A key and value text pair; paramCore holds PARAMETERS_MAX (40) slots, all null until
	 * assigned.
	 */
	public static class parameters {
		public String keyText="";
		public String valueText="";
	};
	public static parameters[] paramCore = new parameters[PARAMETERS_MAX];
	public class elements {
		public String toolTipText="";
		public String service1TipText = "L:--";
		public String service2TipText = "M:-";
		public String service3TipText = "D:--:--";
		public String labelText="";
		public String areaText="";
		public int realRowIndex=-1;
		public int tableRowIndex=-1;
		public int rootRowIndex=-1;
	};
	/**
	 * Static and fixed at 96 slots when the class initializes; the slots stay null until assigned.
	 */
	public static elements[] infoCore	= new elements[INTERNOS_MAX];
	/**
	 * Both phone book arrays have AGENDA_MAX (500) slots, all null until assigned.
	 */
	public address_book[] agenda_completa	= new address_book[AGENDA_MAX];
	public address_book[] Agenda			= new address_book[AGENDA_MAX];
	public int libre_agenda;
	public String nro_callerid;
	public String quien_callerid;
	public int miInternoReducido;
	public int miInternoFlexible;
	public int miInternoBase;
	public int miInternoPosicion;
	public int miInternoAtendidos;
	public int miInternoUpdated;
	public int myParking;
	public int Operadora;
	public int sortedInternos; 
	public int nInternosEquipados = 0;
	public int total_agenda;
	/**
	 * Sized from INTERNOS_MAX and EXTERNOS_MAX when the instance is created; later changes to
	 * those limits do not resize them.
	 */
	public int[] estado_int = new int[INTERNOS_MAX];
	public int[] estado_ext = new int[EXTERNOS_MAX];
	public int counterWFC = 0;
	public int limitWFC = 6;
	public int lastWFC = 0;
	public boolean bEnableWFC = false;
	public boolean flagCallerID;
	public boolean unknownCallerID;
	public boolean autoGetUp;
	public boolean bCalling;
	public boolean bClosed;
	public boolean bGap;
	public int nPendientes;
	public int nRegistroLLamadas;
	public String sPendientes;
	public boolean bMustRequestAgenda;
	public boolean bAgendaGeneralNotFound;
	public boolean bAgendaIndividualNotFound;
	public boolean bToggleVisiblePane;
	public boolean bAgendaGeneralUpdated;
	public boolean bHistoryOverflowAlert;
	public String sHistoryOverflowAlert;
	public boolean bProcessResponseAG = false;
	public static int MyInternoFlexible		= 0;
	public static int MyInternoAtendidos 	= 0;
	public static int MyInternoUpdated		= 0;
	public static long ConsoleStartTime = 0;
	public static long ConsoleElapsedTime =0;
	public static boolean bIsSelenia = false;
	public static boolean bIsNexo412 = false;
	public static boolean bTomaPortero = false;
	/**
	 * Holds the last code recorded by getUserPreferences or setUserPreferences before they show
	 * their dialog; it starts as the unspecified error code.
	 */
	public static int errorCode = NexoPluginCore.ERROR_UNSPECIFIED;
	public static String errorExt = "";
	public static boolean bScreenVisible = false;
	public static boolean bCameraOnScreen = false;
	public static boolean bPlatformDialogVisible = false;
	public static boolean bParametersDialogVisible = false;
	/**
	 * Initialised from PROCESS_IDLE, which is declared further down; the forward reference
	 * compiles because that field is a compile-time constant.
	 */
	public int processLicenseInfoStatus		= PROCESS_IDLE;
	public int processBaseFlexiblesStatus	= PROCESS_IDLE;
	public static int ConsoleSocketPort 	= 1919;
	public static int ConsolePlatform	 	= Platform.UNSUPPORTED;
	public static boolean bErrorPbxConfiguration	= false;
	public static int errorPbxCode			= 0;	
	/**
	 * Outgoing buffer of BUFSALIDA_MAX (256) bytes per instance.
	 */
	public byte[] BufSalida		= new byte[BUFSALIDA_MAX];
	public static boolean bStartup = false;
	public static boolean bStartupAsApplet = false;
	public static boolean bHotelReportedStatus = false;
	public static String coreRemoteUpdateInfo = null;
	public static int TRACEVIEW_COLUMN_MAX = 6;	
	public static final int TRACEVIEW_NUMBER_COLUMN_INDEX = 2;
	/**
	 * Column positions run from 0 to 5, matching TABLEVIEW_COLUMN_MAX of 6.
	 */
	public static int TABLEVIEW_COLUMN_MAX = 6;
	public static final int TABLEVIEW_ELEMENT_COLUMN_INDEX = 0;
	public static final int TABLEVIEW_STATUS_COLUMN_INDEX = 1;
	public static final int TABLEVIEW_NUMBER_COLUMN_INDEX = 2;
	public static final int TABLEVIEW_NAME_COLUMN_INDEX = 3;
	public static final int TABLEVIEW_AREA_COLUMN_INDEX = 4;
	public static final int TABLEVIEW_CONTROL_COLUMN_INDEX = 5;
	public int tableViewLeadSelectionRowIndex = 0;
	public int tableViewLeadSelectionColumnIndex = 0;  
	public int[] tableViewSelectedRows = null;
	public int[] tableViewSelectedColumns = null;
	/* request command codes */
	public static final byte REQUEST_HEADER					= (byte)252;
	/**
	 * Both request headers exceed 127, so the byte casts store them as negatives: 252 as -4 and
	 * 254 as -2. Written to a stream, they still go out as the octets 252 and 254.
	 */
	public static final byte REQUEST_HEADER_EXT			    = (byte)254; /* for extended commands */
	public static final byte REQ_LLAMA_INTERNO				= 0x01;
	public static final byte REQ_TOMA_LINEA					= 0x02;
	public static final byte REQ_TOMA_PORTERO				= 0x03;
	public static final byte REQ_DIURNO_NOCTURNO			= 0x04;
	public static final byte REQ_ABRE_CERRADURA				= 0x05;
	public static final byte REQ_ESTACIONAR					= 0x06;
	public static final byte REQ_DESESTACIONAR				= 0x07;
	public static final byte REQ_LLAMA_GRUPO				= 0x08;
	public static final byte REQ_BASE_FLEXIBLES				= 0x20;
	public static final byte REQ_AGENDA_GENERAL				= 0x21;
	public static final byte REQ_AGENDA_INDIVIDUAL			= 0x22;
	public static final byte REQ_PROG_DND_DESVIOS			= 0x25;
	public static final byte REQ_DND_DESVIOS				= 0x26;
	public static final byte REQ_LLAMA_NRO_AGENDA			= 0x27;
	public static final byte REQ_CAPTURAR_INTERNO			= 0x28;
	public static final byte REQ_LLAMA_NRO_AGENDA_PC		= 0x29;
	public static final byte REQ_BLOQUEOS_LU				= 0x2A;
	public static final byte REQ_CHECK_IN_OUT			    = 0x2B;
	public static final byte REQ_DESPERTADORES				= 0x2C;	
	public static final byte REQ_PROG_DESPERTADOR			= 0x2D;	
	public static final byte REQ_CHECK_IN_OUT_VALID		    = 0x55;
	/**
	 * Codes of 0x80 and above need the cast, for example 0x99 is stored as -103.
	 */
	public static final byte REQ_LICENSE_INFO				= (byte)0x99;
	public static final byte REQ_PROG_DESPERTADOR_VALID		= (byte)0xA0;
	public static final byte REQ_ENVIA_MENSAJE    			= (byte)0xA1;
	public static final byte REQ_CONFIRMA_MENSAJE   		= (byte)0xA2;
					
	/* response command codes */
	public static final int RESPONSE_PAYLOAD_START			= 0x03;	
	/**
	 * Response codes are ints from 0 to 255, so a received signed byte has to pass through toUbyte
	 * before it is compared. The header arrives as -5, and toUbyte turns it back into 251.
	 */
	public static final int RESPONSE_HEADER					= 0xFB; /* 'û' byte */
	public static final int RESPONSE_HEADER_EXT		        = 0xFE; /* 'þ' byte */
	
	public static final int RSP_ACTUALIZA_ESTADO			= 0x80;
	public static final int RSP_BASE_FLEXIBLES				= 0x81;
	public static final int RSP_CALLERID_INTERNO			= 0x82;
	public static final int RSP_AGENDA_GRAL1				= 0x83;
	public static final int RSP_AGENDA_GRAL2				= 0x84;
	public static final int RSP_MODIFICA_AGENDA1			= 0x85;
	public static final int RSP_AGENDA_GENERAL1				= 0x86;
	public static final int RSP_AGENDA_GENERAL2				= 0x87;
	public static final int RSP_MODIFICA_AGENDA2			= 0x88;
	public static final int RSP_DND_DESVIOS					= 0x89;
	public static final int RSP_CALLERID_EXTERNO			= 0x90;
	public static final int RSP_LINEA_ESTACIONADA			= 0x91;
	public static final int RSP_HOTEL_ROOM_STATUS			= 0x94;
	public static final int RSP_BLOQUEOS_LU					= 0x95;
	public static final int RSP_DESPERTADORES				= 0x96;
	public static final int RSP_CENTRAL_INFO				= 0x97;
	public static final int RSP_LICENSE_INFO				= 0x99;
	public static final int RSP_TEXTO_AGENDA				= 0xA0;
	public static final int RSP_RECIBE_MENSAJE				= 0xA1;
	public static final int RSP_RECIBE_CONFIRMACION			= 0xA2;
	public static String[] groupNames = null;

	/**
	 * ROOMSTATUS_BASE equals the first status, 11, so subtracting it gives offsets from 0 (for 11)
	 * to 11 (for 22).
	 */
	public static class HotelParameters {
		public final static int ROOMSTATUS_BASE				= 11;
		public final static int ROOMSTATUS_FREE_CLEAN		= 11;
		public final static int ROOMSTATUS_FREE_DIRTY		= 12;
		public final static int ROOMSTATUS_OCCUPIED_DIRTY	= 13;
		public final static int ROOMSTATUS_OCCUPIED_CLEAN	= 14;
		public final static int ROOMSTATUS_REVISED_CLEAN	= 15;
		public final static int ROOMSTATUS_OUT_OF_SERVICE	= 16;
		public final static int ROOMSTATUS_H017				= 17;
		public final static int ROOMSTATUS_H018				= 18;
		public final static int ROOMSTATUS_H019				= 19;
		public final static int ROOMSTATUS_H020				= 20;
		public final static int ROOMSTATUS_H021				= 21;
		public final static int ROOMSTATUS_H022				= 22;
	};
	
	/**
	 * Every character of delimiter acts as a separator and empty fields are dropped, so
	 * tokenize("a,,b", ",") gives [a, b]. Callers that index the result must check for null first.
	 */
	public static String[] tokenize(String input, String delimiter) {
		Vector<Object> v = new Vector<Object>();
		StringTokenizer t = new StringTokenizer(input, delimiter);
		String[] tokenArray = null;
		while (t.hasMoreTokens())	v.addElement(t.nextToken());
		int cnt = v.size(); if (cnt > 0) {
			tokenArray = new String[cnt]; v.copyInto(tokenArray);
		};
		return tokenArray; /* null when no tokens */
	};

	/**
	 * Values of 128 and above are shifted by 256 before narrowing, so 200 gives -56, and toUbyte
	 * reverses this.
	 */
	public byte toByte(int value){
		byte rValue = 0;
		// Negative inputs are below 128 and narrow unchanged. Inputs above 383 still wrap after
		// the subtraction, for example 400 becomes 144, which narrows to -112.
		if(value<128){
			rValue = (byte)value;
		}else{
			rValue = (byte)(value-256);
		}
		return rValue;
	}
	/**
	 * Maps the full byte range onto 0 to 255: -1 gives 255, -56 gives 200, and non-negative bytes
	 * pass through unchanged.
	 */
	public int toUbyte(byte value){
		int iValue = 0;
		if(value<0){
			iValue = 256+value;
		}else{
			iValue = value;
		}
		return iValue;
	}
			
	/**
	 * Process states 0 to 4, used by processLicenseInfoStatus and processBaseFlexiblesStatus.
	 */
	public final static int PROCESS_IDLE			= 0;
	public final static int PROCESS_STARTED			= 1;
	public final static int PROCESS_IN_PROGRESS		= 2;
	public final static int PROCESS_STOPPED			= 3;
	public final static int PROCESS_COMPLETED		= 4;
	
	public static final int STATUS_IDLE							= 0;
	public static final int STATUS_READINGPARAMETERS			= 0x01;
	public static final int STATUS_NATIVESPLASHSCREEN			= 0x04;
	public static final int STATUS_TABLEPANEADDED				= 0x10;
	public static final int STATUS_GETPBXCONFIGURED		        = 0x12;
	public static final int STATUS_LINEBARUPDATED				= 0x14;
	public static final int STATUS_SYSTEMTRAYADDED				= 0x28;
	public static final int STATUS_CREATINGTRAYICON				= 0x2C;
	public static final int STATUS_READINGPROPERTIES			= 0x32;
	public static final int STATUS_PROPERTIESADDED				= 0x3C;
	public static final int STATUS_UPDATETABLEPANEVIEWDONE		= 0x50;
	public static final int STATUS_PROPERTIESSAVED				= 0xA0;
	public static final int STATUS_PROPERTIESCREATED			= 0xB4;
	/**
	 * Not final, so it can be moved at run time; it defaults to STATUS_PROPERTIESADDED (0x3C, 60),
	 * and STATUS_SYSTEMTHRESHOLD defaults to 0xFF.
	 */
	public static       int STATUS_PARSERTHRESHOLD				= STATUS_PROPERTIESADDED; 
	public static       int STATUS_SYSTEMTHRESHOLD				= 0xFF;
	public static int consoleStatus 				= STATUS_IDLE;
	
	/**
	 * Builds the support page HTML from the AppInfo title and the documentation and Java runtime
	 * link fragments.
	 */
	public static String getHTMLSupportInfo(){
		
		String html = "<html><body><font face='verdana' size='3'>"
			+"<br/>"
			+"<font face='Times New Roman' size='6' color='#000066'><b>"+AppInfo.appName+"</b></font>"
			+"<br/>";
		html += "<br/>Instalación, configuración y operación"+"<br/>"
			+"(funciones avanzadas):"
			+AppInfo.appURLlink;
		html += "<br/><br/>";
		html += "<br/>"+"Plataforma Java (JRE):";
		html +=	AppInfo.appJRElink;
		html += "<br/>";
		html += "<br/>";
		html += "</font></body></html>";
			
		return html;
	}

	/**
	 * txt should already use <br/> for line breaks. The support link carries the code in its
	 * fragment, so code 122 gives the support address followed by "?#tsh_info=122".
	 */
	public static String textToHTML(String txt, int code){
		
		String html = "<html><body><font face='verdana' size='3'>"
			+"<br/>";
		html += txt;
		html +=	"<br/><a href='"+AppInfo.appTSH+"?#tsh_info="+String.valueOf(code)+"'>"+AppInfo.appTSHtext+"</a><br/>";
		html += "<br/>";
		html += "</font></body></html>";
			
		return html;
	}

	/**
	 * Same as the two-argument form with no extra message.
	 */
	public static void showErrorDialog(int code){
		showErrorDialog(code, null);
		}

    /**
     * Hides modeless dialog 0, logs the text and shows it as HTML. The extra message is added in
     * parentheses after the error code, and the link code is code plus 100, so code 22 links with
     * 122.
     */
    public static void showErrorDialog(int code, String explicitMsg){ 
    	
    	int baseWebCode = 100;
    	
    	String sDescription = "";
    	sDescription+= NexoPluginCore.getErrorText(code)+"\n"+"[ErrorCode:"+code+"]";
    	if(explicitMsg!=null)
    		sDescription+= "\n\n("+explicitMsg+")"+"\n";
    	int w_code = code+baseWebCode;
    	String shtmlDesc = sDescription.replace("\n","<br/>");
    	
    	destroyInfoModelessDialog(0);
    	System.out.println("#error_code:|"+code+"|"+"\n"+"<"+sDescription+">");
    	UI.Util.showURLInfoDialog(textToHTML(shtmlDesc,w_code),AppInfo.appName);
    	
		// Codes 22, 27 and 35 to 40 end the process with the code as exit status, except when
		// started as an applet, where only a message is printed. Every other code returns to the
		// caller after logging.
		switch(code){
    	  case 22:
	   	  case 27:	
	   	  case 35:
	   	  case 36:
	   	  case 37:
	   	  case 38:	
          case 39:
          case 40:
    	    System.out.println("#unrecoverable error <asApplet:"+bStartupAsApplet+">");
        	if(bStartupAsApplet){
        		System.out.println("##applet stopped");
        		break;
        	}else
        		System.exit(code);
    	   break;
    	  default:
    	    System.out.println("#recoverable error");  
       	  break;
    	}
    	
        System.out.println("##error_control_1");  

    }

    /**
     * Logs the code; the switch has only a default branch, so it returns for any value.
     */
    public static void actionOnErrorCode(int code, ConsoleManager consoleManager){
    	
    	System.out.println("#actionOnErrorCode:|"+code+"|");
    	switch(code){
    	  default:
    	  	return;
    	}
    }


    /**
     * Builds the update text from the manager's remote version and build even when
     * remoteInfoAvailable is false. Only when it is true are those values copied into Version for
     * a later updateVersionInformation.
     */
    public static void coreUpdateApplicationSoftwareInformation(ConsoleAuthorizationManager consoleAuthorizationManager){
	coreRemoteUpdateInfo  = "<html><hr>Actualización disponible (NexoServer)<br>Versión: ";
	coreRemoteUpdateInfo += consoleAuthorizationManager.remoteVersion+"<br>Build: "+consoleAuthorizationManager.remoteBuild;
        coreRemoteUpdateInfo+= "<br><br><br><br>";
        coreRemoteUpdateInfo+= "Pulse <b>Aceptar</b> para comenzar el proceso.<br>";
	if(consoleAuthorizationManager.remoteInfoAvailable){
        System.out.println("remoteInfoAvailable");
        Version.RemoteVersion = consoleAuthorizationManager.remoteVersion;
        Version.RemoteBuild   = consoleAuthorizationManager.remoteBuild;
    }}

    /**
     * Shows the current version beside the update text and starts a ConsoleWorker when the user
     * accepts. Depending on exit_on_close and the applet flag, a missing update source or a cancel
     * can end the process.
     */
    public static void coreUpdateApplicationSoftware(boolean exit_on_close){
	String versionText  = "<hr>Software actual<br>Versión: "+Version.ConsoleManager+"<br>Build: "+Version.ConsoleBuild;
	String htmlText     = "<html>"+"Operación en modo <b>off-line</b> (CNX inactiva)"+"<br><br>"+versionText+"</html>";

	/* show software information */
	coreRemoteUpdateInfo  = new String("<html><center><i>Buscando actualización...</i></center></html>");
	// coreRemoteUpdateInfo holds the searching placeholder set just above. The label built below
	// shows whatever it holds once this manager has been constructed.
	ConsoleAuthorizationManager consoleAuthorizationManager = new ConsoleAuthorizationManager(null);
	
	System.out.println("coreRemoteInfoAvailable:"+consoleAuthorizationManager.remoteInfoAvailable);
	// With no remote info the method exits with status 5, unless exit_on_close is false, in which
	// case it just returns.
	if(!consoleAuthorizationManager.remoteInfoAvailable){
		if(!exit_on_close) return; /* don't exit on a temporary check on Config off-line */
		System.out.println("exit_5");
		System.exit(5);
	}
	/* build control with configuration */

	JPanel pane1 = new JPanel(new GridLayout(2,1));
	pane1.setBorder(BorderFactory.createTitledBorder("Actualización de software"));

	JPanel subpane1 = new JPanel(new GridLayout(1,2));
	JPanel subpane2 = new JPanel(new GridLayout(1,1));
	subpane1.add(new JLabel(htmlText));
	subpane2.add(new JLabel(coreRemoteUpdateInfo));

	pane1.add(subpane1);
	pane1.add(subpane2);

	int controlMax = 1;
	Object[] control = new Object[controlMax];
	control[0] = pane1;

	String[] options = {"Aceptar", "Cancelar"};
	// Buttons are passed as options, so the result is the index of the one pressed: 0 (Aceptar)
	// equals OK_OPTION and 1 (Cancelar) equals NO_OPTION. Closing the window gives CLOSED_OPTION
	// (-1), which reaches default.
	int result = JOptionPane.showOptionDialog(
		    null,
		    control, "Actualización de software",
		    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
		    null, options, options[0]);

	switch(result){
		case JOptionPane.OK_OPTION:
			ConsoleWorker worker = new ConsoleWorker(exit_on_close);
			break;
		case JOptionPane.NO_OPTION:
			// Cancel exits with status 4 only when not running as an applet and exit_on_close is
			// true.
			if(bStartupAsApplet) break; /* cancel operation */
			if(!exit_on_close) break; /* don't exit on a temporary check on Config off-line */
			System.out.println("exit_4");
			System.exit(4);
		default:
			break; /* close option */ 
	}
	
    }
	
    /**
     * Hides modeless dialog 0 and offers three buttons. The result is the button index, so 0, 1
     * and 2 line up with YES_OPTION, NO_OPTION and CANCEL_OPTION, and closing the window falls to
     * default.
     */
    public static void showConfigDialog(boolean exit_on_close){
		destroyInfoModelessDialog(0);
		
		Object[] message = new Object[1];
		message[0] = 
			"<html>"
			+"Este modo de operación: <b><font color=\"red\">config off-line</font></b>"
			+"<br/>"
			+"permite reconfigurar los <b>parámetros</b>"
			+"<br/>"
			+"y <b>preferencias</b> para modificar"
			+"<br/>"
			+"el comportamiento de la consola virtual."
			+"<br/>"+"<br/>"
			+"Además, se puede <b>actualizar</b> el software,"
			+"<br/>"
			+"para operar con la versión más reciente."
			+"<br/>"+"<br/>"
			+"Para realizar esta configuración o actualización"
			+"<br/>"
			+"el sistema opera en modo <b>off-line</b> y luego debe"
			+"<br/>"
			+"reiniciarlo para que los cambios surtan efecto."
			+"<br/>"+"<br/>"
			+"</html>";
		String[] options = {"Configurar", "Actualizar", "Cancelar"};
		int result = JOptionPane.showOptionDialog(
		    null,
		    message, "ConsoleManager Config off-line",
		    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
		    null, options, options[0]);
		    
	switch(result){
		case JOptionPane.YES_OPTION:
			// Configuring turns off the socket layer and turns on config mode before the options
			// pane opens.
			ConsoleCore.configMode		= true;
			ConsoleCore.enableSocketLayer	= false;
			ConsoleCore.DEBUG_CONFIG	= true;
			ConsoleOptionPane.main(null); /* config panel */
			break;
		case JOptionPane.NO_OPTION:
			// Passes exit_on_close on, so the update dialog follows the same exit policy.
			coreUpdateApplicationSoftware(exit_on_close);
			break;
		case JOptionPane.CANCEL_OPTION:
			// Cancelling ends the process with status 1 only when exit_on_close is true.
			if(exit_on_close) System.exit(1);
			break;
		default:
			break; /* close option */ 
		}
	}

    /**
     * Cancelar is the initially selected button. Only OK returns true; Cancelar, Escape and
     * closing the dialog all return false.
     */
    public static boolean showConfirmWarningDialog(String question, String title){		
		/*
		 * 	Confirming a high impact operation */
		Object[] options = { "OK", "Cancelar" };
		int n = JOptionPane.showOptionDialog(null, question, title,
		    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
		    null, options, options[1]);
		if (n==JOptionPane.YES_OPTION){
				return true;
		}else{
				return false;
		}

    }

	/* remote Update module */
	
	public static class RemoteUpdateInformation {

		/**
		 * All fields are static and shared; the constructor resets them, so creating an instance
		 * discards any content already set.
		 */
		final static public String remoteURL   	= new String("http://www.vendor.example/soporte/cnx/update/update.txt");
		public static String remoteContent;
		public static boolean updated;
		public static String[] token;
		public static final String localPath				= new String("/resources/html/index.htm");
		public final static int REMOTEVERSION_INDEX	= 0;
		public final static int REMOTEBUILD_INDEX	= 1;

		public RemoteUpdateInformation(){
		 remoteContent = new String();
		 updated = false;
		 token = null;
		}

		/**
		 * Splits on newlines and skips blank lines, so content "A\n\nB" gives version A and build
		 * B. getRemoteVersion and getRemoteBuild need this to have run with at least two non-blank
		 * lines, since token is null before then and also for empty content.
		 */
		public static void setRemoteContent(String value){
			remoteContent = value;
			token = tokenize(remoteContent,"\n");
			updated = true;
		}

		public void setUpdated(boolean value){updated = value;}
		public static String getLocalPath(){return localPath;};
		public static String getRemoteURL(){return remoteURL;};
		public static String getRemoteContent(){return remoteContent;};
		public boolean getUpdated(){return updated;};
		public static String getRemoteVersion(){return token[REMOTEVERSION_INDEX];};
		public static String getRemoteBuild(){return token[REMOTEBUILD_INDEX];};

	};


	/* preferences module */
	public static void setParametersFromPreferences(String [] preference){

		// Slot 0 must be non-null because equals is called on it directly, and any value other
		// than "0" turns the mask on. Every other slot is skipped when null, which keeps the
		// current setting.
		if(preference[0].equals("0")){
		  ConsoleCore.ui_behaviour.setTransparentMask = false;
		}
		else{
		  ConsoleCore.ui_behaviour.setTransparentMask = true;
		}

		// LicenseCode and AuthorizationCode are derived right after PublicKey, in that order,
		// because each getter copies the field set before it.
		if(preference[1]!=null){
		  ConsoleCore.License.PublicKey = preference[1];
		  ConsoleCore.License.LicenseCode = ConsoleCore.License.getLicenseCodeFromPublicKey();
		  ConsoleCore.License.AuthorizationCode = ConsoleCore.License.getAuthorizationCodeFromLicenseCode();
		}

		if(preference[2]!=null)
		  ConsoleCore.License.PrivateKey = preference[2];


		if(preference[3]!=null)
		  ConsoleCore.License.AuthorizationKey = preference[3];


		if(preference[4]!=null)
		  ConsoleCore.Version.ConsoleManager = preference[4];


		if(preference[5]!=null)
		  ConsoleCore.Version.ConsoleBuild = preference[5];


		if(preference[6]!=null)
		  ui_preferences.tablePaneColumnOrder = preference[6];

		if(preference[7]!=null)
		  ui_preferences.widthTablePane = preference[7];

		if(preference[8]!=null)
		  ui_preferences.heightTablePane = preference[8];

		if(preference[9]!=null)
		  ui_preferences.xTablePane = preference[9];

		if(preference[10]!=null)
		  ui_preferences.yTablePane = preference[10];

		if(preference[11]!=null)
		  ui_preferences.pLookAndFeel = preference[11];

		if(preference[12]!=null)
		  ConsoleCore.VoiceMail.vmPass = preference[12];

		if(preference[13]!=null)
		  ConsoleCore.VoiceMail.vmIP = preference[13];

		if(preference[14]!=null){
			ui_preferences.bExceptionManager = preference[14];
			if(preference[14].equals("0"))
			  ConsoleCore.ui_behaviour.setExceptionManager = false;
			else
			  ConsoleCore.ui_behaviour.setExceptionManager = true;
		}

		if(preference[15]!=null){
			  ui_preferences.bProxyServerOnStartup = preference[15];
			// Both "0" and an empty string turn the proxy off; | evaluates both equals calls, and
			// the slot is already known to be non-null here.
			if(preference[15].equals("0")|preference[15].equals(""))
			  ConsoleCore.ui_behaviour.setProxyServerOnStartup = false;
			else
			  ConsoleCore.ui_behaviour.setProxyServerOnStartup = true;
		}

		if(preference[16]!=null)
		  ConsoleCore.Camera.cmIP = preference[16];
		// Runs even when slot 16 is null, so cmIP always ends up non-null and non-empty.
		Camera.updateCameraInfo();

		if(preference[17]!=null){
			  ui_preferences.bProcessViewer = preference[17];
			if(preference[17].equals("0")|preference[17].equals(""))
			  ConsoleCore.ui_behaviour.setProcessViewer = false;
			else
			  ConsoleCore.ui_behaviour.setProcessViewer = true;
		}

		// Only a non-empty address marks the server IP as static. An empty slot, which is what
		// getPreferencesFromParameters writes for a non-static address, leaves both license server
		// fields as they were.
		if(preference[18]!=null && !preference[18].isEmpty()){
		  ConsoleCore.License.LicenseServerAddress = preference[18];
		  ConsoleCore.License.LicenseServerIPStatic = true;
		  }

		return;
	}

	/**
	 * Inverse of setParametersFromPreferences, filling a caller-supplied array of at least
	 * PREFERENCES_MAX (20) slots. Booleans become "0" or "1". A string slot is written only when
	 * its source is non-null; otherwise it keeps what the array held, which is null for a fresh
	 * array. Slots 19 and above are always set to empty strings.
	 */
	public static void getPreferencesFromParameters(String [] preference){

		if(!ConsoleCore.ui_behaviour.setTransparentMask)
			preference[0] = "0";
		else
			preference[0] = "1";

		if(ConsoleCore.License.PublicKey!=null)
			preference[1] = ConsoleCore.License.PublicKey;

		if(ConsoleCore.License.PrivateKey!=null)
			preference[2] = ConsoleCore.License.PrivateKey;


		if(ConsoleCore.License.AuthorizationKey!=null)
			preference[3] = ConsoleCore.License.AuthorizationKey;


		if(ConsoleCore.Version.ConsoleManager!=null)
			preference[4] = ConsoleCore.Version.ConsoleManager;


		if(ConsoleCore.Version.ConsoleBuild!=null)
			preference[5] = ConsoleCore.Version.ConsoleBuild;


		if(ui_preferences.tablePaneColumnOrder!=null)
			preference[6] = ui_preferences.tablePaneColumnOrder;

		if(ui_preferences.widthTablePane!=null)
			preference[7] = ui_preferences.widthTablePane;

		if(ui_preferences.heightTablePane!=null)
			preference[8] = ui_preferences.heightTablePane;

		if(ui_preferences.xTablePane!=null)
			preference[9] = ui_preferences.xTablePane;

		if(ui_preferences.yTablePane!=null)
			preference[10] = ui_preferences.yTablePane;

		if(ui_preferences.pLookAndFeel!=null)
			preference[11] = ui_preferences.pLookAndFeel;

		if(ConsoleCore.VoiceMail.vmPass!=null)
			preference[12] = ConsoleCore.VoiceMail.vmPass;

		if(ConsoleCore.VoiceMail.vmIP!=null)
			preference[13] = ConsoleCore.VoiceMail.vmIP;

		if(!ConsoleCore.ui_behaviour.setExceptionManager)
			preference[14] = "0";
		else
			preference[14] = "1";

		if(!ConsoleCore.ui_behaviour.setProxyServerOnStartup)
			preference[15] = "0";
		else
			preference[15] = "1";

	        if(ConsoleCore.Camera.cmIP!=null)
	        	preference[16] = ConsoleCore.Camera.cmIP;

		if(!ConsoleCore.ui_behaviour.setProcessViewer)
			preference[17] = "0";
		else
			preference[17] = "1";

		// A static address is saved as it is. An automatic one is saved as an empty string, which
		// on reload leaves the address unpinned rather than fixing it.
		if(ConsoleCore.License.LicenseServerAddress!=null){
			if(ConsoleCore.License.LicenseServerIPStatic)
				preference[18] = ConsoleCore.License.LicenseServerAddress;
			else
				preference[18] = "";
		}
		for (int i=19;i<PREFERENCES_MAX;i++)
			preference[i] = "";

			return;
	}

	/**
	 * Wraps the text in double quotes with no escaping, so ab becomes "ab" and null becomes
	 * "null".
	 */
	public static String setQuotes(String inStr){
		String outStr = new String();
		outStr = '"'+inStr+'"';
		return outStr;
	}

	/**
	 * Resolves user/preferences.props under the resources directory, or under the applet resource
	 * location, then loads every slot and applies them through setParametersFromPreferences.
	 */
	public static synchronized void getUserPreferences(){
		int i;
		String keyName = new String();
		String [] preference = new String[PREFERENCES_MAX];
		String resURL = new String("");

		if(!bStartupAsApplet){
			/* from class dir */
			resURL = ConsoleCore.class.getResource("/resources/").toString();
			// substring(6) strips "file:/", which leaves a path with no leading slash.
			resURL	= resURL.substring(6);  /* to omit file:/ protocol */
		}else{
			/* from applet dir */
			resURL = ConsoleManagerApplet.appletResource;
		}

		// On Linux the slash is put back, so "file:/home/u/res/" becomes "home/u/res/" and then
		// "/home/u/res/".
		if( ConsoleCore.ConsolePlatform==Platform.LINUX)
			resURL = "/"+resURL;

		String preferencesFilename = resURL+"user/preferences.props";
		TraceInfo.trace(T_CONFIG,"#getUserPref<"+preferencesFilename+">");
		try{
			 /* preferences */
			Properties p = new Properties();
			FileInputStream inStream = new FileInputStream(preferencesFilename);
			p.load(inStream);

			// Absent keys come back null; only slot 0 has to be present, because
			// setParametersFromPreferences dereferences it.
			for (i=0; i<PREFERENCES_MAX; i++){
				keyName = "ConsoleConfig.Preference."+String.valueOf(i)+".Value";
				preference[i] = p.getProperty(keyName);
			}
			setParametersFromPreferences(preference);
			inStream.close();
			
		}
		catch (Exception e){
        // A missing file, a missing slot 0 or any other failure records the error code and shows
        // the error dialog, and the code then decides whether the process ends.
        errorCode = NexoPluginCore.ERROR_PREFERENCES_NOT_FOUND;
        System.err.println(NexoPluginCore.getErrorText(errorCode));
        showErrorDialog(errorCode,"getUserPreferences");
	}
	}

	/**
	 * Writes to the same path that getUserPreferences reads, built the same way.
	 */
	public static synchronized void setUserPreferences(){
		int i;
		String keyName = new String();
		String [] preference = new String[PREFERENCES_MAX];
		String resURL = new String("");

		if(!bStartupAsApplet){
			/* from class dir */
			resURL = ConsoleCore.class.getResource("/resources/").toString();
			resURL	= resURL.substring(6);  /* to omit file:/ protocol */
		}else{
			/* from applet dir */
			resURL = ConsoleManagerApplet.appletResource;
		}
		if( ConsoleCore.ConsolePlatform==Platform.LINUX)
			resURL = "/"+resURL;

		String preferencesFilename = resURL+"user/preferences.props";
		System.out.println("#setUserPref:<"+preferencesFilename+">");
		try{
			// The file is rebuilt from scratch and replaced as a whole, so any key that
			// getPreferencesFromParameters does not produce is dropped on save.
			Properties p = new NexoPluginCore.SortedProperties();
			getPreferencesFromParameters(preference);

			for (i=0; i<PREFERENCES_MAX; i++){
				keyName = "ConsoleConfig.Preference."+String.valueOf(i)+".Value";
				// Properties.put throws on a null value; getPreferencesFromParameters leaves slots 1
				// to 13 and 16 null whenever their source is null, so those slots are left out.
				if(preference[i]!=null)
					p.put(keyName, preference[i]);
			}
			FileOutputStream outStream = new FileOutputStream(preferencesFilename);
			p.store(outStream, "ConsoleManager.Preferences");
			outStream.close();
			
		}
		catch (Exception e){
        errorCode = NexoPluginCore.ERROR_PREFERENCES_WRITING;
        System.err.println(NexoPluginCore.getErrorText(errorCode));
        showErrorDialog(errorCode,"setUserPreferences");
		}
	}
	
	
	/* modeless dialog module */
	
	public static JTextArea[] modelessTextField = new JTextArea[4];
	/**
	 * Four parallel slots: modelessTextField[i] is the text shown inside modelessDialog[i], and
	 * createInfoModelessDialog creates both together; a dialogIndex must be 0 to 3.
	 */
	public static JDialog[] modelessDialog = new JDialog[4];

	/**
	 * modelessTextField[textFieldIndex] must already be set, since this adds that component; the
	 * dialog is already visible when it is returned.
	 */
	public static JDialog createModelessDialog(JFrame parent ,String title, int textFieldIndex){

        JDialog dialog = new JDialog(parent, title);
        dialog.setBounds(200, 200, 250, 100);
        
		// Hide & set null when the dialog is closed
		dialog.addWindowListener (new WindowAdapter() {
		    // Closing hides and clears slot 0, so the next createInfoModelessDialog(0, ...) builds
		    // a fresh dialog. It then opens showConfigDialog(true), where Cancelar ends the
		    // process with status 1.
		    public void windowClosing(WindowEvent we) {
		    	destroyInfoModelessDialog(0);
		    	modelessDialog[0] = null;
		    	System.out.println("#closingModelessDialog");
				/* null destroyed dialog to refresh on creation */
	            showConfigDialog(true); /* temporary config mode */
		    }
		});
              
        dialog.add(modelessTextField[textFieldIndex]);
 		dialog.setVisible (true);
        return dialog;
        
	}
	

	/**
	 * Reuses the dialog at dialogIndex when present and just replaces its text. Otherwise it
	 * creates the text area first, because createModelessDialog adds that component.
	 */
	public static void createInfoModelessDialog(int dialogIndex, String text){
		if(modelessDialog[dialogIndex] != null){
			modelessDialog[dialogIndex].setVisible(true);
			updateInfoModelessDialog(dialogIndex, text);
		}
		else{
			modelessTextField[dialogIndex] = new JTextArea(text);
			modelessTextField[dialogIndex].setEditable(false);
			modelessDialog[dialogIndex] = createModelessDialog(null,"Nexo ConsolaVirtual", dialogIndex);
			modelessDialog[dialogIndex].setVisible(true);
		}
		
		// Kept on top of other windows except when running as an applet.
		if(!bStartupAsApplet)
			modelessDialog[dialogIndex].setAlwaysOnTop(true);

	}			

	/**
	 * Does nothing when no dialog exists at that index yet.
	 */
	public static void updateInfoModelessDialog(int dialogIndex, String text){
		if(modelessDialog[dialogIndex] != null){
			modelessTextField[dialogIndex].setText(text);
			modelessDialog[dialogIndex].setVisible(true);
		}
	}			

	/**
	 * Only hides the dialog; it and its text area stay in their slots, so a later create reuses
	 * them.
	 */
	public static void destroyInfoModelessDialog(int dialogIndex){
		if(modelessDialog[dialogIndex] != null)
			modelessDialog[dialogIndex].setVisible(false);
	}			

	/* user properties config */

	public static class CorePropsConfig {
		 /**
		  * The path is taken from ConsoleManager.resURL as it stands when this object is
		  * constructed.
		  */
		 String propFilename = ConsoleManager.resURL + "user/internos.props";
		 /**
		  * This private field shadows the static ConsoleCore.errorCode, so readProps records its
		  * error here and not in the shared field.
		  */
		 private int errorCode;

 		/**
 		 * Returns true only when the file opens; a missing or unreadable file is printed and gives
 		 * false.
 		 */
 		public boolean existProps(){ /* we want properties file to exist */
 			boolean bRet=false;
 			try{
 		        FileInputStream in = new FileInputStream(propFilename);
 		        if (in != null){
 		            bRet = true;
 		        }
 		        in.close();
 			}
 			catch(Exception e){
				System.out.println(e);
			}
 			return bRet;
 		}
		/**
		 * Loads the three MiInterno values, selects the PBX parameters from the Updated value,
		 * then fills Elementos with a name and an area for each extension up to
		 * INTERNOS_MAX_UPPER.
		 */
		public void readProps(){
		    try {
			    int i=0;
	            String keyName = new String();
	            Properties p = new Properties();
	            System.out.println("#readProps:"+propFilename);
	            FileInputStream in = new FileInputStream(propFilename);
	            p.load(in);
	            in.close();
				keyName = "MiInterno.Numero";
				// A missing or non-numeric key makes Integer.valueOf throw NumberFormatException.
				// The catch then sets MyInternoFlexible to 100 and skips everything after the
				// throw, including the Elementos loop, so those slots can stay null.
				MyInternoFlexible	= Integer.valueOf(p.getProperty(keyName)).intValue();
				keyName = "MiInterno.Config.Atendidos";
				MyInternoAtendidos	= Integer.valueOf(p.getProperty(keyName)).intValue();
				keyName = "MiInterno.Config.Updated";
				MyInternoUpdated	= Integer.valueOf(p.getProperty(keyName)).intValue();
				// Stored values 0, 1 and 2 select the PBX types 1, 0 and 2; any other value falls
				// back to type 0.
				switch(MyInternoUpdated){ /* to recover setCoreParameters */
					case 0: ConsoleManager.setCoreParameters(SELENIA_PBX); break;
					case 1: ConsoleManager.setCoreParameters(TEKNA_PBX); break;
					case 2: ConsoleManager.setCoreParameters(NEXO412_PBX); break;
					default: ConsoleManager.setCoreParameters(TEKNA_PBX); break;
				}

				// Runs after setCoreParameters so that a larger INTERNOS_MAX widens the loop
				// bound; the bound is never lowered here.
				if(INTERNOS_MAX > INTERNOS_MAX_UPPER) INTERNOS_MAX_UPPER = INTERNOS_MAX;
				System.out.println("##(rd)INTERNOS_MAX:"+INTERNOS_MAX+"|"+ INTERNOS_MAX_UPPER);
				// An extension without a stored name gets "Usuario" plus its index, for example
				// "Usuario7", and one without a stored area gets "1".
				for(i=0;i<INTERNOS_MAX_UPPER;i++){
					ConsoleCore.Elementos[i] = new coreElements();
		            keyName = "Interno."+String.valueOf(i)+".Nombre";
		            if(p.getProperty(keyName) != null)
		            	ConsoleCore.Elementos[i].labelText = p.getProperty(keyName);
		            else	
		            	ConsoleCore.Elementos[i].labelText = "Usuario"+String.valueOf(i);
		            keyName = "Interno."+String.valueOf(i)+".Area";
		            if(p.getProperty(keyName) != null)
		            	ConsoleCore.Elementos[i].areaText = p.getProperty(keyName);
		            else
		            	ConsoleCore.Elementos[i].areaText = "1";
				}
		        System.out.println("#corePropsConfig:readInts:"+i);
			}
		    catch (FileNotFoundException e) {
		        errorCode = NexoPluginCore.ERROR_PROPERTIES_NOT_FOUND;
		        System.err.println(NexoPluginCore.getErrorText(errorCode));
		        ConsoleCore.showErrorDialog(errorCode);
		        System.exit(errorCode); /* config file missing */
		    }
		    catch (NumberFormatException ex) {
		        System.err.println("readProps(NumberFormatException):"+ex.getMessage());
		        MyInternoFlexible	= 100;
		    }
	    	catch (Exception ex) {
		        System.err.println("readProps(Exception):"+ex.getMessage());
		    }
		}
		/**
		 * Writes a fixed default file with extension 515, Atendidos 1 and Updated 1, which
		 * readProps maps to type 0. The 96 names are empty, so readProps keeps them as empty
		 * labels instead of "Usuario<i>". No Area keys are written, so readProps gives every area
		 * "1".
		 */
		public void writeProps(){
			int i=0;
			String keyName = new String();
			try {
				Properties p = new NexoPluginCore.SortedProperties();
				keyName = "MiInterno.Numero";
				p.put(keyName, "515");
				keyName = "MiInterno.Config.Atendidos";
				p.put(keyName, "1");
				keyName = "MiInterno.Config.Updated";
				p.put(keyName, "1");
				// The bound is the literal 96, not INTERNOS_MAX.
				for(i=0;i<96;i++){
				  keyName = "Interno."+String.valueOf(i)+".Nombre";
				  p.put(keyName, "");
				}
				FileOutputStream out = new FileOutputStream(propFilename);
				p.store(out, "ConsoleManager.Properties");
				out.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		/**
		 * Rebuilds the whole file from the MyInterno values and Elementos, and every Elementos
		 * slot below INTERNOS_MAX_UPPER must be non-null. Null areas are left out. A null label
		 * makes Properties.put throw, and the catch prints it before the output file is opened.
		 */
		public void updateProps(){
			try {
				int i=0;
				String keyName = new String();
				Properties p = new NexoPluginCore.SortedProperties();
				keyName = "MiInterno.Numero";
				p.put(keyName, String.valueOf(MyInternoFlexible));
				keyName = "MiInterno.Config.Atendidos";
				p.put(keyName, String.valueOf(MyInternoAtendidos));
				keyName = "MiInterno.Config.Updated";
				p.put(keyName, String.valueOf(MyInternoUpdated));
				System.out.println("##(up)INTERNOS_MAX:"+INTERNOS_MAX+"|"+ INTERNOS_MAX_UPPER);
				for(i=0;i<INTERNOS_MAX_UPPER;i++){
				  keyName = "Interno."+String.valueOf(i)+".Nombre"; 
				  p.put(keyName, ConsoleCore.Elementos[i].labelText);
				  keyName = "Interno."+String.valueOf(i)+".Area"; 
				  if(ConsoleCore.Elementos[i].areaText!=null)
					  p.put(keyName, ConsoleCore.Elementos[i].areaText);
				}
				FileOutputStream out = new FileOutputStream(propFilename);
				p.store(out, "ConsoleManager.Properties");
				out.close();
				} catch (Exception e) {
				System.out.println(e);
				}
		}
	}
	
 }
