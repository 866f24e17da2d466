/*
 * Runs a tray application that relays frames between a PBX serial link and network clients, keeps
 * its settings in a properties file, and reports state through tray balloons and dialogs. main
 * loads the file into the static hostinfo and creates the tray. By the virtual, exclusive and
 * npsService settings it then starts the sender and listener threads, the serial interface or
 * both, and finally checks the hardlock and rewrites the file. Serial frames enter through
 * processSerialData, which counts them for the 7-second on-line timer, rewrites license replies
 * and forwards them to the sender; network frames enter through processReceivedData, which drops
 * single repeats and dispatches by ID and command byte. Status codes funnel through notifyError
 * and getErrorText into the tray, and most state is static, shared by the static helpers and the
 * single instance held in svr.
 */
package core2;

import UI.Util;

import hardkey.NexoSecurityService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

import nexoepbuffer.Main;

import org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel;

public class ProxyServer {

    /**
     * The name, version and build strings feed appInfo, and dialog titles are built by appending a
     * suffix to appName.
     */
    public static final String appName          = "Nexo ProxyServer";
    public static final String appVersion       = "Versión: 2.5.4";
    public static final String appBuild         = "Build: 20131105";
                
    public static final String appURL           = "http://www.nps-docs.example/soporte/nps";
    public static final String appURLtext       = "Información on-line";
    /**
     * HTML about text passed to the tray by main; it is built once at class initialization from
     * appVersion and appBuild.
     */
    public static final String appInfo          = "<html><body><font face='verdana' size='3'>"
            + "<br/><font face='Verdana' size='4'><b>Nexo ProxyServer</b></font><br/><br/>"
            + appVersion + "<br/>" + appBuild + "<br/><br/>"
            + "</font></body></html>";
    /**
     * HTML help text whose anchor points at appURL, labelled with appURLtext.
     */
    public static final String appURLlink       = "<html><body><font face='verdana' size='3'>"
            + "<br/><font face='Times New Roman' size='6' color='#000066'><b>Nexo ProxyServer</b></font><br/><br/>"
            + "Documentación del producto:<br/>"
            + "<a href='"+ appURL +"'>" + appURLtext + "</a><br/><br/>"
            + "<font face='tahoma' size='2'>(click sobre el link para conectarse o Aceptar para salir)</font><br/>"
            + "</font></body></html>";

    /**
     * PBX model IDs, stored in the file as decimal text under hostPBX and matched by
     * setConfigBasedOnPBX and setInfoBasedOnPBX; an ID not listed here falls to their default
     * branches and leaves ports and mode as read from the file.
     */
    public static final int PBX_SELENIA_0208 = 2;
    public static final int PBX_SELENIA_0412 = 3;
    public static final int PBX_AVIU_0412 = 4;
    public static final int PBX_SELENIA_0824 = 5;
    public static final int PBX_TEKNA_1248 = 6;
    public static final int PBX_TEKNA_1296 = 7;
    
    /**
     * Data type codes reuse the IDs of the matching PBX models; setSMDRDataType picks one from the
     * record length, and updatePBXDataPortInfo shows it as "smdr C" plus the code, for example
     * "smdr C7".
     */
    public static final int SMDR_DATA_SELENIA_0412 = 3;
    public static final int SMDR_DATA_AVIU_0412 = 4;
    public static final int SMDR_DATA_TEKNA_1296 = 7;

    /**
     * The single working instance: main creates it, loadConfigSettings and saveConfigSettings
     * create one lazily, and initThreads and initSerialInterface hand it to the threads and serial
     * interface so their callbacks reach the instance methods below.
     */
    private static ProxyServer svr; 
    
    /**
     * While true, processReceivedData forwards requests to the serial port; when false, the
     * commands that have a local handler are answered from canned frames instead.
     */
    boolean realMode = true;
    
    /**
     * listenThread, senderThread and serialInterface stay null until initThreads or
     * initSerialInterface builds them; in virtual mode no serial interface is created, which is
     * why several callers test serialInterface for null before sending.
     */
    private static ProxyServerListenerThread listenThread;
    protected static ProxyServerSenderThread senderThread;
    protected static ProxySerialInterface serialInterface;
    
    private static String multicast_address = "192.168.1.255";

    /**
     * Shared license bookkeeping: mac_max, mac_cnt, mac_array, mac_requesting and
     * miInternoReducido are read and written by the license methods near the end of the class.
     */
    public NexoPluginCore pluginCore = new NexoPluginCore();
    
    /**
     * Created in main; the tray helpers dereference it without a check, except showConfigOnTray,
     * so notifyError must not be reached before main builds it.
     */
    public static NexoAppTray appTray;
    
    /**
     * Built by setTimer; startTimer and stopTimer dereference it, so setTimer has to run first.
     */
    public Timer timer1;
    
    /**
     * Latches for the timer, so the off-line and on-line transitions are each announced once
     * instead of at every tick.
     */
    public boolean notifyOnceOnLine = false;
    public boolean notifyOnceOffLine = false;
    public boolean notifyStatus = false;
    
    /**
     * Incremented by processSerialData for every serial frame and reset to zero at the end of each
     * timer tick, so a zero at a tick means nothing arrived during the last 7000 ms.
     */
    public int notifyCounter = 0;
    /**
     * State for lastRequestCommand: the previous command byte and whether the previous call
     * reported a repeat.
     */
    static boolean repeatedCmd = false;
    static boolean lastRepeatStatus = false;
    static byte lastReceivedCmd = (byte)0x00;
    
    /**
     * Set true only by validateHardLock when a license matches; transferToWebService sends nothing
     * while it is false.
     */
    public static boolean    validHardLock = false;
    
    /**
     * When true, the timer's off-line transition also raises a tray error; otherwise it only
     * changes the status text.
     */
    public static boolean    notify_off_line_mode = false;
    
    /**
     * True selects serial-only operation in main, with no network threads; loadProperties derives
     * it from extension, hostPort and the PBX model, and saveProperties writes it back under
     * "extension".
     */
    public static boolean    ws_exclusive = false;
    /**
     * Cleared at the start of each transferToWebService and set by setTrxError;
     * updateCDXWebServiceInfo and showErrorOnWebServiceDataTransfer read it to choose status 4 or
     * the no-response message.
     */
    public static int        trx_error = 0;

    /**
     * Set by validateHardLock; both can be true at once, and the status dialog then shows the CDX
     * label because that check comes last.
     */
    public static boolean    isCDXLicense = false;
    public static boolean    isNPSLicense = false;
    
    /**
     * Record length read by setSMDRDataType: 40, 49 and 46 map to the three data types, and any
     * other length keeps the previous type.
     */
    public static int        pbx_smdr_data_len = 0;
    public static boolean    pbx_detected = false;
    /**
     * License count shown in the status dialog, taken from byte 5 of a 0x98 PBX reply or forced to
     * 2 by the auto-answer fallback in getPBXLicenseInfo.
     */
    public static int        pbx_cnx_lics = 0;
    /**
     * Ensures requestPBXLicenseInfoStartUp is sent once, whether from initThreads or from
     * getPBXLicenseInfo.
     */
    public boolean           pbx_cnx_lics_reqd = false;
    /**
     * Copy of hostinfo.isVirtual taken in main; in virtual mode no serial port is opened, the
     * sender thread is started, and license and base requests are answered locally.
     */
    public static boolean    pbx_virtual = false;
    /**
     * Set when a 0x98 reply arrives; from then on the timer stops calling getPBXLicenseInfo.
     */
    public boolean           pbx_cnx_lics_rspd = false;
    /**
     * Once true, processLicenseInfo answers client license requests with the local frame instead
     * of asking the PBX.
     */
    public boolean           nps_auto_response = false;
    
    public int               pbx_status_packs = 0;
    
    /**
     * Relative name, so FileInputStream and FileOutputStream resolve it against the process
     * working directory.
     */
    final static String configFileName = "nexonps.config";
    
    /**
     * Kept after loading so saveProperties writes into the same object, which keeps any extra keys
     * read from the file; saveProperties needs it non-null, so the file must be loaded first.
     */
    Properties configProps = null;
    
    /**
     * Replaced with a fresh object by every loadProperties; the static helpers read it directly,
     * so they need the file loaded first.
     */
    public static hostInfo hostinfo;
    
    /**
     * Inner class, so instances need an enclosing ProxyServer; loadProperties fills it from the
     * file and saveProperties writes most fields back. Each status string has an _st code that
     * showProxyServerParameters uses to pick its colour.
     */
    public class hostInfo{
        String hostPBX="";
        String hostName="";
        String hostPort="";
        String hostPass="";
        String hostPath="";
        String hostFile="";
        String hostAdm="";
        String hostExt="";
        String serialPort="";
        
        boolean isAdmin = true;
        boolean isText = true;
        boolean deleteBuffer = false;
        
        /**
         * ws_tested_st holds 0 to 6 as mapped by getWebServiceStatus; ws_tested is the text
         * rendered from it.
         */
        String ws_tested =  "";
        int    ws_tested_st =  0;
        
        /**
         * pbx_dataport_st: 0 waiting (olive), 1 no data (red), 2 receiving (green), 3 data type
         * known (purple).
         */
        String pbx_dataport =  "detectando, esperando datos...";
        int    pbx_dataport_st =  0;
        
        /**
         * ws_client_st: 0 disabled (olive), 1 inactive (red), 2 active (lime); loadProperties and
         * saveConfigSettings set 1 or 2, and lateHardLockValidation sets 0.
         */
        String ws_client =  "deshabilitado";
        int    ws_client_st =  0;
        
        boolean isWSClient = false;

        boolean npsService = false;
        String  npsMode = "T0";
     
        /**
         * Stays 0 until setSMDRDataType matches a record length; updatePBXDataPortInfo does
         * nothing while it is 0.
         */
        int smdr_data_type = 0;
        
