/*
 * Holds the shared state of a console that talks to a PBX: run-time flags, window sizes, request
 * and answer byte codes, error codes with their texts, and nested holders for license, version,
 * voice-mail, hotel and UI settings. Most members are static, so every part of the program reads
 * and writes the same values. Per-console data such as address book slots, extension states and
 * the output buffer live in instance fields, and in inner classes that need an enclosing instance
 * to be built. Errors flow through getErrorText into showErrorDialog, which may end the process.
 * Preferences go from preferences.props through getUserPreferences into the static holders, and
 * back out through getPreferencesFromParameters and setUserPreferences.
 */
package core2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NexoPluginCore {
 
 // control maestro de depuración
    public static boolean DEBUG_CONFIG = false;
    public static final int debugLevel = 1;
 
 // validación información de licencia
    public static boolean validLicenseInfo = false;
	
 // habilitación de advertencias 
 	public static boolean enableWarnings = false;
 	
 // control de nivel de comunicación entre CX y PBX
 	public static boolean enableSocketLayer = true;

 // control de nivel de entidades gráficas
 	public static boolean enableSkinLayer = true;
 	
 // advertencias 'software: online / offline'
 	public static boolean enableOnOffLineWarnings = true;
 	
 // control de estado de ejecución de comando
 	public static boolean commandInProcess = false;
 	
 // dimensiones de ventana CX
 	public static int ConsoleGUI_PREFERRED_WIDTH = 258;
 	public static int ConsoleGUI_PREFERRED_HEIGHT = 435;
 	public static int ConsoleTracePane_WIDTH = 295; 
 	public static int ConsoleTracePane_HEIGHT = 405;
 	public static int ConsoleDevicePane_WIDTH = 258;
 	public static int ConsoleDevicePane_HEIGHT = 70;
 	public static int ConsoleModelessDialog_WIDTH = 258;
 	public static int ConsoleModelessDialog_HEIGHT = 140;
    
    public static final int TEKNA_PBX = 0;
    public static final int SELENIA_PBX = 1;
    
 // número de externos para ambas centrales
	public static int EXTERNOS_MAX = 12;
    
 // recursos disponibles para ambas centrales
    public static final int DEVICES_MAX = 4;
	/**
	 * INTERNOS_MAX is not final, but infoCore, estado_int and guiInternosEnabled copy its value
	 * when they are created, so changing it later resizes none of them.
	 */
	public static int INTERNOS_MAX = 96;
	/**
	 * FLEXIBLES_MAX and FLEXIBLE_DISABLED share the value 999, so a flexible number equal to the
	 * maximum compares equal to the disabled marker.
	 */
	public static final int FLEXIBLES_MAX = 999;
	public static final int TOOLS_MAX = 4;
	/**
	 * Sets the length of the preference arrays and the key range ConsoleConfig.Preference.0 to
	 * .15. Slots 0 to 14 carry settings, and getPreferencesFromParameters writes an empty string
	 * into every slot from 15 up.
	 */
	public static final int PREFERENCES_MAX = 16;
    
 // flexible deshabilitado
    public static final int FLEXIBLE_DISABLED = 999;
    
 // información de registro de eventos
	public static final int CALLREGISTERS_MAX = 4096;
	/**
	 * CALLREGISTERS_ALERT lies 80 entries below CALLREGISTERS_MAX (4096 - 4016 = 80).
	 */
	public static final int CALLREGISTERS_ALERT = 4016;  
	public static final int MESSAGE_TEXT_MAX = 249;
	
 // información de agenda general
 	public static final int AGENDA_MAX = 500;

 // información de agenda individual
	public static final int AGENDA_INDIVIDUAL = 500;
	/**
	 * Private size of the per-instance BufSalida buffer, 256 bytes.
	 */
	private static final int BUFSALIDA_MAX = 256;

 // información de internos gui
	public static final int INTERNO_BASE = 100;
	/**
	 * Copied from INTERNOS_MAX once, at class initialisation, so it starts at 96 and does not
	 * follow later changes to INTERNOS_MAX.
	 */
	public static int guiInternosEnabled = INTERNOS_MAX;
	
 // información de wait for credibility
 	public static final int TIMESLOTS_MAX = 150;
 	public static final int TIMESLOTS_LICENSEINFO = 120;
 	public static final int LICENSERETRIES_MAX = 5;
 	public static final int PARAMETERS_MAX = 32;
 	/**
 	 * 7000 ms is seven seconds for a reply and 60000 ms is one minute for license information,
 	 * while TIMESLOTS_LICENSEINFO and LICENSERETRIES_MAX are plain counts.
 	 */
 	public static final int TIMEOUT_ONREPLY = 7000; // milliseconds
 	public static final int TIMEOUT_LICENSEINFO = 60000; // milliseconds

 // control de respuesta LAN / WAN
    public static boolean replyFromLAN = false;
    public static boolean lastReplyFromLAN = false;

 // repositorio de recursos
	public static final String RESOURCEBUNDLE_BASENAME = new String("resources.bundle.console");
	
 // url de archivos existentes
    public static final String MISSEDCALLS_PATHNAME = new String("/user/missedcalls.txt");
    public static final String CALLHISTORY_PATHNAME = new String("/user/callhistory.txt");
    public static final String BACKHISTORY_PATHNAME = new String("user/bh");
    public static final String PHONEBOOK_PATHNAME = new String("/user/phonebook.txt");
    /**
     * PHONEBOOK_PATHNAME and PHONEBOOK_URLPATH name the same file, one with a leading slash and
     * one without. A caller must pick the form that suits how it joins the path to a base
     * directory.
     */
    public static final String PHONEBOOK_URLPATH = new String("user/phonebook.txt");
    public static final String VOICEMAIL_PATH = new String("vmail/");

 // update URI's
    public static final String UPDATE_LOCALADDRESS = new String("file:\\\\fileserver.example\\Publico\\soft\\update\\update.zip");
    public static final String UPDATE_REMOTEADDRESS = new String("http://updates.example/soporte/update/update.zip");
    public static final String UPDATE_LOCALPATHNAME = new String("update.zip");

 // protocolo de datos entre CX y PBX (comando)
	public static final byte REQUEST_HEADER = -4;
	/**
	 * As unsigned bytes, -4 is 0xFC and -2 is 0xFE. The extended request header therefore equals
	 * RESPONSE_HEADER_EXT (254), while the plain one differs from RESPONSE_HEADER (251).
	 */
	public static final byte REQUEST_HEADER_EXT = -2;
	public static final byte REQ_LLAMA_INTERNO = 1;
	public static final byte REQ_TOMA_LINEA = 2;
	public static final byte REQ_TOMA_PORTERO = 3;
	public static final byte REQ_DIURNO_NOCTURNO = 4;
	public static final byte REQ_ABRE_CERRADURA = 5;
	public static final byte REQ_ESTACIONAR = 6;
	public static final byte REQ_DESESTACIONAR = 7;
	public static final byte REQ_LLAMA_GRUPO = 8;
    /**
     * This block starts at 32, apart from the 1 to 8 block above. Every request code fits a signed
     * byte, so it can go straight into a byte buffer such as BufSalida.
     */
    public static final byte REQ_BASE_FLEXIBLES = 32;
    public static final byte REQ_AGENDA_GENERAL = 33;
    public static final byte REQ_AGENDA_INDIVIDUAL = 34;
    public static final byte REQ_PROG_DND_DESVIOS = 37;
    public static final byte REQ_DND_DESVIOS = 38;
    public static final byte REQ_LLAMA_NRO_AGENDA = 39;
    public static final byte REQ_CAPTURAR_INTERNO = 40;
    public static final byte REQ_LLAMA_NRO_AGENDA_PC = 41;
    public static final byte REQ_BLOQUEOS_LU = 42;
    public static final byte REQ_CHECK_IN_OUT = 43;
    public static final byte REQ_DESPERTADORES = 44;
    public static final byte REQ_PROG_DESPERTADOR = 45;
	public static final byte REQ_PBX_LICENSE_INFO = 46;
    /**
     * 85 and the negative codes below fall outside both blocks. Through toUbyte, -103, -96, -95
     * and -94 become 153, 160, 161 and 162.
     */
    public static final byte REQ_CHECK_IN_OUT_VALID = 85;
    /**
     * REQ_LICENSE_INFO has the same value as RSP_LICENSE_INFO (-103). Likewise, the three codes
     * after it share -96, -95 and -94 with RSP_TEXTO_AGENDA, RSP_RECIBE_MENSAJE and
     * RSP_RECIBE_CONFIRMACION.
     */
    public static final byte REQ_LICENSE_INFO = -103;
    public static final byte REQ_PROG_DESPERTADOR_VALID =-96;
    public static final byte REQ_ENVIA_MENSAJE = -95;
    public static final byte REQ_CONFIRMA_MENSAJE = -94;

 // protocolo de datos entre CX y PBX (comando recepción)
 	public static final int RESPONSE_PAYLOAD_START = 3;
	/**
	 * Unsigned headers of the answers, 0xFB and 0xFE (requests go out with 0xFC, REQUEST_HEADER);
	 * incoming bytes are converted with toUbyte before they are compared with these.
	 */
	public static final int RESPONSE_HEADER = 251;
 	public static final int RESPONSE_HEADER_EXT = 254;
	/**
	 * RSP_ codes are signed byte values from -128 to -94, so they match a raw byte directly. The
	 * toUbyte form of the same byte would not match: -128 becomes 128.
	 */
	public static final int RSP_ACTUALIZA_ESTADO = -128;
    public static final int RSP_BASE_FLEXIBLES = -127;
    public static final int RSP_CALLERID_INTERNO = -126;
    public static final int RSP_AGENDA_GRAL1 = -125;
    public static final int RSP_AGENDA_GRAL2 = -124;
    public static final int RSP_MODIFICA_AGENDA1 = -123;
    public static final int RSP_AGENDA_GENERAL1 = -122;
    public static final int RSP_AGENDA_GENERAL2 = -121;
    public static final int RSP_MODIFICA_AGENDA2 = -120;  
    public static final int RSP_DND_DESVIOS = -119;
    public static final int RSP_CALLERID_EXTERNO = -112;
    public static final int RSP_LINEA_ESTACIONADA = -111;
    public static final int RSP_HOTEL_ROOM_STATUS = -108;
    public static final int RSP_BLOQUEOS_LU = -107;
    public static final int RSP_DESPERTADORES = -106;
    public static final int RSP_CENTRAL_INFO = -105;
    public static final int RSP_PBX_LICENSE_INFO = -104;
    public static final int RSP_LICENSE_INFO = -103;
    public static final int RSP_TEXTO_AGENDA = -96;
    public static final int RSP_RECIBE_MENSAJE = -95;
    public static final int RSP_RECIBE_CONFIRMACION = -94;

    
    /**
     * Codes run from 0x01 to 0x2a, with ERROR_UNKNOWN apart at 0x63 (99). Dialogs print the code
     * in decimal, so ERROR_NETCARD_NOT_FOUND (0x23) appears as [ErrorCode:35].
     */
    public static final int ERROR_UNSPECIFIED = 0x0001;
    public static final int ERROR_NO_HANDLES = 0x0002;
    public static final int ERROR_NO_MORE_CALLBACKS = 0x0003;
    public static final int ERROR_NULL_ARGUMENT = 0x0004;
    public static final int ERROR_INVALID_ARGUMENT = 0x0005;
    public static final int ERROR_INVALID_RANGE = 0x0006;
    public static final int ERROR_CANNOT_BE_ZERO = 0x0007;
    public static final int ERROR_CANNOT_GET_ITEM = 0x0008;
    public static final int ERROR_CANNOT_GET_SELECTION = 0x0009;
    public static final int ERROR_CANNOT_CREATE_SOCKET =0x000a;
    public static final int ERROR_CANNOT_GET_ITEM_HEIGHT = 0x000b;
    public static final int ERROR_CANNOT_GET_TEXT =0x000c;
    public static final int ERROR_CANNOT_SET_TEXT =0x000d;
    public static final int ERROR_ITEM_NOT_ADDED =0x000e;
    public static final int ERROR_ITEM_NOT_REMOVED =0x000f;
    public static final int ERROR_HOST_UNKNOWN =0x0010;
    public static final int ERROR_SOCKET_SENDING = 0x0011;
    public static final int ERROR_FILE_NOT_FOUND =0x0012;
    public static final int ERROR_PROPERTIES_NOT_FOUND = 0x0013;
    public static final int ERROR_PARAMETERS_NOT_FOUND = 0x0014;
    public static final int ERROR_PHONEBOOK_NOT_FOUND = 0x0015;
    public static final int ERROR_RESOURCES_NOT_FOUND = 0x0016;
    public static final int ERROR_MYNUMBER_NOT_FOUND = 0x0017;
    public static final int ERROR_REMOTE_CONNECTION_ABORTED = 0x0018;
    public static final int ERROR_REMOTE_CONNECTION_INVALID_URL = 0x0019;
    public static final int ERROR_REMOTE_CONNECTION_READING = 0x001a;
    public static final int ERROR_PREFERENCES_NOT_FOUND = 0x001b;
    public static final int ERROR_PREFERENCES_WRITING = 0x001c;
    public static final int ERROR_FAILED_LOAD_LIBRARY = 0x001d;
    public static final int ERROR_CANNOT_SET_ENABLED = 0x001e;
    public static final int ERROR_CANNOT_GET_ENABLED = 0x001f;
    public static final int ERROR_NOT_IMPLEMENTED = 0x0020;
    public static final int ERROR_FAILED_EXEC = 0x0021;
    public static final int ERROR_NETWORK_NOT_FOUND = 0x0022;
    public static final int ERROR_NETCARD_NOT_FOUND = 0x0023;
    public static final int ERROR_LICENSE_NOT_FOUND = 0x0024;
    public static final int ERROR_LICENSESERVER_NOT_FOUND = 0x0025;
    public static final int ERROR_CANNOT_BIND_SOCKET =0x0026;
    public static final int ERROR_PBX_CONFIGURATION1 = 0x0027;
    public static final int ERROR_PBX_CONFIGURATION2 = 0x0028;
    public static final int ERROR_MILAZO_HARDEXCEPTION = 0x0029;
    public static final int ERROR_NETWORK_SERVICES_UNAVAILABLE = 0x002a;

    public static final int ERROR_UNKNOWN = 0x0063;
    
    /**
     * Maps a code to its user text through one switch. Codes with no case, such as
     * ERROR_CANNOT_SET_ENABLED, ERROR_CANNOT_GET_ENABLED and ERROR_UNKNOWN, keep the default text
     * set first. The texts use \n breaks because JOptionPane splits a message string into lines at
     * newlines.
     */
    public static String getErrorText(int code) {
        String sText = "Error no reconocido";
        switch(code) {
        case ERROR_UNSPECIFIED:
            sText = "Error no especificado";
            break;
        case ERROR_NO_HANDLES:
            sText = "No more handles";
            break;
        case ERROR_NO_MORE_CALLBACKS:
            sText = "No more callbacks";
            break;
        case ERROR_NULL_ARGUMENT:
            sText = "Argument cannot be null";
            break;
        case ERROR_INVALID_ARGUMENT:
            sText = "Argument not valid";
            break;
        case ERROR_INVALID_RANGE:
            sText = "Index out of bounds";
            break;
        case ERROR_CANNOT_BE_ZERO:
            sText = "Argument cannot be zero";
            break;
        case ERROR_CANNOT_GET_ITEM:
            sText = "Cannot get item";
            break;
        case ERROR_CANNOT_GET_SELECTION:
            sText = "Cannot get selection";
            break;
        case ERROR_CANNOT_CREATE_SOCKET:
            sText = "Imposible crear el socket.\nPuede existir otra instancia\nactiva de esta aplicaci\u00f3n o\nest\u00e1 desconectado de la red.";
            break;
        case ERROR_CANNOT_GET_ITEM_HEIGHT:
            sText = "Cannot get item height";
            break;
        case ERROR_CANNOT_GET_TEXT:
            sText = "Cannot get text";
            break;
        case ERROR_CANNOT_SET_TEXT:
            sText = "Cannot set text";
            break;
        case ERROR_ITEM_NOT_ADDED:
            sText = "Item not added";
            break;
        case ERROR_ITEM_NOT_REMOVED:
            sText = "Item not removed";
            break;
        case ERROR_HOST_UNKNOWN:
            sText = "Server IP no reconocido";
            break;        
        case ERROR_SOCKET_SENDING:
            sText = "Error de comunicaci\u00f3n\nError socket transmitiendo datos";
            break;
        case ERROR_FILE_NOT_FOUND:
            sText = "No se puede hallar el archivo especificado";
            break;
        case ERROR_PROPERTIES_NOT_FOUND:
            sText = "No se puede hallar el archivo de configuraci\u00f3n";
            break;
        case ERROR_PARAMETERS_NOT_FOUND:
            sText = "No se puede hallar el archivo de par\u00e1metros.\nReconfigure sus opciones desde la solapa\n<Config> para esta actualizaci\u00f3n.";
            break;
        case ERROR_PHONEBOOK_NOT_FOUND:
            sText = "No se puede hallar el archivo de agenda";
            break;
        case ERROR_RESOURCES_NOT_FOUND:           
            sText = "No se puede hallar el archivo de recursos";
            break;
        case ERROR_MYNUMBER_NOT_FOUND:
            sText = "La configuraci\u00f3n de su interno no es correcta";
            break;
        case ERROR_REMOTE_CONNECTION_ABORTED:
            sText = "Imposible establecer la conexi\u00f3n a Internet";
            break;
        case ERROR_REMOTE_CONNECTION_INVALID_URL:
            sText = "La direcci\u00f3n URL no es v\u00e1lida";
            break;
        case ERROR_REMOTE_CONNECTION_READING:
            sText = "Falla la transferencia de datos a trav\u00e9s de Internet";
            break;
        case ERROR_PREFERENCES_NOT_FOUND:
            sText = "No se puede hallar el archivo de preferencias";
            break;
        case ERROR_PREFERENCES_WRITING:
            sText = "No se puede escribir el archivo de preferencias";
            break;
        case ERROR_FAILED_LOAD_LIBRARY:
            sText = "Imposible cargar biblioteca de funciones";
            break;
        case ERROR_NOT_IMPLEMENTED:
            sText = "Funcionalidad no implementada en esta plataforma";
            break;
        case ERROR_FAILED_EXEC:
            sText = "Falla la ejecuci\u00f3n de un proceso (runnable)";
            break;
        case ERROR_NETWORK_NOT_FOUND:
            sText = "Imposible acceder a la red de \u00e1rea local (LAN)";
            break;   
        case ERROR_NETCARD_NOT_FOUND:
            sText = "Imposible acceder a la placa de red\nNexo Ethernet & Publicity (NEP)\nVerificar la configuraci\u00f3n del firewall:\nhabilitar el puerto 1919";
            break;
        case ERROR_LICENSE_NOT_FOUND:
            sText = "No hay licencia disponible para esta terminal";
            break;
        case ERROR_LICENSESERVER_NOT_FOUND:
            sText = "No hay servidor de licencias disponible";
            break;
        case ERROR_CANNOT_BIND_SOCKET:
            sText ="Se detect\u00f3 otra instancia\nde esta aplicaci\u00f3n:\nConsolaVirtual en ejecuci\u00f3n";
            break;
        case ERROR_PBX_CONFIGURATION1:
            sText = "La central detectada: Tekna,\nno coincide con la central configurada.\nCambiar el archivo internos.props"; 
            break;
        case ERROR_PBX_CONFIGURATION2:
            sText = "La central detectada: Selenia,\nno coincide con la central configurada.\nCambiar el archivo internos.props";
            break;
        case ERROR_MILAZO_HARDEXCEPTION:
            // The text ends with a newline and no detail; the two-argument showErrorDialog appends
            // explicitMsg after it.
            sText = "VoiceMail (hard exception):\n";
            break;
        case ERROR_NETWORK_SERVICES_UNAVAILABLE:
            sText = "Imposible acceder a los servicios\nde red en este equipo.\nVerifique el dispositivo de red\ny las conexiones asociadas.";
            break;
        }
        return sText;
    }
    
    /**
     * Shows the code's text and decimal number in a modal box. Unlike the two-argument form, it
     * never hides info dialog 0 and never ends the program, whatever the code.
     */
    public static void showErrorDialog(int code) {
        String sDescription = getErrorText(code) + "\n[ErrorCode:" + code + "]";
        JOptionPane.showMessageDialog(null, sDescription, "NexoPlugin Error", JOptionPane.ERROR_MESSAGE) ;
    }
	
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
	public BigInteger mac_requesting;
	public BigInteger mac_array[] = new BigInteger[12];
	public int mac_cnt = 0;
    public int mac_max = 0;
    /**
     * These are static while the fields around them are per instance, so every instance shares one
     * start time and one elapsed time.
     */
    public static long ConsoleStartTime = 0L;
    public static long ConsoleElapsedTime = 0L;
    
    /**
     * Static license store shared by the whole program. Both derivation helpers return a field
     * unchanged, so after setParametersFromPreferences has loaded slot 1, PublicKey, LicenseCode
     * and AuthorizationCode hold the same string.
     */
    public static class License {
        public static String PublicKey = null;
        public static String PrivateKey = null;
        public static String LicenseKey = null;
        public static String EncryptionKey = null;
        public static String AuthorizationKey = null;
        public static String HardwareKey = null;
        public static String LicenseCode = null;
        public static String AuthorizationCode = null;
        public static String LicenseInfo = null;
        public static String LicenseServerAddress = "192.168.255.10";
        public static byte[] MAC = new byte[6];
        public static boolean LicenseMACvalid = false;
        public static String LicenseMACaddress = null;
        public static String LicenseTimeout = null;
        public static String LicenseCoreBuilding = "20090123133028";
        public static String LicenseType = "STD";
        public static String ManagementAuthorizationKey = "<MANAGEMENT_AUTHORIZATION_KEY>";
        public static String ManagementHotelAuthorizationKey = "<MANAGEMENT_HOTEL_AUTHORIZATION_KEY>";
        public static boolean Required = true;
        public static boolean Verified = false;
        public static boolean ManagementAuthorizationMode = false;
        public static boolean EnableHotelOperation = false;
        public static void updateLicenseInformation(){
        }
        /**
         * Returns PublicKey as it stands, which is null until a public key has been loaded.
         */
        public static String getLicenseCodeFromPublicKey() {
            String licenseCode = PublicKey;
            return licenseCode;
        }
        /**
         * Reads LicenseCode, so it must run after LicenseCode has been set, as
         * setParametersFromPreferences does; called earlier, it returns the previous value.
         */
        public static String getAuthorizationCodeFromLicenseCode() {
            String authorizationCode = LicenseCode;
            return authorizationCode;
        }
    }
    
    /**
     * The constructor writes the static Actual, so building any instance resets the shared mode to
     * Normal. Before any instance exists, Actual is the int default 0, which already equals
     * Normal.
     */
    public static class OperationMode {
        public static final int Normal = 0;
        public static final int Hotel = 1;
        public static int Actual;
        
        public OperationMode() {
            Actual = Normal;
        }
    }
    
    /**
     * As with OperationMode, each new instance resets the shared Last to Normal (0).
     */
    public static class ExitCode {
        public static final int Normal = 0;
        public static final int Exception = -1;
        public static int Last;
        
        public ExitCode() {
            Last = Normal;
        }
    }
    
    /**
     * ConsoleManager and ConsoleBuild are saved into preference slots 4 and 5 and reloaded from
     * them.
     */
    public static class Version {
        public static String ConsoleCore = "1.4.0";
        public static String ConsoleManager = "2.4.0";
        public static String ConsoleBuild = "20090701";
        public static String RemoteVersion = null;
        public static String RemoteBuild = null;
        /**
         * Overwrites the local values with the remote ones. While RemoteVersion and RemoteBuild
         * are still null, both local fields become null, and getPreferencesFromParameters then
         * leaves slots 4 and 5 unwritten.
         */
        public static void updateVersionInformation() {
            ConsoleManager = RemoteVersion;
            ConsoleBuild = RemoteBuild;
        }
    }
    
    /**
     * Detected defaults to 0, which is UNSUPPORTED, and each new instance sets it back to that
     * value.
     */
    public static class Platform {
        public static final int UNSUPPORTED = 0;
        public static final int WINDOWS_XP = 1;
        public static final int LINUX = 2;
        public static final int WINDOWS_VISTA = 3;
        public static final int WEB_BROWSER = 4;
        public static int Detected;
        
        public Platform() {
            Detected = UNSUPPORTED;
        }
    }
    
    /**
     * debuggerMessage opens a modal JOptionPane with no parent, so the calling thread waits until
     * the box is closed.
     */
    public static class debugger {
        public static boolean debugReadParam = false;
        public static boolean debugReadingDataPhoneBook = false;
        public static void debuggerMessage(String message) {
            JOptionPane.showMessageDialog(null, message) ;
        }
    }
    
    /**
     * String preferences that stay null until getUserPreferences loads them. They map to
     * preference slots 6 to 11 and 14.
     */
    public static class ui_preferences {
        public static String tablePaneColumnOrder;
        public static String widthTablePane;
        public static String heightTablePane;
        public static String xTablePane;
        public static String yTablePane;
        public static String pLookAndFeel;
        public static String bExceptionManager;
    }
    
    /**
     * Of these flags, only setTransparentMask and setExceptionManager are tied to preference slots
     * (0 and 14) in this class's preference code.
     */
    public static class ui_behaviour {
        public static boolean showMenuBar = true;
        public static boolean showLineBar = true;
        public static boolean showStatusBar = true;
        public static boolean showToolTips = true;
        public static boolean showFilterArea = true;
        public static boolean showSplashScreen = true;
        public static boolean showToolBar = false;
        public static boolean showTabPlacement = false;
        public static boolean showNotificationWindow = false;
        public static boolean frameAlwaysOnTop = true;
        public static boolean showAllRegisters = false;
        public static boolean showUnnamedRegisters = false;
        public static boolean showControlColumn = false;
        public static boolean showAreaColumn = false;
        public static boolean showColumnNames = true;
        public static boolean showMinRowHeight = false;
        public static boolean showVerticalLines = true;
        public static boolean showHorizontalLines = true;
        public static boolean showTextColorOnly = false;
        public static boolean caretPrefixFilter = false;
        public static boolean caseSensitivePrefixFilter = false;
        public static boolean setHotelOperationMode = false;
        public static boolean setTransparentMask = false;
        public static boolean setVoiceMailAutoDetection = false;
        public static boolean setGetUpOnAnswer = false;
        public static boolean setDragAndDropAgenda = false;
        public static boolean setExceptionManager = false;
    }
    
    /**
     * pbxConfiguration and pbxMode start null, unlike the three display strings above them.
     */
    public static class PBX {
        public static String pbxVersion = "no disponible";
        public static String pbxTime = "--:--";
        public static String pbxDate = "--/--/----[-]";
        public static String pbxConfiguration = null;
        public static String pbxMode = null;
        public static void updatePBXInfo() {
        }
    }
    
    /**
     * vmPass and vmIP are overwritten from preference slots 12 and 13 when those slots are
     * non-null.
     */
    public static class VoiceMail {
        public static String vmHost = "nexo_vm";
        public static String vmIP = "192.168.255.210";
        public static String vmPort = "9888";
        public static String vmBox = "100";
        public static String vmPass = "<VOICEMAIL_PASSWORD>";
        public static String vmVersion = null;
        public static String vmBuild = null;
        public static String vmPrivateKey = "<VOICEMAIL_PRIVATE_KEY>";
        public static void updateVoiceMailInformation() {
        }
    }
    
    /**
     * A non-static inner class, like the other lowercase classes below. Each instance needs an
     * enclosing NexoPluginCore and is built as core.new gui_core().
     */
    public class gui_core {
        public boolean enableMissedCalls = false;
        public boolean enableRecentCalls = true;
        public boolean enableVoiceMail = true;
        public boolean enableAlwaysOnTop = true;
    }
    
    public class base_flexibles {
        public int flexible = 0;
        public int base = 0;
        
        public void setFlexible(int value){
            this.flexible = value;
        }
        public void setBase(int value){
            this.base = value;
        }
        public int getFlexible(){
            return this.flexible;
        }
        public int getBase(){
            return this.base;
        }
    }
    
    public class address_book {          
        public String posicion;
        public String nombre;
        public String numero;
    }
     
    public class estados {
        public boolean desviado = false;
        public boolean dnd = false;
        public boolean en_ocupado = false;
        public boolean tono_aviso = false;
        /**
         * desviado_a starts as an empty string rather than null, so string calls on it are
         * possible before any value arrives.
         */
        public String desviado_a = new String();
        public boolean disa = false;
        public boolean no_atendida = false;
        public boolean inmediato = false;
        public int prevInfoInterno = 0;
        public int infoInterno = 0;
    // PBX data in case the extension is in hotel operation mode
        public boolean checkOut = false;
        public int progLSB = 0;
        public int progMSB = 0;
    }
    
    /**
     * Holds one register line as text. getNumber splits it on commas and keeps the pieces in
     * token.
     */
    public class call_register {
        public String register = "";
        public boolean missed = false;
        public String[] token = null;
        
        public void setRegister(String value){
            register = value;
        }
        public void setMissed(boolean value){
            this.missed = value;
        }
        public String getRegister(){
            return register;
        }
        public boolean getMissed(){
            return missed;
        }
        /**
         * Returns the third comma-separated field, e.g. "a,b,123,c" gives "123". Empty fields are
         * dropped, so "a,,123" yields {"a","123"} and index 2 throws
         * ArrayIndexOutOfBoundsException. An empty register makes tokenize return null, and the
         * access then throws NullPointerException.
         */
        public String getNumber() {
            // token is rebuilt on every call, so it always reflects the current register.
            token = tokenize(register, ",");
            return token[2];
        }
    }
         
    // begin: información de parámetros del core
    public String parametersUpdated = new String();
    public class parameters {      
        public String keyText = "";
        public String valueText = "";
    }
    /**
     * A static array of a non-static inner class. Its 32 slots start null, and each must be filled
     * with an instance built through an enclosing NexoPluginCore.
     */
    public static parameters[] paramCore = new parameters[PARAMETERS_MAX];
    // end: información de parámetros del core
    
    // begin: información de internos consola gui
    public class elements {
        public String toolTipText = "";
        public String service1TipText = "L:--";
        public String service2TipText = "M:-";
        public String service3TipText = "D:--:--";
        public String labelText = "";
        public String areaText = "";
        /**
         * Row indexes start at -1, below any valid row, so an element with no row yet can be told
         * apart from row 0.
         */
        public int realRowIndex = -1;
        public int tableRowIndex = -1;
        public int rootRowIndex = -1;
    }
    /**
     * Sized once from INTERNOS_MAX (96) at class initialisation. Its slots start null, and, as
     * with paramCore, each needs an instance built through an enclosing NexoPluginCore.
     */
    public static elements[] infoCore = new elements[INTERNOS_MAX];
    // end: información de internos consola gui
    
    public address_book agenda_completa[] = new address_book[AGENDA_MAX];
    /**
     * Both address book arrays hold AGENDA_MAX (500) null slots until they are filled.
     */
    public address_book Agenda[] = new address_book[AGENDA_MAX];
    public int libre_agenda;
    public int total_agenda;

	public String nro_callerid;
	public String quien_callerid;
    /**
     * Sized from INTERNOS_MAX when the instance is built, 96 by default; later changes to
     * INTERNOS_MAX do not resize it.
     */
    public int[] estado_int = new int[INTERNOS_MAX];
    public byte BufSalida[] = new byte[BUFSALIDA_MAX];
    public static int TRACEVIEW_COLUMN_MAX = 6;
    public static final int TRACEVIEW_NUMBER_COLUMN_INDEX = 2;
    public static int TABLEVIEW_COLUMN_MAX = 6;
    /**
     * Column indexes 0 to 5 cover exactly TABLEVIEW_COLUMN_MAX (6) columns. TABLEVIEW_COLUMN_MAX
     * is not final, so lowering it leaves the higher indexes outside the column count.
     */
    public static final int TABLEVIEW_ELEMENT_COLUMN_INDEX = 0;
    public static final int TABLEVIEW_STATUS_COLUMN_INDEX = 1;
    public static final int TABLEVIEW_NUMBER_COLUMN_INDEX = 2;
    public static final int TABLEVIEW_NAME_COLUMN_INDEX = 3;
    public static final int TABLEVIEW_AREA_COLUMN_INDEX = 4;
    public static final int TABLEVIEW_CONTROL_COLUMN_INDEX = 5;
    
    // begin: máquinas de estado control del traspaso inicial de datos desde el puerto
    public static final int PROCESS_IDLE = 0;
	public static final int PROCESS_STARTED = 1;
	public static final int PROCESS_IN_PROGRESS = 2;
	public static final int PROCESS_STOPPED = 3;
	public static final int PROCESS_COMPLETED = 4;
    // end: máquinas de estado control del traspaso inicial de datos desde el puerto
    public int processLicenseInfoStatus = PROCESS_IDLE;
    public int processBaseFlexiblesStatus = PROCESS_IDLE;
    
    // begin: tokenizador
	public static String[] tokenize(String input, String delimiter) {
		// Each character of delimiter separates tokens, and runs of delimiters yield no empty
		// tokens, so tokenize("a,,b", ",") gives {"a","b"}. A null input throws
		// NullPointerException from the StringTokenizer constructor.
		Vector<Object> v = new Vector<Object>();
		StringTokenizer t = new StringTokenizer(input, delimiter);
		String[] tokenArray = null;
		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		int cnt = v.size();
		// When there are no tokens, for empty or all-delimiter input, tokenArray stays null, so
		// callers get null rather than an empty array.
		if (cnt > 0) {
			tokenArray = new String[cnt];
			v.copyInto(tokenArray);
		}
		return tokenArray;
	}
    // end: tokenizador
    
    // begin: conversiones
    public byte toByte(int value) {
        // Only the low byte survives for larger inputs: 0x180 - 0x100 is 0x80, which casts to
        // -128. Negative inputs take the first branch and pass through unchanged.
        byte rValue = 0;
        // Values below 0x80 cast directly; from 0x80 up 0x100 is taken off, so 0x80 becomes -128
        // and 0xFF becomes -1: the inverse of toUbyte.
        if (value < 0x80)
            rValue = (byte)value;
        else
            rValue = (byte)(value - 0x100);
        return rValue;
    }
    /**
     * Adds 0x100 to negative bytes, so -1 becomes 255 and -128 becomes 128. The result always lies
     * in 0..255, the same as value & 0xFF.
     */
    public int toUbyte(byte value) {
        int iValue = 0;
        if (value < 0)
            iValue = 0x100 + value;
        else
            iValue = value;
        return iValue;
    }
    // end: conversiones
    
    // begin: estados de consola
    public static final int STATUS_IDLE = 0x00;
    /**
     * Status codes rise from 0x00 to 0xb4 in declaration order, so they can be compared against a
     * threshold with < or >.
     */
    public static final int STATUS_READINGPARAMETERS = 0x01;
    public static final int STATUS_NATIVESPLASHSCREEN = 0x04;
    public static final int STATUS_TABLEPANEADDED = 0x10;
    public static final int STATUS_GETPBXCONFIGURED = 0x12;
    public static final int STATUS_LINEBARUPDATED = 0x14;
    public static final int STATUS_SYSTEMTRAYADDED = 0x28;
    public static final int STATUS_CREATINGTRAYICON = 0x2c;
    public static final int STATUS_READINGPROPERTIES = 0x32;
    public static final int STATUS_PROPERTIESADDED = 0x3c;
    public static final int STATUS_UPDATETABLEPANEVIEWDONE = 0x50;
    public static final int STATUS_PROPERTIESSAVED = 0xa0;
    public static final int STATUS_PROPERTIESCREATED = 0xb4;
    /**
     * The thresholds are not final. STATUS_PARSERTHRESHOLD starts at STATUS_PROPERTIESADDED (0x3c,
     * 60), and STATUS_SYSTEMTHRESHOLD starts at 0xff (255), above every status code.
     */
    public static int STATUS_PARSERTHRESHOLD = STATUS_PROPERTIESADDED;
    public static int STATUS_SYSTEMTHRESHOLD = 0xff;
    public static int consoleStatus = STATUS_IDLE;
    // end: estados de consola
   
    
    // begin: control de errores
    public static void showErrorDialog(int code, String explicitMsg) {
        // Builds the same text as the one-argument form, then hides info dialog 0 before the modal
        // error box appears.
        String sDescription = getErrorText(code) + "\n[ErrorCode:" + code + "]";
        destroyInfoModelessDialog(0);
        // explicitMsg is appended only when it is non-null. For example,
        // showErrorDialog(ERROR_PREFERENCES_NOT_FOUND, "getUserPreferences") ends with
        // "(getUserPreferences)".
        if (explicitMsg != null)
           sDescription += "\n(" + explicitMsg + ")\n";
        JOptionPane.showMessageDialog(null, sDescription, "ConsoleManager Error", JOptionPane.ERROR_MESSAGE) ;
        // The listed codes are unrecoverable. An application exits with the code as its status, so
        // 0x1b exits with 27, while an applet only logs; every other code just logs. The modal box
        // returns only after the user closes it, so the exit follows that.
        switch(code) {
        case ERROR_RESOURCES_NOT_FOUND:
        case ERROR_PREFERENCES_NOT_FOUND:     
        case ERROR_NETCARD_NOT_FOUND:
        case ERROR_LICENSE_NOT_FOUND:
        case ERROR_LICENSESERVER_NOT_FOUND:
        case ERROR_PBX_CONFIGURATION1:
        case ERROR_PBX_CONFIGURATION2:
            System.out.println("#unrecoverable error<asApplet:" + bStartupAsApplet + ">");
            if (bStartupAsApplet) {
                System.out.println("##applet stopped");
            }
            else {
                System.exit(code);
            }
            break;
        default:
            System.out.println("#recoverable error");
            break;
        }
    }
    // end: control de errores
    
    
    // begin: creación ventana modeless
    public static JTextField[] modelessTextField = new JTextField[4];
    public static JDialog[] modelessDialog = new JDialog[4];
    
    /**
     * modelessTextField[textFieldIndex] must be set beforehand, because the field is added as the
     * dialog's content. The dialog is placed at 200,200 with a size of 250 by 100 and shown at
     * once.
     */
    public static JDialog createModelessDialog(JFrame parent, String title, int textFieldIndex){
        JDialog dialog = new JDialog(parent, title);
        dialog.setBounds(200, 200, 250, 100);
        dialog.add(modelessTextField[textFieldIndex]);
        dialog.setVisible(true);
        return dialog;
    }
    
    public static void updateModelessDialog(JDialog dialog, String text) {

    }
    
    /**
     * Reuses an existing dialog at this index, showing it and replacing its text. Otherwise it
     * builds a read-only text field first and the dialog second; that order matters because
     * createModelessDialog adds the field it finds at the index.
     */
    public static void createInfoModelessDialog(int dialogIndex, String text) {  
        if (modelessDialog[dialogIndex] != null) {
            modelessDialog[dialogIndex].setVisible(true);
            updateInfoModelessDialog(dialogIndex, text);
        }
        else {
            modelessTextField[dialogIndex] = new JTextField(text);
            modelessTextField[dialogIndex].setEditable(false);
            modelessDialog[dialogIndex] = createModelessDialog(null, "Nexo ConsolaVirtual", dialogIndex);
            modelessDialog[dialogIndex].setVisible(true);
        }
        // Only a non-applet run puts the dialog always on top.
        if (!bStartupAsApplet)
            modelessDialog[dialogIndex].setAlwaysOnTop(true);
    }
    
    /**
     * Does nothing when no dialog was ever created at this index.
     */
    public static void updateInfoModelessDialog(int dialogIndex, String text) {
        if (modelessDialog[dialogIndex] != null) {
            modelessTextField[dialogIndex].setText(text);
            modelessDialog[dialogIndex].setVisible(true);
        }
    }
    
    /**
     * Only hides the dialog; it stays in modelessDialog, so the next createInfoModelessDialog at
     * this index shows and reuses it.
     */
    public static void destroyInfoModelessDialog(int dialogIndex) {
        if (modelessDialog[dialogIndex] != null)
            modelessDialog[dialogIndex].setVisible(false);
    }
    // end: creación ventana modeless
   
    public static String appletResource = "http://localhost";
    
    
    // begin: información referida a la central
    public static boolean bIsSelenia = false;
    public static boolean bTomaPortero;
    // end: información referida a la central

    // begin: información controles de la interfase gráfica
    public static int errorCode = ERROR_UNSPECIFIED;
    public static boolean bScreenVisible;
    public static boolean bPlatformDialogVisible;
    public static boolean bParametersDialogVisible;
    /**
     * 1919 is also the port named in the ERROR_NETCARD_NOT_FOUND text.
     */
    public static int ConsoleSocketPort = 1919;
    /**
     * getUserPreferences and setUserPreferences add a leading slash to the resource path when this
     * equals Platform.LINUX.
     */
    public static int ConsolePlatform = Platform.UNSUPPORTED;
    public static boolean bErrorPbxConfiguration = false;
    public static int errorPbxCode = 0;
    public static boolean bStartup = false;
    /**
     * This flag selects appletResource as the resource base, stops unrecoverable errors from
     * calling System.exit, and keeps info dialogs from being always on top.
     */
    public static boolean bStartupAsApplet = false;
    // end: información controles de la interfase gráfica
    
    // begin: información de reporte desde consola Hotel
    public static boolean bHotelReportedStatus = false;
    // end: información de reporte desde consola Hotel
    
    // begin: clase base de datos hotelería
    public static class HotelParameters {
        /**
         * The codes run from 0x0b (11) to 0x0b + 11 = 22. The H-numbered names carry their decimal
         * value, e.g. ROOMSTATUS_H017 is 0x0b + 6 = 17.
         */
        public static final int ROOMSTATUS_BASE = 0x0b;
        public static final int ROOMSTATUS_FREE_CLEAN = ROOMSTATUS_BASE;
        public static final int ROOMSTATUS_FREE_DIRTY = ROOMSTATUS_BASE + 1;
        public static final int ROOMSTATUS_OCCUPIED_DIRTY = ROOMSTATUS_BASE + 2;
        public static final int ROOMSTATUS_OCCUPIED_CLEAN = ROOMSTATUS_BASE + 3;
        public static final int ROOMSTATUS_REVISED_CLEAN = ROOMSTATUS_BASE + 4;
        public static final int ROOMSTATUS_OUT_OF_SERVICE = ROOMSTATUS_BASE + 5;
        public static final int ROOMSTATUS_H017 = ROOMSTATUS_BASE + 6;
        public static final int ROOMSTATUS_H018 = ROOMSTATUS_BASE + 7;
        public static final int ROOMSTATUS_H019 = ROOMSTATUS_BASE + 8;
        public static final int ROOMSTATUS_H020 = ROOMSTATUS_BASE + 9;
        public static final int ROOMSTATUS_H021 = ROOMSTATUS_BASE + 10;
        public static final int ROOMSTATUS_H022 = ROOMSTATUS_BASE + 11;
    }
    // end: clase base de datos hotelería
    
    // begin: skin layer
    public static class Skin {
        public static int topOffset1 = 54;
        public static int topOffset2 = 16;
        public static int leftOffset1 = 18;
    }
    // end: skin layer
    
    // begin: methods support UI operations
    public static String[] groupNames;
    // end: methods support UI operations
    
    
    // begin: Table View selection variables
    public int tableViewLeadSelectionRowIndex;
    public int tableViewLeadSelectionColumnIndex;
    public int[] tableViewSelectedRows;
    public int[] tableViewSelectedColumns;
    // end: Table View variables

    
 /**
     * A Properties Object that returns its contents in alphabetically sorted
     * order by key name.
     *
     */
    public static class SortedProperties extends Properties {
            static final long serialVersionUID = 1L;
            public SortedProperties() {
                    super();
            }
            public SortedProperties(Properties defaults) {
                    super(defaults);
            }
            @Override
            public synchronized Enumeration<Object> keys() {
               // Copies the keys, sorts the copy by natural order and enumerates it, so
               // ConsoleConfig.Preference.10.Value comes before ConsoleConfig.Preference.2.Value.
               // Only keys() is reordered; a key of a type that cannot be compared with the others
               // makes the sort throw ClassCastException.
               ArrayList keyList = Collections.list(super.keys());
               Collections.sort(keyList);
               return Collections.enumeration(keyList);
          }
    }
    
 /**
  * @param preference[]
  *    [0] setTransparentMask
  *    [1] publicKey (authorizationCode/licenseCode)
  *    [2] privateKey
  *    [3] authorizationKey
  *    [4] ConsoleManager version
  *    [5] ConsoleBuild
  *    [6] tablePaneColumnOrder
  *    [7] widthTablePane
  *    [8] heightTablePane
  *    [9] xTablePane
  *    [10] yTablePane
  *    [11] pLookAndFeel
  *    [12] vmPass
  *    [13] vmIP
  *    [14] bExceptionManager
  */
    public static void setParametersFromPreferences(String[] preference) {
        // Slot 0 must be non-null, because equals is called on it. Any value other than "0" turns
        // the mask on.
        if (preference[0].equals("0"))
            ui_behaviour.setTransparentMask = false;
        else
            ui_behaviour.setTransparentMask = true;
        // A null slot leaves the current value in place, so a key missing from the file keeps the
        // compiled-in default.
        if (preference[1] != null) {
            License.PublicKey = preference[1];
            // Order matters here: LicenseCode is derived from PublicKey before AuthorizationCode
            // is taken from LicenseCode, which leaves all three equal to slot 1.
            License.LicenseCode = License.getLicenseCodeFromPublicKey();
            License.AuthorizationCode = License.getAuthorizationCodeFromLicenseCode();
        }
        if (preference[2] != null) {
            License.PrivateKey = preference[2];
        }
        if (preference[3] != null) {
            License.AuthorizationKey = preference[3];
        }
        if (preference[4] != null) {
            Version.ConsoleManager = preference[4];
        }
        if (preference[5] != null) {
            Version.ConsoleBuild = preference[5];
        }
        if (preference[6] != null) {
            ui_preferences.tablePaneColumnOrder = preference[6];
        }
        if (preference[7] != null) {
            ui_preferences.widthTablePane = preference[7];
        }
        if (preference[8] != null) {
            ui_preferences.heightTablePane = preference[8];
        }
        if (preference[9] != null) {
            ui_preferences.xTablePane = preference[9];
        }
        if (preference[10] != null) {
            ui_preferences.yTablePane = preference[10];
        }
        if (preference[11] != null) {
            ui_preferences.pLookAndFeel = preference[11];
        }
        if (preference[12] != null) {
            VoiceMail.vmPass = preference[12];
        }
        if (preference[13] != null) {
            VoiceMail.vmIP = preference[13];
        }
        // Slot 14 feeds two fields: the raw string, and a boolean that is true for anything but
        // "0".
        if (preference[14] != null) {
            ui_preferences.bExceptionManager = preference[14];
            if (preference[14].equals("0"))
                ui_behaviour.setExceptionManager = false;
            else
                ui_behaviour.setExceptionManager = true;
        }
    }
    
    /**
     * Reverses setParametersFromPreferences for slots 0 to 14. A null source field leaves its slot
     * as it was, which is null in a fresh array. The array must hold at least PREFERENCES_MAX (16)
     * entries.
     */
    public static void getPreferencesFromParameters(String[] preference) {
        if (ui_behaviour.setTransparentMask == false)
            preference[0] = "0";
        else
            preference[0] = "1";
        if (License.PublicKey != null)
            preference[1] = License.PublicKey;
        if (License.PrivateKey != null)
            preference[2] = License.PrivateKey;
        if (License.AuthorizationKey != null)
            preference[3] = License.AuthorizationKey;
        if (Version.ConsoleManager != null)
            preference[4] = Version.ConsoleManager;  
        if (Version.ConsoleBuild != null)
            preference[5] = Version.ConsoleBuild;
        if (ui_preferences.tablePaneColumnOrder != null)
            preference[6] = ui_preferences.tablePaneColumnOrder;
        if (ui_preferences.widthTablePane != null)
            preference[7] = ui_preferences.widthTablePane;
        if (ui_preferences.heightTablePane != null)
            preference[8] = ui_preferences.heightTablePane;
        if (ui_preferences.xTablePane != null)
            preference[9] = ui_preferences.xTablePane;
        if (ui_preferences.yTablePane != null)
            preference[10] = ui_preferences.yTablePane;
        if (ui_preferences.pLookAndFeel != null)
            preference[11] = ui_preferences.pLookAndFeel;
        if (VoiceMail.vmPass != null)
            preference[12] = VoiceMail.vmPass;
        if (VoiceMail.vmIP != null)
            preference[13] = VoiceMail.vmIP;
        if (ui_behaviour.setExceptionManager == false)
            preference[14] = "0";
        else
            preference[14] = "1";
        // With PREFERENCES_MAX at 16, this loop fills only slot 15.
        for (int i = 15; i < PREFERENCES_MAX; i++)
            preference[i] = "";
    }
    
/**
* @param inStr
*    String value of the key
* @return outStr
*    Modified String according DOS convention<quotes>
*/
    public static String setQuotes(String inStr) {
        // Wraps the input in double quotes, so abc becomes "abc". A null input becomes the quoted
        // word null, through string concatenation.
        String outStr = new String();        
        outStr = "\"" + inStr + "\"";
        return outStr;
    }
    
    /**
     * Reads user/preferences.props under the resource base into 16 slots and applies them. The
     * method is static synchronized, so it and setUserPreferences lock the class object and never
     * run at the same time.
     */
    public static synchronized void getUserPreferences(){
        String[] preference = new String[PREFERENCES_MAX];
        int i = 0;
        String resURL = new String();
        if (!bStartupAsApplet) {
            // substring(6) drops the first six characters of the URL text, which for a "file:/"
            // URL leaves the path without the scheme.
            resURL = NexoPluginCore.class.getResource("/resources/").toString();
            resURL = resURL.substring(6);
        }
        else
            resURL = appletResource;
        // Example: file:/opt/app/resources/ loses its first six characters and becomes
        // opt/app/resources/, then gets a leading slash back on Linux: /opt/app/resources/. On
        // Linux the slash is also added in front of appletResource.
        if (ConsolePlatform == Platform.LINUX) {
            resURL = "/" + resURL;
        }
        String preferencesFilename = resURL + "user/preferences.props";
        System.out.println("#<" + preferencesFilename + ">");
        try{
            String keyName = new String();
            Properties p = new Properties();
            FileInputStream inStream = new FileInputStream(preferencesFilename);
            p.load(inStream);
            // Keys have the form ConsoleConfig.Preference.<i>.Value. An absent key reads as null,
            // which setParametersFromPreferences skips in every slot except 0.
            for (i = 0; i < PREFERENCES_MAX; i++) {
                keyName = "ConsoleConfig.Preference." + String.valueOf(i) + ".Value";
                preference[i] = p.getProperty(keyName);
            }
            setParametersFromPreferences(preference);
            inStream.close();
        } catch(Exception e) {
            errorCode = ERROR_PREFERENCES_NOT_FOUND;
            System.err.println(getErrorText(errorCode));
            showErrorDialog(errorCode, "getUserPreferences");
        }
    }
    
    /**
     * Writes the current static settings to the same preferences.props path that
     * getUserPreferences reads, using SortedProperties so the keys are enumerated in sorted order.
     */
    public static synchronized void setUserPreferences(){
        String[] preference = new String[PREFERENCES_MAX];
        int i = 0;
        String resURL = new String();
        if (!bStartupAsApplet) {
            resURL = NexoPluginCore.class.getResource("/resources/").toString();
            // Applies the same path rule as getUserPreferences, so both methods address one file.
            resURL = resURL.substring(6);
        }
        else
            resURL = appletResource;
        if (ConsolePlatform == Platform.LINUX)
            resURL = "/" + resURL;
        String preferencesFilename = resURL + "user/preferences.props";
        try{
            String keyName = new String();
            Properties p = new SortedProperties();
            getPreferencesFromParameters(preference);
            // Properties.put rejects null values, so every slot must be non-null here. A field
            // such as ui_preferences.widthTablePane that is still unset leaves its slot null, and
            // the write ends in the catch branch.
            for (i = 0; i < PREFERENCES_MAX; i++) {
                keyName = "ConsoleConfig.Preference." + String.valueOf(i) + ".Value";
                p.put(keyName, preference[i]);
            }
            // The file is opened only after all 16 entries are in p, so a failed put leaves the
            // existing file untouched; opening it truncates it.
            FileOutputStream outStream = new FileOutputStream(preferencesFilename);
            // store writes the comment line and a timestamp comment before the key=value entries.
            p.store(outStream, "ConsoleManager.Preferences");
            outStream.close();
        } catch(Exception e) {
            errorCode = ERROR_PREFERENCES_WRITING;
            System.err.println(getErrorText(errorCode));
            showErrorDialog(errorCode, "setUserPreferences");
        }
    }
    
    // begin: información de remote update
    public static class RemoteUpdateInformation {
        public static final String remoteURL = new String("http://updates.example/soporte/update/update.txt");
        public static String remoteContent;
        public static boolean updated;
        public static String[] token;

        public static final String localPath = new String("/resources/html/index.htm");
        /**
         * getRemoteVersion reads token 0 and getRemoteBuild reads token 1 of the newline-split
         * remote content.
         */
        public static final int REMOTEVERSION_INDEX = 0;
        public static final int REMOTEBUILD_INDEX = 1;
        
        /**
         * All fields are static, so each new instance resets the shared content, flag and tokens.
         */
        public RemoteUpdateInformation() {
            remoteContent = new String();
            updated = false;
            token = null;
        }
        
        /**
         * Splits the content into lines and marks it updated. Blank lines are dropped by the
         * tokenizer, so "1.5\n\nB7" still gives version "1.5" and build "B7".
         */
        public static void setRemoteContent(String value) {
            remoteContent = value;
            token = tokenize(remoteContent, "\n");
            updated = true;
        }
        
        /**
         * An instance setter on a static field: any instance writes the one shared flag, and
         * getUpdated reads it the same way.
         */
        public void setUpdated(boolean value) {
            updated = value;
        }
        
        public static String getLocalPath() {
            return localPath;
        }
        public static String getRemoteURL() {
            return remoteURL;
        }
        public static String getRemoteContent() {
            return remoteContent;
        }
        public boolean getUpdated() {
            return updated;
        }
        /**
         * setRemoteContent must run first. token is null before that, and content with no
         * non-empty line leaves it null; both cases throw NullPointerException. Content with a
         * single line makes getRemoteBuild throw ArrayIndexOutOfBoundsException.
         */
        public static String getRemoteVersion() {
            return token[REMOTEVERSION_INDEX];
        }
        public static String getRemoteBuild() {
            return token[REMOTEBUILD_INDEX];
        }
    }
    // end: info remote update
}