        /**
         * Raw hostVirtual value; any value other than "0" makes isVirtual true, and saveProperties
         * writes it back only when isVirtual is set.
         */
        String hostVirtual = "";
        
        boolean isVirtual = false;
    }
    
    /**
     * count advances value by one per call only after started is set, and when value reaches max
     * it wraps to 0 and returns true; starting from 0, calls 1 to 119 return false and call 120
     * returns true.
     */
    public static class evCounter {
        public static boolean started = false;
        public static int value = 0;
        public static final int max = 120;
        public static boolean count () {
            boolean ret = false;
            if (started)
                value += 1;
            if (value >= max) {
                value = 0;
                ret = true;
            }
            return ret;
        }
        public static void check () {
        }
    }
        
    /**
     * Constructor del objeto ProxyServer
     */
    public ProxyServer ()  {      
        // Configuration is not read here; initProperties or loadConfigSettings must be called
        // before hostinfo is used.
        System.out.println("p<NexoProxyServer>");   
    }
    
    public void initProperties() {
        loadProperties();
    }
    
    /**
     * Reads the product info string from the security service and checks two licenses
     * independently, each needing the first field to equal the hardlock ID, the second to equal
     * the product ID and one flag character of the third to be "1". Any exception, such as a
     * string shorter than 98 characters, leaves valid false. The static flags are only set true
     * here, so a later failing call does not clear an earlier success, while the return value
     * reflects this call alone.
     */
    public static boolean validateHardLock(boolean notify_error) {
        
        boolean valid = false;
        
        try {
            
            NexoSecurityService stub = new NexoSecurityService();

            String sinfo = stub.getHardLockProductInfo();

            // Three 32-character fields start at offsets 0, 33 and 66, skipping the characters at
            // 32 and 65 between them.
            String sKey = sinfo.substring(0,32);
            String sKnl = sinfo.substring(33,65);
            String sMod = sinfo.substring(66,98);

            String sEnt = NexoSecurityService.PRODUCT_KEY.HARDLCK_ID;
            String sPrd = NexoSecurityService.PRODUCT_KEY.NEXONPS_ID;
            // The NPS flag is the fourth character of the third field; the CDX flag below is its
            // second character.
            String sPrx = sMod.substring(3,4);

            String sPrd2 = NexoSecurityService.PRODUCT_KEY.NEXOCDX_ID;
            String sPrx2 = sMod.substring(1,2);
            
            if (sKey.equals(sEnt) && sKnl.equals(sPrd) && sPrx.equals("1")) {   // NPS license
                
                isNPSLicense = true;
                valid = true;
                validHardLock = true;
            }
            
            // Checked independently of the NPS test, so one hardlock can grant both licenses.
            if (sKey.equals(sEnt) && sKnl.equals(sPrd2) && sPrx2.equals("1")) {   // CDX license
                
                isCDXLicense = true;
                valid = true;
                validHardLock = true;
            }
            
        } catch (Exception ex){
        }
        System.out.println("p<validHL:"+validHardLock+"|isNPSlic:"+isNPSLicense+"|isCDXlic:"+isCDXLicense+">");
        
        // With notify_error false, as in lateHardLockValidation, a missing license is reported
        // only through the return value.
        if (!valid){
            
            int error_code = ERROR_NO_HARDLOCK_LICENSE;
            
            if (notify_error)
                ProxyServer.notifyError(error_code,"");
        }
        
        return valid;
    }
      
    /**
     * Overrides what loadProperties read for extension, port and npsService according to the model
     * in hostPBX, which must be decimal text; it runs after every key is read, so the model
     * settings win. Example: hostPBX "4" with npsService true gives ws_exclusive false, hostExt
     * "0" and hostPort "0", and main then starts the network threads.
     */
    private void setConfigBasedOnPBX () {
      
        int pbx_id = Integer.valueOf(hostinfo.hostPBX);
        
        switch (pbx_id) {
    
            // hostPort "3" selects 300 baud in the settings dialog and the InterfaseR3 label in
            // the status dialog.
            case PBX_SELENIA_0208:
            case PBX_SELENIA_0412:
                
                ws_exclusive = true;
                hostinfo.hostExt = "1";
                hostinfo.hostPort = "3";
                hostinfo.npsService = false;
                break;
                
            // The one model whose mode follows npsService: network plus serial when it is set,
            // serial-only otherwise.
            case PBX_AVIU_0412:
                
                if (hostinfo.npsService) {    // COM + TCP
                    ws_exclusive = false;
                    hostinfo.hostExt = "0";
                    hostinfo.hostPort = "0";
                }
                else {    // COM
                    ws_exclusive = true;
                    hostinfo.hostExt = "1";
                    hostinfo.hostPort = "0";
                }
                break;
                
            // hostPort "7" is not "3", so the dialogs treat it as 9600 baud and InterfaseR9.
            case PBX_SELENIA_0824:
            case PBX_TEKNA_1248:
            case PBX_TEKNA_1296:
                
                ws_exclusive = true;
                hostinfo.hostExt = "1";
                hostinfo.hostPort = "7";
                hostinfo.npsService = false;
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Loads the file into configProps and rebuilds hostinfo. Key order matters: extension sets
     * ws_exclusive first, a hostPort of "3" then forces it true, and setConfigBasedOnPBX finally
     * overrides both by model. If the file cannot be read, it logs, shows a dialog and ends the
     * process with status 1.
     */
    private boolean loadProperties(){
        
        // Properties.load adds to the existing entries, so on a reload any key missing from the
        // file keeps its previous value.
        if(configProps == null){
           configProps = new Properties();
        }

        try{
        FileInputStream in = new FileInputStream(configFileName);
        configProps.load(in);
        in.close();
        }catch (Exception e){
            System.out.println("error cargando config: " + e);
            Util.showMessageDialog("Imposible leer el archivo de configuración:\n"+configFileName + "\n",appName);
            System.exit(1);
            return false;
        }
        
        String s;
        
        hostinfo = new hostInfo();
        
        s = configProps.getProperty("serialPort");
        if (s==null) s = "COM1";
        hostinfo.serialPort = s;
        
        s = configProps.getProperty("hostPBX");
        if (s==null) s = String.valueOf(PBX_SELENIA_0412);
        hostinfo.hostPBX = s;
        
        // saveProperties applies PassCrypt.encrypt before writing, so the file keeps the
        // transformed form and the two calls must stay inverse.
        hostinfo.hostPass = PassCrypt.decrypt(configProps.getProperty("hostPasswd", ""));
        hostinfo.hostPath = configProps.getProperty("hostPath", "");
        hostinfo.hostFile = configProps.getProperty("hostFile", "");
        // admin is on unless the value is exactly "0", while deleteBuffer is on only for exactly
        // "1".
        hostinfo.isAdmin = !configProps.getProperty("admin", "1").equals("0");
        hostinfo.deleteBuffer = configProps.getProperty("deleteBuffer", "0").equals("1");
               
        s = configProps.getProperty("extension");
        if (s==null) s = "0";
        if (s.equals("1")) {
            ws_exclusive = true;
            hostinfo.hostExt = "1";
        }
        else {
            ws_exclusive = false;
            hostinfo.hostExt = "0";
        }
        // Any value other than "0" enables the web client; lateHardLockValidation may switch it
        // off again after startup.
        s = configProps.getProperty("wsClient");
        if (s==null) s = "0";
        if (s.equals("0")) {
            hostinfo.isWSClient = false;
            hostinfo.ws_client = "inactivo";
            hostinfo.ws_client_st = 1;
        }
        else {
            hostinfo.isWSClient = true;
            hostinfo.ws_client = "activo";
            hostinfo.ws_client_st = 2;
        }
        
        s = configProps.getProperty("npsService");
        if (s==null) s = "0";
        if (s.equals("0")) {
            hostinfo.npsService = false;
        }
        else {
            hostinfo.npsService = true;
        }
        
        // Only "3" survives; any other value, "7" included, becomes "0" here, and
        // setConfigBasedOnPBX restores "7" for models 5 to 7.
        s = configProps.getProperty("hostPort");
        if (s==null) s = "0";
        if (s.equals("3")) {
            ws_exclusive = true;
            hostinfo.hostPort = "3";
        }
        else {
            hostinfo.hostPort = "0";
        }
       
        s = configProps.getProperty("hostVirtual");
        if (s==null) s = "0";
        hostinfo.hostVirtual = s;
        if (s.equals("0")) {
            hostinfo.isVirtual = false;
        }
        else {
            hostinfo.isVirtual = true;
        }
       
        // The host name doubles as the network address the threads are given.
        s= configProps.getProperty("hostName");
        if (s==null || s.isEmpty()) s="192.168.255.255";
        hostinfo.hostName = s;
        multicast_address = hostinfo.hostName;
        
        // Must run last so the model settings replace the raw file values.
        setConfigBasedOnPBX();
        
        System.out.printf("p<pbx:%s|prt:%s|exc:%b|com:%s|cdx:%b|nps:%b|vrt:%b>\np<multicast_address:%s>\n", 
                hostinfo.hostPBX,hostinfo.hostPort,ws_exclusive,hostinfo.serialPort,hostinfo.isWSClient,hostinfo.npsService,hostinfo.isVirtual,hostinfo.hostName);
        return true;
    }

    /**
     * Runs the hardlock check quietly and, without a license, turns the web client off in memory;
     * main saves right after, so wsClient "0" reaches the file.
     */
    private void lateHardLockValidation() {
        if (!ProxyServer.validateHardLock(false)) {
            hostinfo.isWSClient = false;
            hostinfo.ws_client = "deshabilitado";
            hostinfo.ws_client_st = 0;
        }
    }
    
    /**
     * Re-reads the file into the shared instance, creating it if main has not; a read failure ends
     * the process.
     */
    public static void loadConfigSettings() {
        if (svr == null) {
            svr = new ProxyServer();
        }
        svr.loadProperties();
    }
    
    /**
     * Same model table as setConfigBasedOnPBX, but takes the ID directly and always puts model 4
     * in network mode, whatever npsService holds.
     */
    public static void setInfoBasedOnPBX (int pbx_id) {
        switch (pbx_id) {
    
            case PBX_SELENIA_0208:
            case PBX_SELENIA_0412:
                ws_exclusive = true;
                hostinfo.hostExt = "1";
                hostinfo.hostPort = "3";
                hostinfo.npsService = false;
                break;
                
            case PBX_AVIU_0412:                
                ws_exclusive = false;
                hostinfo.hostExt = "0";
                hostinfo.hostPort = "0";
                break;
                
            case PBX_SELENIA_0824:
            case PBX_TEKNA_1248:
            case PBX_TEKNA_1296:
                ws_exclusive = true;
                hostinfo.hostExt = "1";
                hostinfo.hostPort = "7";
                hostinfo.npsService = false;
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Applies the model defaults, then overwrites model, port name and flags from the arguments
     * and writes the file. npsService is assigned after setInfoBasedOnPBX, so the caller's value
     * is what gets saved even for models whose defaults clear it; the next loadProperties clears
     * it again through setConfigBasedOnPBX. hostinfo and configProps must already exist, so the
     * file has to be loaded first.
     */
    public static void saveConfigSettings(int pbx_id, String portName, boolean ws_client, boolean nps_service) {
                
        if (svr == null) {
            svr = new ProxyServer();
        }
        
        setInfoBasedOnPBX(pbx_id);
        hostinfo.hostPBX = String.valueOf(pbx_id);
        hostinfo.serialPort = portName;
        hostinfo.isWSClient = ws_client;
        hostinfo.ws_client =  ws_client ? "activo" : "inactivo";
        hostinfo.ws_client_st = ws_client ? 2 : 1;
        hostinfo.npsService = nps_service;
        
        svr.saveProperties();
    }

    /**
     * Copies hostinfo into configProps and stores the file; a failure shows a dialog but, unlike
     * loading, does not end the process.
     */
    private void saveProperties(){
                       
        try{
            
        configProps.setProperty("hostName",hostinfo.hostName);
        configProps.setProperty("hostPort",hostinfo.hostPort);
        configProps.setProperty("hostPasswd",PassCrypt.encrypt(hostinfo.hostPass));
        configProps.setProperty("hostPath",hostinfo.hostPath);
        configProps.setProperty("extension",hostinfo.hostExt);
        configProps.setProperty("serialPort",hostinfo.serialPort);
        
        if(hostinfo.isAdmin){
            configProps.setProperty("admin","1");
        }else{
            configProps.setProperty("admin","0");
        }        
        if(hostinfo.deleteBuffer){
            configProps.setProperty("deleteBuffer","1");
        }else{
            configProps.setProperty("deleteBuffer","0");
        }
        if(hostinfo.isWSClient){
            configProps.setProperty("wsClient","1");
        }else{
            configProps.setProperty("wsClient","0");
        }
        if(hostinfo.npsService){
            configProps.setProperty("npsService","1");
        }else{
            configProps.setProperty("npsService","0");
        }
        // This second write of extension replaces the hostExt value written above, so hostExt "0"
        // with hostPort "3", which forced ws_exclusive on load, is saved as "1".
        if(ws_exclusive){
            configProps.setProperty("extension","1");
        }else{
            configProps.setProperty("extension","0");
        }        
        configProps.setProperty("hostFile",hostinfo.hostFile);
        configProps.setProperty("hostPBX",hostinfo.hostPBX);
        // A virtual host keeps its raw value; otherwise "0" is stored, which reads back as not
        // virtual.
        if(hostinfo.isVirtual){ 
            configProps.setProperty("hostVirtual",hostinfo.hostVirtual);
        }else{
            configProps.setProperty("hostVirtual","0");
        }

        FileOutputStream out = new FileOutputStream(configFileName);
        configProps.store(out, "Nexo ProxyServer");
        out.close();

        }catch(Exception ex){
            System.out.println("ERROR guardando config: " + ex.getMessage());
            Util.showMessageDialog("Imposible guardar el archivo de configuración:\n"+configFileName + "\n",appName);
        }
        
    }
    
    /**
     * Shows a fixed message; no update check is made.
     */
    public static void showProxyServerUpdateService () {
        String h_info = "<html>"
                + "<br/><b>Nexo ProxyServer</b><br/><br/>"; 
        h_info += "<font color='red'>No existe actualización disponible on-line.</font><br/>"; 
        h_info += "<br/></html>";
        
        JOptionPane.showMessageDialog(null, h_info, appName + " Actualización", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Opens the port settings dialog preset to the configured port: 300 baud when hostPort is "3",
     * otherwise 9600, with 8 data bits, 1 stop bit and parity code 0.
     */
    public static void showProxyServerDialogSettings () {
        
        String p_portName = hostinfo.serialPort;
        int    p_baudRate = 9600;
        if (hostinfo.hostPort.equals("3")) {
            p_baudRate = 300;
        }
        int    p_dataBits = 8;
        int    p_stopBits = 1;
        int    p_parity   = 0;
                
        NexoDialogFrame dialogSettings = new NexoDialogFrame(p_portName, p_baudRate, p_dataBits, p_stopBits, p_parity);
        dialogSettings.setLocationRelativeTo (null);
        dialogSettings.setVisible(true); 
    }
    
    /**
     * Once a data type is known, this replaces whatever the timer set with status 3 each time the
     * status dialog is built, so the detected type stays visible even after an off-line tick.
     */
    public static void updatePBXDataPortInfo () {        
        if (hostinfo.smdr_data_type != 0) {
            hostinfo.pbx_dataport = "activo, smdr C" + String.valueOf(hostinfo.smdr_data_type);
            hostinfo.pbx_dataport_st = 3;
        }
    }
    
    /**
     * Maps ws_tested_st to its text; codes outside 0 to 6 give "no testeado", the same as 0.
     */
    public static String getWebServiceStatus() {
        
        String ws_tested = "no testeado";
        
        switch (hostinfo.ws_tested_st) {
            
            case 0:
                ws_tested = "no testeado";
                break;
            case 1:
                
                ws_tested = "testeado, no responde";
                break;
            
            case 2:
                ws_tested = "testeado, responde";
                break;
                
            case 3:
                ws_tested = "no instalado";
                break;
                
            case 4:
                ws_tested = "no responde a comandos";
                break;

            case 5: 
                ws_tested = "inactivo, no responde";   
                break;

            case 6: 
                ws_tested = "activo, responde";   
                break;
                
            default:
                break;
        }
        return ws_tested;
    }
    
    /**
     * A pending trx_error forces code 4 before the text is refreshed, replacing whatever the last
     * test stored.
     */
    public static void updateCDXWebServiceInfo () {
        
        if (trx_error != 0) {
            hostinfo.ws_tested_st = 4;
        }
        hostinfo.ws_tested = getWebServiceStatus();
    }
    
    /**
     * Refreshes the data port and web service texts, colours each status by its _st code and shows
     * everything in one modal dialog. The refresh calls come first because the colour switches
     * read the codes they may change.
     */
    public static void showProxyServerParameters () {
    
        String info = "\n";
        
        updatePBXDataPortInfo();
        String h_dataPort = hostinfo.pbx_dataport;
        switch (hostinfo.pbx_dataport_st) {
        
            case 0:
                h_dataPort = "<font color='olive'>"+h_dataPort+"</font>";
                break;

            case 1:
                h_dataPort = "<font color='red'>"+h_dataPort+"</font>";
                break;
                
            case 2:
                h_dataPort = "<font color='green'>"+h_dataPort+"</font>";
                break;
                
            case 3:
                h_dataPort = "<font color='purple'>"+h_dataPort+"</font>";
                break;
                
            default:
                break;
        }
        
        String h_serialPort = "<font color='blue'>"+hostinfo.serialPort+"</font>";
                
        updateCDXWebServiceInfo();
        String h_ws_tested = hostinfo.ws_tested;
        switch (hostinfo.ws_tested_st) {
        
            case 0: 
                h_ws_tested = "<font color='olive'>"+h_ws_tested+"</font>";
                break;
                
            case 1:
            case 3:
            case 4:
            case 5: 
                h_ws_tested = "<font color='red'>"+h_ws_tested+"</font>";   
                break;

            case 2:
            case 6: 
                h_ws_tested = "<font color='green'>"+h_ws_tested+"</font>";   
                break;
                
            default:
                break;
        }
        
        String h_ws_client = hostinfo.ws_client;
        switch (hostinfo.ws_client_st) {
        
            case 0:
                h_ws_client = "<font color='olive'>"+h_ws_client+"</font>";
                break;
                
            case 1:
                h_ws_client = "<font color='red'>"+h_ws_client+"</font>";
                break;
                
            case 2:
                h_ws_client = "<font color='lime'>"+h_ws_client+"</font>";
                break;
                
            default:
                break;
        }
        String h_hardLock = "<font color='gray'>no detectado</font>";
        if (validHardLock) {
            h_hardLock = "<font color='green'>detectado</font>";
            if (isNPSLicense)
                h_hardLock = "<font color='green'>detectado, nps</font>";
            if (isCDXLicense)
                h_hardLock = "<font color='green'>detectado, cdx</font>";
        }
        // The mode label is built by precedence: start with service name and interface, show only
        // the service name when the web client is not active, and let ws_exclusive replace both
        // with the interface alone, in purple for hostPort "3". Example: hostPBX "3", hostPort "3"
        // and exclusive give a purple "InterfaseR3T3".
        String h_interface_T = "T"+hostinfo.hostPBX;
        String h_interface_R = "InterfaseR9";  
        if (hostinfo.hostPort.equals("3")) 
            h_interface_R = "InterfaseR3";
        String h_nps = "";
        if (hostinfo.npsService) h_nps = "ProxyServer";
                
        String h_npsMode = "<font color='gray'>"+h_nps+" "+h_interface_R+h_interface_T+"</font>";
        if (hostinfo.ws_client_st != 2)
            h_npsMode = "<font color='gray'>"+h_nps+"</font>";
        if (ws_exclusive) {
            h_npsMode = "<font color='gray'>"+h_interface_R+h_interface_T+"</font>";
            if (hostinfo.hostPort.equals("3"))
                h_npsMode = "<font color='purple'>"+h_interface_R+h_interface_T+"</font>";
        }
        String h_hostName = "<font color='red'>"+hostinfo.hostName+"</font>";
       
        String msg_ext = "<html><b>";
        msg_ext += "<h3>ProxyServer: puertos y servicios </h3><br/><br/>";
        msg_ext += "PBX DataPort: "   + h_dataPort     + "<br/><br/>";
        msg_ext += "PBX CNX Lics: "   + String.valueOf(pbx_cnx_lics)    + "<br/><br/>";
        msg_ext += "NPS SerialPort: " + h_serialPort   + "<br/><br/><br/>";
        msg_ext += "CDX WebService: " + h_ws_tested    + "<br/><br/>";
        msg_ext += "NPS WebClient: "  + h_ws_client    + "<br/><br/><br/>";
        msg_ext += "NPS HardLock: "   + h_hardLock     + "<br/><br/>";
        msg_ext += "NPS Mode: "       + h_npsMode      + "<br/><br/>";
        msg_ext += "NPS HostName: "   + h_hostName     + "<br/><br/><br/>";
        msg_ext += "</b></html>";
        
        JOptionPane.showMessageDialog(null, msg_ext, appName + " Estado", JOptionPane.INFORMATION_MESSAGE);        
    }    
        
    /**
     * Prefixes the text for error_code and its [E:n] tag; message_type 1 shows a status balloon
     * and every other value an error balloon.
     */
    public static void showWebServiceResponse(int error_code, String msg_ext, int message_type){

        String info = ProxyServer.getErrorText(error_code);
        info += "[E:"+error_code+"]\n\n" + msg_ext;
        if (message_type == 1) {
            ProxyServer.showStatusOnTray(info);
        }
        else {
            ProxyServer.showErrorOnTray(info);
        }
    }
    
    /**
     * Formats both flags between bars for the log and the test messages.
     */
    public static String getWSDiag (boolean ws_response, boolean ws_result) {
        
        String diag = "ws_response:|" + String.valueOf(ws_response) + "|\n" +
                    "ws_result:|" + String.valueOf(ws_result) + "|\n";

        return diag;
    }
    
    /**
     * Returns whether the web client is configured on; enabled shows a testing balloon, while
     * disabled goes through notifyError and also opens a warning dialog.
     */
    public static boolean testWSClient () {
        
        boolean isEnabled = false;
        
        if (hostinfo.isWSClient) {
            
            isEnabled = true;
            System.out.println("test_enabled");
            showErrorOnProgressWebClientTest(); 
        }
        else {
            System.out.println("test_disabled");
            showErrorOnWebClientDisabled();
        }
        return isEnabled;
    }
    
    /**
     * Sends a fixed sample record through transferToWebService and judges the result by
     * Main.ws_response rather than the return value, storing code 2 or 1; an exception stores 3
     * and shows the not-found message. Whatever status transferToWebService set is overwritten
     * here.
     */
    public static void testBridgeToWebService () {
        
        if (!testWSClient()) return;
 
        boolean ws_response = false;
        
        String msg_ext = "";
        
        // Fixed sample record; its first character becomes the record type that setTrxError
        // checks.
        String smdrData = "E 999 01 DO01/01/12 01:01  00:01 4400000         ";
               
        int error_code = ERROR_NO_ERROR;
        String diag = "";
        
        try {
            
            boolean ws_result = transferToWebService (smdrData);
            ws_response = Main.ws_response;
            msg_ext = getWSDiag(ws_response,ws_result); 
            System.out.println(msg_ext);
            
            if (ws_response) {
                
                // Code 20 takes notifyError's status branch, so it shows a status balloon without
                // latching onError; code 21 below takes the default branch and latches it.
                hostinfo.ws_tested_st = 2;   // testeado, responde
                error_code = ERROR_WS_INTERFACE_OK;
                diag = getErrorText(ERROR_TSH_INTERFACE_OK);
                ProxyServer.notifyError(error_code,diag);
            }
            else {
                
                hostinfo.ws_tested_st = 1;   // testeado, no responde
                error_code = ERROR_WS_INTERFACE_FAILED;
                diag = getErrorText(ERROR_TSH_INTERFACE_EXCEPTION);
                ProxyServer.notifyError(error_code,diag);
            }
        } 
        catch (Exception ex) {
            
            hostinfo.ws_tested_st = 3;
            msg_ext = "Verificar las dependencias asociadas\n" +
                      "con este servicio de interfase.\n\n" + ex.getMessage() + "\n\n";
            
            ProxyServer.showWebServiceResponse(ERROR_WS_INTERFACE_NOT_FOUND, msg_ext, 0);
        }
    }
    
    /**
     * Delegates to Main.testBridgeService; any exception is only logged.
     */
    public static void testWebService () {

        try {
            Main.testBridgeService();
            
        } catch (Exception ex) {
            System.out.println("ERROR:"+ex.getMessage());
        }
    }
    
    /**
     * Example: a length of 46 sets type 7; a length of 45 matches nothing and leaves the type
     * unchanged.
     */
    public static void setSMDRDataType () {
        if (pbx_smdr_data_len == 40)
            hostinfo.smdr_data_type = SMDR_DATA_SELENIA_0412;
        if (pbx_smdr_data_len == 49)
            hostinfo.smdr_data_type = SMDR_DATA_AVIU_0412;
        if (pbx_smdr_data_len == 46)
            hostinfo.smdr_data_type = SMDR_DATA_TEKNA_1296;
    }
    
    /**
     * Success stores 6. On failure, type 7 with record type 'C' needs a transaction reply, so only
     * trx_error is set to 27 and ws_tested_st stays as it was; every other failure stores 5.
     * Example: type 3 with 'C' gives 5, and type 7 with 'D' also gives 5.
     */
    public static void setTrxError (boolean rst, char srt) {
        
        if (rst) {
            hostinfo.ws_tested_st = 6;   // activo, responde
        }
        else {
            if (hostinfo.smdr_data_type == SMDR_DATA_TEKNA_1296 && srt == 'C')              // tekna: trx response requerido solo para smdr C
                trx_error = ERROR_WS_INTERFACE_NO_RESPONSE;
            else
                hostinfo.ws_tested_st = 5;   // inactivo, no responde
        }
    }
    
    /**
     * Passes one record to Main.bridgeService with a fixed year string and index 0. When the web
     * client is off or no hardlock license was validated, it returns true at once without sending,
     * so callers treat that as success. After a send it sets the data type and the trx status from
     * the record's first character.
     */
    public static boolean transferToWebService (String smdrData) {
        
        boolean result = false;
        boolean enabled = hostinfo.isWSClient;
        
        // Reset here so trx_error describes only this record; the data transfer error message
        // reads it afterwards.
        trx_error = 0;
        char smdr_record_type = ' ';
        
        enabled = enabled && validHardLock;
        System.out.println("trxEnabled:|"+enabled+"|");
        if (!enabled) return true;
        
        String dbYear = "2012";
        int idx = 0;
       
        System.out.println("|"+smdrData+"|"+smdrData.length()+"|");
        
        result = Main.bridgeService (smdrData, dbYear, idx);
        
        // Uses the current pbx_smdr_data_len, so the type reflects the last length stored there,
        // not the length of smdrData.
        setSMDRDataType();
        smdr_record_type = smdrData.charAt(0);
        setTrxError(result,smdr_record_type);
        System.out.printf("bridge_srv:|%b|C%d|%c|%02d|\n", result, hostinfo.smdr_data_type, smdr_record_type, trx_error); 
        
        return result;
    }
    
    /**
     * Modal error dialog: the open-port failure text, the caller's description, then the
     * troubleshooting hint.
     */
    public static void showErrorOnSerialPortDisabled(String error_desc) {
        
        String info = ProxyServer.getErrorText(ERROR_CANNOT_OPEN_SERIALPORT);
        info += error_desc+"\n";
        String diag = ProxyServer.getErrorText(ERROR_TSH_SERIALPORT_DISABLED);
        JOptionPane.showMessageDialog(null, info+diag,
                                      appName + " SerialPort", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Reports twice: notifyError puts it on the tray through the default branch, and a warning
     * dialog shows it with its code.
     */
    public static void showErrorOnWebClientDisabled() {
        
        int error_code = ERROR_WS_INTERFACE_DISABLED;
        int error_diag = ERROR_TSH_INTERFACE_DISABLED;
        String info = ProxyServer.getErrorText(error_code);
        String diag = ProxyServer.getErrorText(error_diag);
        ProxyServer.notifyError(error_code,diag);
                
        JOptionPane.showMessageDialog(null, info+"\n[E:"+error_code+"]\n"+diag,
                                      appName + " WebService", JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * A pass reports code 33, which notifyError shows as a status balloon; a failure reports 34
     * through the default branch as an error.
     */
    public static void showResultOnLoopBackTest (boolean pass) {
        
        int error_code = ERROR_NO_ERROR;
        int error_diag = ERROR_NO_ERROR;
        String info = "";
        String diag = "";
        
        if (pass) {
            
            error_code = ERROR_SERIAL_LOOPBACK_OK;
            error_diag = ERROR_TSH_LOOPBACK_OK;
            diag = ProxyServer.getErrorText(error_diag);
            ProxyServer.notifyError(error_code,diag);
        }   
        else {
            
            error_code = ERROR_SERIAL_LOOPBACK_FAILED;
            error_diag = ERROR_TSH_LOOPBACK_FAILED;
            diag = ProxyServer.getErrorText(error_diag);
            ProxyServer.notifyError(error_code,diag);
        }
    }
    
    /**
     * Warning-type balloon, type 1, while the loopback test runs.
     */
    public static void showErrorOnProgressLoopBackTest() {
        
        String info = ProxyServer.getErrorText(ERROR_SERIAL_LOOPBACK_TESTING);
        ProxyServer.showWarningOnTray(info);
    }
    
    public static void showErrorOnProgressWebClientTest() {
        
        String info = ProxyServer.getErrorText(ERROR_WS_INTERFACE_TESTING);
        ProxyServer.showStatusOnTray(info);
    }

    /**
     * trx_error 0 means the transfer failed without the type 7 'C' case; nonzero means that failed
     * record needed a transaction reply.
     */
    public static void showErrorOnWebServiceDataTransfer() {
        
        if (trx_error == 0) {
            ProxyServer.notifyError(ERROR_WS_INTERFACE_NO_TRANSFER,
                                    ProxyServer.getErrorText(ERROR_TSH_INTERFACE_FAILED));
        }
        else {
            ProxyServer.notifyError(ERROR_WS_INTERFACE_NO_RESPONSE,
                                    ProxyServer.getErrorText(ERROR_TSH_INTERFACE_NO_RESPONSE));
        }
    }
    
    /**
     * Code 31 is not special in notifyError, so it takes the default branch and latches onError.
     */
    public static void showErrorOnPBXDataTransfer() {
        
        ProxyServer.notifyError(ERROR_PBX_DATAPORT_FAILED,"");
    }
    
    /**
     * Called by the timer when data resumes after an off-line tick.
     */
    public static void showStatusOnPBXDataTransfer() {
        
        ProxyServer.notifyError(ERROR_PBX_DATAPORT_OK,"");
    }

    /**
     * @param args the command line arguments
     */    
    public static void main(String[] args) {        

        // Startup order: load the file, where a read failure ends the process, set the look and
        // feel, create the tray before any notifyError, then start I/O. Virtual mode starts the
        // threads, saves and returns. Otherwise exclusive mode opens only the serial interface,
        // npsService mode starts the threads, which also open the serial interface, and with
        // neither nothing is started.
        svr = new ProxyServer();
        svr.initProperties();
        
        try {
            // Falls back to the platform look and feel and, if that also fails, keeps Swing's
            // default.
            UIManager.setLookAndFeel(new SubstanceOfficeSilver2007LookAndFeel());
            
        } catch (Exception e1) {
            System.out.println("LAF default:"+e1.getMessage());
            
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                
            } catch (Exception e2) {
                System.out.println("LAF no disponible:"+e2.getMessage());
            }
        }
        
        // Affects frames and dialogs created from here on, so it must precede the tray and any
        // dialog.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
               
        appTray  = new NexoAppTray(ProxyServer.appName, ProxyServer.appInfo);
                
        // Code 0 ignores its description, so null is accepted; it sets the tray text to the active
        // state.
        ProxyServer.notifyError(ProxyServer.ERROR_NO_ERROR, null); // startup
        
        pbx_virtual = hostinfo.isVirtual;
        
        try {Thread.sleep(500); } catch (InterruptedException e) {} ;
        
        // The threads run without a serial port and answer license and base requests locally; this
        // branch returns before lateHardLockValidation, so no hardlock check runs at startup in
        // virtual mode.
        if (pbx_virtual) {
            
            svr.initThreads();
            svr.saveProperties();
            
            return;
        }
        
        // Serial-only mode creates no sender, so processSerialData skips forwarding and no timer
        // runs.
        if(ws_exclusive) {
            svr.initSerialInterface();
        }
        else {
            if(hostinfo.npsService) {
                svr.initThreads();
            }
        }
        
        // Comes after I/O has started, so a missing license only turns the web client off.
        svr.lateHardLockValidation();
        svr.saveProperties();           // stores the hardlock validation result
    }
    
    // Events
    // MASTER values  
    public static final int ERROR_NO_ERROR                  =  0; 
    /**
     * Codes are shown to users with an [E:n] tag, and getErrorText maps each to text: 1x are
     * general, 2x web service, 3x data port and loopback, while the 9x codes supply
     * troubleshooting text appended after a primary code.
     */
    public static final int ERROR_UNSPECIFIED               =  1;
    // Common values
    public static final int ERROR_NO_HARDLOCK_LICENSE       = 10;
    public static final int ERROR_NO_ROUTE_TO_HOST          = 14;
    public static final int ERROR_HOST_UNKNOWN              = 16;
    public static final int ERROR_CANNOT_OPEN_SERIALPORT    = 17;
    // [2] Interface on R3/R9
    public static final int ERROR_WS_INTERFACE_OK           = 20;
    public static final int ERROR_WS_INTERFACE_FAILED       = 21;
    public static final int ERROR_WS_INTERFACE_NOT_FOUND    = 22;
    public static final int ERROR_WS_INTERFACE_NO_TRANSFER  = 23;
    public static final int ERROR_WS_INTERFACE_ENABLED      = 24;
    public static final int ERROR_WS_INTERFACE_DISABLED     = 25;
    public static final int ERROR_WS_INTERFACE_TESTING      = 26;
    public static final int ERROR_WS_INTERFACE_NO_RESPONSE  = 27;
    // [3] PBX on R3/R9 events
    public static final int ERROR_PBX_DATAPORT_OK           = 30;
    public static final int ERROR_PBX_DATAPORT_FAILED       = 31;
    // [4] Interface on loopback
    public static final int ERROR_SERIAL_LOOPBACK_TESTING   = 32;
    public static final int ERROR_SERIAL_LOOPBACK_OK        = 33;
    public static final int ERROR_SERIAL_LOOPBACK_FAILED    = 34;
    
  // TSH (tshooting) values
    public static final int ERROR_TSH_SERVICES_EXCEPTION        = 90;  
    public static final int ERROR_TSH_INTERFACE_OK              = 91;
    public static final int ERROR_TSH_INTERFACE_EXCEPTION       = 92;
    public static final int ERROR_TSH_LOOPBACK_OK               = 93;
    public static final int ERROR_TSH_LOOPBACK_FAILED           = 94;
    public static final int ERROR_TSH_SERIALPORT_DISABLED       = 95;
    public static final int ERROR_TSH_INTERFACE_DISABLED        = 96;
    public static final int ERROR_TSH_INTERFACE_FAILED   = 97;
    public static final int ERROR_TSH_INTERFACE_NO_RESPONSE     = 98;

    /**
     * Any code not listed returns "Error no reconocido".
     */
    public static String getErrorText(int code) {
        switch (code) {
            case ERROR_NO_ERROR:
                return "Estado: activo";   
                
            case ERROR_UNSPECIFIED:
                return ("Error no especificado");   
                
            case ERROR_NO_HARDLOCK_LICENSE:
                return ("No se encuentra el dispositivo de seguridad\n" +
                        "(hardlock) que contiene la licencia para\n" +
                        "la interfase con NexoCDX.\n\n" +
                        "Conectar el hardlock al puerto USB\n" +
                        "para activar esta funcionalidad.\n" + 
                        "Reiniciar esta aplicación con el hardlock\n" +
                        "conectado.\n");

            case ERROR_NO_ROUTE_TO_HOST:
                return ("No se encuentra la conexión de red o un\n" +
                        "lazo de retorno (loopback) en el puerto\n" +
                        "Ethernet.\n\n" +
                        "Conectar el puerto de red a un switch,\n" +
                        "hub o router del cableado local (LAN)\n" +
                        "si hay consolas instaladas en otros equipos\n" +
                        "o a un loopback, en caso contrario.\n");
                
            case ERROR_HOST_UNKNOWN:
                return ("Server IP no reconocido");
                
            case ERROR_CANNOT_OPEN_SERIALPORT:
                return ("El puerto serie configurado\n" +
                        "no puede abrirse y no responde.\n" +
                        "\n"); 
                
            case ERROR_WS_INTERFACE_OK:
                return ("El servicio web de interfase\n" +
                        "serie con el sistema NexoCDX\n" +
                        "responde correctamente.\n" +
                        "\n");

            case ERROR_WS_INTERFACE_FAILED:
                return ("El servicio web de interfase serie con\n" +
                        "el sistema NexoCDX no responde.\n" +
                        "\n");
                
            case ERROR_WS_INTERFACE_NOT_FOUND:
                return ("El servicio web de interfase\n" +
                        "serie con el sistema NexoCDX\n" +
                        "no esta instalado correctamente.\n" +
                        "\n");
                
            case ERROR_WS_INTERFACE_NO_TRANSFER:
                return ("El servicio web de interfase serie\n" +
                        "con el sistema NexoCDX no permite\n" +
                        "la transferencia de datos.\n" +
                        "\n");
            case ERROR_WS_INTERFACE_ENABLED:
                return ("El servicio WebClient para interfase\n" +
                        "serie con el sistema NexoCDX\n" +
                        "está habilitado.\n" +
                        "\n");
			
            case ERROR_WS_INTERFACE_DISABLED:
                return ("La opción: Interfase con NexoCDX\n" +
                        "(servicio WebClient para interfase\n" +
                        "serie con el sistema NexoCDX)\n" +
                        "está deshabilitada por configuración.\n" +
                        "\n");
            case ERROR_WS_INTERFACE_TESTING:
                return ("El servicio web de interfase\n" +
                        "serie con el sistema NexoCDX\n" +
                        "está siendo testeado.");
		
            case ERROR_WS_INTERFACE_NO_RESPONSE:
                return ("El servicio web de interfase serie\n" +
                        "con el sistema NexoCDX no responde\n" +
                        "al comando enviado.\n" +
                        "\n");

            case ERROR_PBX_DATAPORT_OK:
                return ("El sistema está recibiendo información\n" +
                        "desde la central por el puerto de datos.");
            case ERROR_PBX_DATAPORT_FAILED:
                return ("El sistema no está recibiendo información\n" +
                        "desde la central por el puerto de datos.\n\n" +
                        "Verifique la conexión con la central inteligente,\n" +
                        "la configuración del puerto serie y\n" +
                        "sus parámetros de comunicación.\n");
                    
            case ERROR_SERIAL_LOOPBACK_TESTING:
                return ("La conexión loopback en el puerto\n" +
                        "serie está siendo testeada...");
                
            case ERROR_SERIAL_LOOPBACK_OK:
                return ("La conexión loopback en el puerto\n" +
                        "serie responde correctamente.\n");
                
            case ERROR_SERIAL_LOOPBACK_FAILED:
                return ("La conexión de retorno loopback\n" +
                        "en el puerto serie no responde.\n");

            case ERROR_TSH_SERVICES_EXCEPTION:
                return ("Se detectó una condición de error que\n" +
                        "impide operar con esta configuración.\n" +
                        "En la opción Estado se muestran los\n" +
                        "servicios y la actividad en el puerto.\n" +
                        "\n");   
                
            case ERROR_TSH_INTERFACE_OK:
                return ("El test comprobó el servicio web de\n" +
                        "interfase con el sistema NexoCDX.\n" +
                        "Se requiere además que el sistema PBX\n" +
                        "esté configurado correctamente.\n");

            case ERROR_TSH_INTERFACE_EXCEPTION:
                return ("Verifique los parámetros de configuración\n" +
                        "requeridos para la interfase de datos en\n" +
                        "el sistema NexoCDX y el estado de\n" +
                        "los servicios correspondientes a la\n" +
                        "base de datos MySQL.\n" +
                        "\n");
                        
            case ERROR_TSH_LOOPBACK_OK:
                return ("El test comprobó la continuidad\n" +
                        "de la conexión hasta el punto\n" +
                        "donde se encuentra el loopback.\n");
                
            case ERROR_TSH_LOOPBACK_FAILED:
                return ("Este test requiere desconectar la central\n" +
                        "y realizar una conexión lazo de retorno\n" +
                        "(puente entre los pines 2 y 3) en ese\n" +
                        "extremo del cable serie para su verificación.\n" +
                        "\n");

            case ERROR_TSH_SERIALPORT_DISABLED:
                return ("Verifique el estado del puerto serie\n" +
                        "desde el Administrador de dispositivos,\n" +
                        "puede estar abierto por otro\n" +
                        "programa o proceso en ejecución.\n" +
                        "\n");
            
            case ERROR_TSH_INTERFACE_DISABLED:
                return ("Verifique el estado de los servicios\n" +
                        "en el sistema desde la opción Config.\n");

            case ERROR_TSH_INTERFACE_FAILED:
                return ("Verifique el estado de los servicios\n" +
                        "en el sistema NexoCDX y la configuración\n" +
                        "del sistema PBX desde la opción Config.\n");

            case ERROR_TSH_INTERFACE_NO_RESPONSE:
                return ("Verifique la configuración en el sistema NexoCDX\n" +
                        "y el estado de los servicios correspondientes a la\n" +
                        "base de datos MySQL.\n" +
                        "\n");
                
            default:
                return ("Error no reconocido");
        }
    }

    /**
     * Latched by the first error reported through notifyError; nothing in this class sets it back
     * to false. While set, code 0 no longer changes the tray text and later errors carry the
     * generic services text.
     */
    public static boolean onError = false;
    
    /**
     * Code 0 updates the tray text unless an error is latched; no-route is shown only when nothing
     * is latched yet; codes 20 and 33 show status balloons with their description and leave the
     * latch alone. Every other code is an error: the first keeps the caller's description and sets
     * onError, later ones get the services text instead. Example: after code 31, code 27 shows its
     * own text and tag followed by the services text, not its own troubleshooting text.
     */
    public static void notifyError (int error_code, String error_desc) {

        String error_str = "";
        
        switch (error_code) {
            
            case ERROR_NO_ERROR:
                if (onError) break;
                ProxyServer.setMessageOnTray(ProxyServer.getErrorText(error_code));
                break;
            
            case ERROR_NO_ROUTE_TO_HOST:
                if (!onError) {
                    onError = true;
                    error_str = ProxyServer.getErrorText(error_code) + "\n[E:"+error_code+"]\n";
                    ProxyServer.showErrorOnTray(error_str);
                }
                break;
            
            case ERROR_WS_INTERFACE_OK:
                error_str = ProxyServer.getErrorText(error_code) + "\n[E:"+error_code+"]\n"+ error_desc;
                ProxyServer.showStatusOnTray (error_str);
                break;
                
            case ERROR_SERIAL_LOOPBACK_OK:
                error_str = ProxyServer.getErrorText(error_code) + "\n[E:"+error_code+"]\n"+ error_desc;
                ProxyServer.showStatusOnTray (error_str);
                break;
                
            default:
                if (onError) {
                    error_desc = ProxyServer.getErrorText(ERROR_TSH_SERVICES_EXCEPTION);
                    error_str = ProxyServer.getErrorText(error_code) + "\n[E:"+error_code+"]\n"+ error_desc;
                    ProxyServer.showErrorOnTray (error_str);
                }
                else {
                    onError = true;
                    error_str = ProxyServer.getErrorText(error_code) + "\n[E:"+error_code+"]\n"+ error_desc;
                    ProxyServer.showErrorOnTray (error_str);
                }
                break;
        }    
    }
    
    /**
     * Types passed to the tray are 0 here for status, 1 for warning and 2 for error; each helper
     * first stores the text in appTaskMessage.
     */
    public static void showStatusOnTray (String msg) {
        
        setMessageOnTray(msg);
        appTray.showMessageOnTray(msg, 0);
    }
    
    public static void showWarningOnTray (String msg) {
        
        setMessageOnTray(msg);
        appTray.showMessageOnTray(msg, 1);
    }
    
    public static void showErrorOnTray (String msg) {
        
        setMessageOnTray(msg);
        appTray.showMessageOnTray(msg, 2);
    }
    
    public static void setMessageOnTray (String msg) {
                        
        appTray.appTaskMessage = msg;
    }
    
    /**
     * Does nothing while appTray is null; changed picks the warning type over status.
     */
    public static void showConfigOnTray (String msg, boolean changed) {
        
        if (appTray != null) {

            if (!changed) {
                setMessageOnTray(msg);
                appTray.showMessageOnTray(msg, 0);
            }
            else {
                setMessageOnTray(msg);
                appTray.showMessageOnTray(msg, 1);
            }
        }
    }
    
    /**
     * The timer calls it until a 0x98 reply arrives, and it acts only when serial data came in
     * since the last tick. If the startup request was already sent and mac_max is still 0, it
     * stops waiting: two licenses are assumed and client requests are answered locally from then
     * on. Because initThreads already sends that request, in that path the first tick with traffic
     * and no reply switches to auto-answer.
     */
    public void getPBXLicenseInfo () {
        
        if (notifyCounter != 0) {
            if ((pbx_cnx_lics_reqd) && (pluginCore.mac_max == 0) && (notifyCounter > 0)) {
                pluginCore.mac_max = 2;
                pbx_cnx_lics = pluginCore.mac_max;
                nps_auto_response = true;        // bypass request to pbx
                System.out.println("#AUTO_ANSWER");
            }
            
            // Covers the case where initThreads did not send the request: it goes out on the first
            // tick with traffic, and the fallback above can fire on a later tick.
            if (!pbx_cnx_lics_reqd) {
                requestPBXLicenseInfoStartUp();
                pbx_cnx_lics_reqd = true;
            }
            
        }
    }
    
    /**
     * Builds a Swing timer that fires every 7000 ms on the event thread and turns notifyCounter
     * into the data port status. A zero count marks off-line once per drop; traffic after an
     * off-line tick marks on-line and reports it; traffic before any drop sets the active text
     * silently at each tick until the first drop.
     */
    public void setTimer () {
        
        timer1 = new Timer( 7000, new ActionListener() {
                            @Override
                            public void actionPerformed( ActionEvent e ) {
                                
                                System.out.println( "p<nps_sync>|" + notifyCounter + "|" );
                                
                                // Keeps polling for licenses until the PBX has answered.
                                if (!pbx_cnx_lics_rspd) {
                                    getPBXLicenseInfo();
                                }
                                
                                if( notifyCounter == 0 ) {   
                                    if (!notifyOnceOffLine) {
                                        
                                        notifyOnceOnLine = false;
                                        notifyOnceOffLine = true;
                                        System.out.println( "p<off-line1>" );
                                        
                                        hostinfo.pbx_dataport = "inactivo, no se reciben datos";
                                        hostinfo.pbx_dataport_st = 1;
                                        // The status text changes either way; the tray error is
                                        // raised only in off-line notify mode.
                                        if (notify_off_line_mode) {
                                            ProxyServer.showErrorOnPBXDataTransfer();
                                        }
                                    }
                                }
                                else {
                                    if (!notifyOnceOnLine && notifyOnceOffLine) {
                                        
                                        notifyOnceOnLine = true;
                                        notifyOnceOffLine = false;
                                        System.out.println( "p<on-line2>" );
                                        
                                        hostinfo.pbx_dataport = "activo, recibiendo datos";
                                        hostinfo.pbx_dataport_st = 2;
                                        ProxyServer.showStatusOnPBXDataTransfer();
                                    }
                                    if (!notifyOnceOnLine) {
                                        System.out.println( "p<on-line1>" );
                                        
                                        hostinfo.pbx_dataport = "activo, recibiendo datos";                                                      
                                        hostinfo.pbx_dataport_st = 2;
                                    }
                                   
                                }
                                // Reset so each tick measures only the last interval.
                                notifyCounter = 0;
                            }
                        });
    }
    
    public void startTimer () {
        timer1.start();
    }
    
    public void stopTimer () {
        timer1.stop();
    }

    /**
     * A null serialInterface, as in virtual mode, counts as a failed test.
     */
    public static void testSerialLoopBack ()
    {
        System.out.println("testSerialLoopBack");
        
        ProxyServer.showErrorOnProgressLoopBackTest();

        boolean pass = false;
        
        pass = serialInterface != null && serialInterface.sendDataTestToSerialPort ();   // virtual mode opens no port
        
        ProxyServer.showResultOnLoopBackTest(pass);
    }
    
    /**
     * If the constructor throws, the error is only logged and serialInterface keeps its earlier
     * value.
     */
    public void initSerialInterface ()
    {
        try {
            serialInterface = new ProxySerialInterface (svr);
            
        } catch (Exception ex) {            
            System.out.println("_error[NPS03]:"+ex.getMessage());
        }
    }
    
    /**
     * Builds the sender first because sendStatusResponse needs it, starts it only in virtual mode,
     * then starts the listener. The serial interface is opened outside virtual mode, the startup
     * license request is sent once and the 7-second timer begins. An exception in any step is only
     * logged and skips the steps after it, so a listener failure leaves no serial port and no
     * timer.
     */
    public void initThreads () {
        
        try {
            
            System.out.println("p<startup:sender>");   
            senderThread = new ProxyServerSenderThread(svr);
            senderThread.setInetAddress(multicast_address);
            sendStatusResponse();                         // informs started
            if (pbx_virtual)
                senderThread.start();                     // begins sending
            
            System.out.println("p<startup:listener>");
            listenThread = new ProxyServerListenerThread(svr);
            listenThread.setInetAddress(multicast_address);
            listenThread.start();

            if(!pbx_virtual) {
                serialInterface = new ProxySerialInterface (svr);
            }

            if (!pbx_cnx_lics_reqd) {
                requestPBXLicenseInfoStartUp();
                pbx_cnx_lics_reqd = true;
            }
            
            setTimer();
            startTimer();
            
        } catch (Exception ex) {            
            System.out.println("_error[NPS01]:"+ex.getMessage());
        }
    }
    
    /**
     * Disables the first two tray menu items.
     */
    public static void disableOptionsOnTray () {
        
        NexoAppTray.menuItem0.setEnabled(false);
        NexoAppTray.menuItem1.setEnabled(false);
    }
    
    /**
     * Appends at mac_cnt; validateRequestingMAC calls it only while mac_cnt is below mac_max, so
     * mac_array must hold at least mac_max entries.
     */
    public void insertIntoMACArray () {
        
        pluginCore.mac_array[pluginCore.mac_cnt] = pluginCore.mac_requesting;
        pluginCore.mac_cnt++;
    }
    
    /**
     * Linear search over the filled part of mac_array; BigInteger.equals compares values.
     */
    public boolean isInMACArray () {
                
        boolean found = false;
        
        int i_max = pluginCore.mac_cnt;
        
        if (i_max > 0) {
            for (int i=0; i < i_max; i++) {
                if (pluginCore.mac_array[i].equals(pluginCore.mac_requesting)) {
                    found = true;
                    break;
                }
            }
        }
        
        return found;
    }
    
    /**
     * Grants a license to mac_requesting: below mac_max a new address is registered and any
     * address passes; at the limit only registered addresses pass. Example with mac_max 2: A
     * inserted, B inserted, A again found_equal and valid, C not_allowed. No method in this class
     * removes a registration.
     */
    public boolean validateRequestingMAC () {
        
        boolean valid = false;
        
        String sflag = "not_allowed";
    
        if (pluginCore.mac_cnt < pluginCore.mac_max) {
            if(!isInMACArray()) {
                insertIntoMACArray();
                sflag = "inserted";
            }
            else {
                sflag = "found_less";
            }
            valid = true;
        }
        else {
            if (isInMACArray()) {
                sflag = "found_equal";
                valid = true;
            }
        }
        System.out.printf("p<LIC:|%02X|%016X|%d|%d|%b|%s|>\n", (byte)pluginCore.miInternoReducido, pluginCore.mac_requesting, pluginCore.mac_cnt, pluginCore.mac_max, valid, sflag);
        
        return valid;
    }
    
    public void dumpRawData (byte[] buf) {
        
        // TRACE: rx
        System.out.printf("p<r>");
                    
        for(int i=0; i<buf.length; i++)
            System.out.printf("%02X|", buf[i]);
        System.out.println();
    }
        
    /**
     * Handles only 0x98 license replies from the PBX. Byte 5 becomes the license maximum; it is a
     * signed byte, so 0x80 and up arrive as negative numbers. A requester of 0 marks the reply to
     * the startup request, which is forwarded unchanged; otherwise the buffer is rewritten in
     * place as a 0x99 answer for that requester.
     */
    public void processPBXResponse(byte[] bbuf) {
        
        if (bbuf[2] == (byte)0x98) {
            
            pluginCore.mac_max      = bbuf[5];
            pbx_cnx_lics        = pluginCore.mac_max;
            pbx_cnx_lics_rspd    = true;
                        
            if (pluginCore.miInternoReducido == 0) {
                return;
            }
            else {           
                // Valid: byte 3 carries the requester and byte 7 is 1; refused: byte 3 is 0xFF and
                // byte 7 is 0.
                if(validateRequestingMAC()) {
                    bbuf[3] = (byte) pluginCore.miInternoReducido;
                    bbuf[7]=0x01;
                } else {
                    bbuf[3] = (byte) 0xFF;
                    bbuf[7]=0x00;
                }
                
                // license response command code
                bbuf[2] = (byte)0x99;
                
                dumpRawData(bbuf);
            }
        }
    }
    
    /**
     * Order matters: count for the timer, rewrite license replies, then forward, so clients get
     * the rewritten frame. Without a sender, as in serial-only mode, nothing is forwarded.
     */
    public void processSerialData(byte[] bbuf)
    {
        notifyCounter ++;   // on-line / off-line indicator
        
        processPBXResponse(bbuf);   // check max/used
        
        if (senderThread != null)
            senderThread.send(bbuf, bbuf.length);
    }
    
    /**
     * Reports a command byte equal to the previous one as a repeat, but never on two calls in a
     * row, because lastRepeatStatus lets the following repeat through. Example: four identical
     * commands give false, true, false, true, so the second and fourth are dropped.
     */
    public boolean lastRequestCommand(byte rCmd)
    {
        if (lastReceivedCmd == rCmd)
            repeatedCmd = true;
        else
            repeatedCmd = false;
        
        lastReceivedCmd = rCmd;
        if (lastRepeatStatus)
            repeatedCmd = false;
        lastRepeatStatus = repeatedCmd;
        
        return repeatedCmd;
    }
    
    /**
     * Frames are ID, length, command and payload, with a total size of length + 2. Frames that are
     * too short or whose length byte points past the buffer are dropped, trailing bytes are cut,
     * and repeats are dropped before dispatch. Example: a 12-byte buffer with length byte 8 yields
     * a 10-byte frame. Synchronized, so calls from different threads dispatch one at a time.
     */
    public synchronized void processReceivedData (byte[] bbuf) 
    {
        int MSG_ID = 0;
        int MSG_LEN = 1;
        int MSG_CMD = 2;
        
        if (bbuf == null || bbuf.length <= MSG_CMD) return;
        
        // The length byte is signed, so 0x80 and up give a negative size and the next check
        // rejects the frame.
        int buf_len = bbuf[MSG_LEN] + 2;
        if (buf_len <= MSG_CMD || buf_len > bbuf.length) return;
        byte[] buf = new byte[buf_len];
        System.arraycopy (bbuf, 0, buf, 0, buf_len);
        
        byte msgID = buf[MSG_ID];
        
        // Runs before the ID is examined, so responses and requests are both subject to it.
        if (lastRequestCommand(buf[MSG_CMD])) return;
        
        switch (msgID) {
            
            // Client requests: call and line commands are forwarded when a serial interface
            // exists, while commands with a local handler are answered from canned frames in
            // virtual mode or when realMode is off.
            case (byte)0xFC:    // remote request
                                        
                switch (buf[MSG_CMD]) { 
                    
                    case (byte)0x80:
	
                        for(int i=0; i<buf.length; i++)
                            System.out.printf("%02X", buf[i]);
                        System.out.println();
                        break;
                        
                    case (byte)0x82:
                    case (byte)0x83:
                    case (byte)0x84:
                    case (byte)0x86:
                    case (byte)0x87:
                    case (byte)0x90:
                    case (byte)0x91:
                    case (byte)0x94:
                    case (byte)0x97:
                        // ignored
                        break;
                        
                    // License request: records the requester and MAC, then asks the PBX or answers
                    // locally.
                    case (byte)0x99:
                        
                        System.out.println("p<REQ_LICENSE_INFO>");
                        processLicenseInfo(buf);
                        break;
                        
                    case 0x01:
                        
                        System.out.println("p<REQ_LLAMA_INTERNO>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;
                        
                    case 0x02:
                        
                        System.out.println("p<REQ_TOMA_LINEA>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;
                        
                    case 0x03:
                        
                        System.out.println("p<REQ_TOMA_PORTERO>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;

                    case 0x04:
                        
                        System.out.println("p<REQ_DIURNO_NOCTURNO>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;

                    case 0x08:
                        
                        System.out.println("p<REQ_LLAMA_GRUPO>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;
                        
                    case 0x20:
                        
                        System.out.println("p<REQ_BASE_FLEXIBLES>");   
                        // Virtual mode answers locally before realMode is consulted.
                        if (pbx_virtual) { 
                            processBaseFlexibles(buf);
                        }
                        else if (realMode) {
                            serialInterface.sendData(buf);
                        } 
                        else {
                            processBaseFlexibles(buf);
                        }
                        break;
                        
                    case 0x22:
                        
                        System.out.println("p<REQ_AGENDA_INDIVIDUAL>");   
                        if (realMode) {
                        }
                        break;
                        
                    case 0x25:
                        
                        System.out.println("p<REQ_PROG_DND_DESVIOS>");  
                        if (realMode) {
                            if (serialInterface != null) serialInterface.sendData(buf);
                        }
                        
                        break;
                        
                    case 0x26:
                        
                        System.out.println("p<REQ_DND_DESVIOS>");   
                        
                        // Dropped in virtual mode, where no serial port is open.
                        if (pbx_virtual) break;
                        if (realMode) {
                            serialInterface.sendData(buf);
                        } 
                        else {
                            processDndDesvios(buf);
                        }
                        break;
                        
                    case 0x28:
                        
                        System.out.println("p<REQ_CAPTURAR_INTERNO>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;

                    case 0x29:
                        
                        System.out.println("p<REQ_LLAMA_NRO_AGENDA_PC>");                                 
                        if (serialInterface != null) serialInterface.sendData(buf);
                        break;
                        
                    case 0x2A:
                        
                        System.out.println("p<REQ_BLOQUEOS_LU>");   
                        
                        if (pbx_virtual) break;
                        if (realMode) {
                            serialInterface.sendData(buf);
                        } 
                        else {
                            processBloqueosLU (buf);
                        }
                        break;
                        
                    case 0x2C:
                        
                        System.out.println("p<REQ_DESPERTADORES>");   
                        
                        if (pbx_virtual) break;
                        if (realMode) {
                            serialInterface.sendData(buf);
                            
                        } 
                        else {
                            processDespertadores (buf);
                        }
                        break;
                                        
                    // Unknown commands are logged in hex and forwarded when realMode is set and a
                    // serial interface exists.
                    default:
                        
                        System.out.println("p<REQ_CMD>");                                 
                        for(int i=0; i<buf.length; i++) System.out.printf("%02X|", buf[i]);
                        System.out.println();
                        if (realMode)
                            if (serialInterface != null) serialInterface.sendData(buf);
                        break;
                        
                }
                
                break;

            // Responses from clients; only 0xA1 reaches a handler, which just logs.
            case (byte)0xFE:    // remote response
                
                switch (buf[MSG_CMD]) {     
                                 
                    case (byte)0xA0:
                        
                        break;
                        
                    case (byte)0xA1:
                        
                        processMensajeRecibido(buf);
                        break;
                        
                    case (byte)0xA2:
                        
                        for(int i=0; i<buf.length; i++) System.out.printf("%02X|", buf[i]);
                        break;
                        
                    default: 
                        
                        System.out.println("p<default:parsingResponseExtended>");                                 
                        break;
                        
                }
                
                break;
                
            // Any other ID is logged with its bytes and otherwise ignored.
            default:
                
                System.out.println("p<nak_response>");                                 
                for(int i=0; i<buf.length; i++) System.out.printf("%02X|", buf[i]);
                System.out.println();
                break;
        }
    }         
     
    /**
     * Three-byte status frame sent to the network; senderThread must exist, so initThreads calls
     * it right after creating the sender.
     */
    public void sendStatusResponse() {
        
        byte[] bbuf = new byte[3];
        bbuf[0] = (byte)0xFC;
        bbuf[1] =  0x01;
        bbuf[2] =  (byte)0xFF;
        
        senderThread.send(bbuf, bbuf.length);
    }
    
    /**
     * Feeds a fixed frame to processSerialData as if it came from the serial port, so it takes the
     * same license and forwarding path as PBX traffic and also raises notifyCounter.
     */
    public void responseLicenseInfo() {
        
        byte[] bbuf = new byte[9];
        String dataline;
        dataline = "FB06980400020001";
        bbuf = hexStringToByteArray(dataline);
        processSerialData (bbuf);
    }
    
    public void showResponseInfo (byte[] pbuffer) {
        
        // trace response    
        System.out.printf("p>");
        for(int i=0; i<pbuffer.length ; i++) System.out.printf("%02X|", pbuffer[i]);
        System.out.println();
    }

    // ************************************
    // console oriented requests
    // ************************************
    
    public void requestPBXLink () {

        // Sends a fixed three-byte request; serialInterface must be non-null here.
        byte[] buf = new byte[3];
        buf[0] = (byte)0xFC;
        buf[1] =  0x01;
        buf[2] =  0x2A;

        serialInterface.sendData(buf);
    }
    
    /**
     * Reuses the client's request, changing only the command and byte 3, so the MAC bytes reach
     * the PBX as sent; processLicenseInfo has already stored the original byte 3 as the requester.
     */
    public void requestPBXLicenseInfo (byte[] buf) {
        
        buf[2] = 0x2E;
        buf[3] = 0x01;

        serialInterface.sendData(buf);
    }
    
    /**
     * Resets the requester to 0 so processPBXResponse recognizes the reply as the startup answer
     * and forwards it without rewriting. The length byte 8 plus 2 matches the 10-byte frame.
     */
    public void requestPBXLicenseInfoStartUp () {
        
        pluginCore.miInternoReducido = 0x00;
        
        byte[] buf = new byte[10];
        buf[0] = (byte)0xFC;
        buf[1] =  0x08;
        buf[2] =  0x2E;
        buf[3] =  0x01;
        buf[4] =  (byte)0xFF;
        buf[5] =  (byte)0xFF;
        buf[6] =  (byte)0xFF;
        buf[7] =  (byte)0xFF;
        buf[8] =  (byte)0xFF;
        buf[9] =  (byte)0xFF;
                
        if (serialInterface != null)   // virtual mode opens no port
            serialInterface.sendData(buf);
    }
    
    /**
     * Needs at least 10 bytes. Byte 3 is the requester and bytes 4 to 9 a six-byte MAC, placed
     * after two zero bytes and read as a non-negative BigInteger, so the same six bytes give the
     * same key for isInMACArray.
     */
    public void processLicenseInfo(byte[] buf) {
        
        int who = 3;
        int licenseTypeIdx = 4;
        int licenseMaxIdx = 5;
        int licenseUsedIdx = 6;
        int terminalEnabledIdx = 7;
        
        if (buf.length < 10) return;
        
        int destino = buf[who];
        pluginCore.miInternoReducido = destino;   // internal originator destination
        
        //MAC address
        byte []mac = new byte[8];
        mac[0] = 0x00;
        mac[1] = 0x00;
        mac[2] = buf[4];
        mac[3] = buf[5];
        mac[4] = buf[6];
        mac[5] = buf[7];
        mac[6] = buf[8];
        mac[7] = buf[9];
        
        pluginCore.mac_requesting = new BigInteger(1, mac);
        
        if (pbx_virtual) {
            responseLicenseInfo();        
        }
        else {
            if(!nps_auto_response)
                requestPBXLicenseInfo(buf);
            else
                responseLicenseInfo();

        }
    }
    
    /**
     * Sends a fixed reply to the network; the initial 256-byte array is replaced, so the logged
     * length is half the number of hex digits.
     */
    public void responseBaseFlexibles() {
        
        byte[] bbuf = new byte[256];
        String dataline;
        dataline = "FB1981000101010201030104010501060107010801090110011101";
        bbuf = hexStringToByteArray(dataline);
        senderThread.send(bbuf, bbuf.length);
        
        System.out.println("#responseBaseFlexibles:|"+bbuf.length+"|");
    }
    
    public void processBaseFlexibles(byte[] buf) {
        
        responseBaseFlexibles();
    }
    
    public void responseDndDesvios() {
        
        byte[] bbuf = new byte[256];
        String dataline;
        dataline = "FB19897F047F047F047F047F047F047F047F047F047F047F047F04";
        bbuf = hexStringToByteArray(dataline);
        senderThread.send(bbuf, bbuf.length);
        
        System.out.println("#responseDndDesvios:|"+bbuf.length+"|");
    }
    
    public void processDndDesvios(byte[] buf) {
        
        responseDndDesvios();
    }
    
    public void responseBloqueosLU() {
        
        byte[] bbuf = new byte[256];
        String dataline;
        dataline = "FB6195000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        bbuf = hexStringToByteArray(dataline);
        senderThread.send(bbuf, bbuf.length);
        
        System.out.println("#responseBloqueosLU:|"+bbuf.length+"|");
    }
    
    public void processBloqueosLU(byte[] buf) {
        
        responseBloqueosLU();
    }
    
    public void responseDespertadores() {
        
        byte[] bbuf = new byte[256];
        String dataline;
        dataline = "FB19897F047F047F047F047F047F047F047F047F047F047F047F04";
        bbuf = hexStringToByteArray(dataline);
        senderThread.send(bbuf, bbuf.length);
        
        System.out.println("#responseDespertadores:|"+bbuf.length+"|");
    }
    
    public void processDespertadores(byte[] buf) {
        
        responseDespertadores();
    }
    
    public void responseCentralInfo() {
        
        byte[] bbuf = new byte[256];
        String dataline;
        dataline = "FB13970000000000112D5630312E342D50524F5859";
        bbuf = hexStringToByteArray(dataline);
        senderThread.send(bbuf, bbuf.length);
    }
    
    public void processCentralInfo(byte[] buf) {
        
        responseCentralInfo();
    }
    
    public void processMensajeRecibido(byte[] buf){
        
        System.out.println("p<processMensajeRecibido>");
    }
    
    /**
     * Two hex digits per byte, high digit first; example: "A1" gives (10 << 4) + 1 = 161, stored
     * as the byte -95. The string must hold an even number of hex digits, since an odd length
     * makes charAt(i+1) throw.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    
    private static void s_delay (long ms) {
    try {Thread.sleep(ms);}catch(Exception e){}
    }
}
