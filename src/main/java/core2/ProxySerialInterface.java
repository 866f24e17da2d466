/*
 * Opens a serial port through jSSC, receives its bytes on jSSC's listener thread and passes them
 * to one of three fixed-length SMDR parsers, chosen by the lowBR, upFormat and ws_exclusive flags.
 * Finished SMDR text goes to ProxyServer.transferToWebService, and packets framed by a 0xFB byte
 * go to ProxyServer.processSerialData. The constructor has to run first, because it stores the
 * ProxyServer and the SerialPort in static fields that the static nested listener and the send
 * methods read. A loopback test writes four fixed bytes five times and depends on the listener to
 * report each echo through the volatile testingLB and passTest fields. Parser state is held in
 * static fields, so a record split across several serial events continues where it stopped.
 */
package core2;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class ProxySerialInterface {
    /**
     * Static, so the nested listener can reach it. It is null when started from main, and only
     * parserData and processSMDRData check for that before calling it.
     */
    private static ProxyServer proxyServer;
    /**
     * Shared by the send methods and the listener, which reads received bytes from it. Each new
     * instance replaces it.
     */
    static SerialPort serialPort;
    private static volatile boolean testingLB = false;   // set by the test, read by the listener thread
    private static volatile boolean passTest = false;
    /**
     * The four bytes that the loopback test writes and that getAutoResponse compares echoes
     * against.
     */
    private static byte[] dataTest = {-5, 2, 85, -86};
    
    /**
     * Counts 0xFB headers in isRequestHeader up to pack_counter_limit. Each header after that sets
     * pack_counter_flag and the server's pbx_detected.
     */
    public static int pack_counter = 0;
    public static int pack_counter_limit = 5;
    public static boolean pack_counter_flag = false;
    
    /**
     * The constructor changes this to 300 when lowBR is set; otherwise this value is used.
     */
    public static int baudRate = 9600;
    /**
     * When set, the listener uses the 40-byte parser, and processSMDRData rewrites each record
     * through convLowSMDRData.
     */
    public static boolean lowBR = false;   // 300 bps
    /**
     * Selects the 46-byte parser, but only while the server's ws_exclusive is also true.
     */
    public static boolean upFormat = false;
    public static String defaultPortName = "COM1";   // main: first argument
    
    public ProxySerialInterface(ProxyServer ps){
        proxyServer = ps;
        String portName = defaultPortName;
        // lowBR and upFormat are only ever set to true here. Because they are static, a later
        // instance keeps the flags of an earlier one.
        if (proxyServer != null){
            portName = proxyServer.hostinfo.serialPort; 
            if (proxyServer.hostinfo.hostPort.equals("3"))
                lowBR = true;
            if (proxyServer.hostinfo.hostPort.equals("7"))
                upFormat = true;
        }
        if (lowBR) baudRate = 300;
        serialPort = new SerialPort(portName);
        System.out.println("p<startup:interface:" + portName + "|" + 
                String.valueOf(baudRate) + "|" + proxyServer.ws_exclusive + ">");
        try {
            boolean port_open = false;
            try {
                port_open = serialPort.openPort();
            }
            catch (SerialPortException ex) {    // a missing or busy port throws instead of answering false
                System.out.println("#error_serial_interface:"+ex);
            }
            // The port is set to 8 data bits, 1 stop bit and no parity. Only received-character
            // events are unmasked for serialEvent.
            if (port_open){               
                serialPort.setParams(baudRate,
                                     SerialPort.DATABITS_8,
                                     SerialPort.STOPBITS_1,
                                     SerialPort.PARITY_NONE);
                int mask = SerialPort.MASK_RXCHAR;//Prepare mask
                serialPort.setEventsMask(mask);//Set mask
                serialPort.addEventListener(new SerialPortReader());//Add SerialPortEventListener
            }
            else {
                int error_code = ProxyServer.ERROR_CANNOT_OPEN_SERIALPORT;
                String error_desc = "El puerto " + portName + " puede estar\nabierto por otro proceso.\n";
                System.out.println("#error_open_port: " + error_desc);
                if (proxyServer != null)
                    proxyServer.showErrorOnSerialPortDisabled(error_desc);
               // Exits the JVM with the error code, after the server (if there is one) has shown
               // the message.
               System.exit(error_code);

            }
        }
        catch (SerialPortException ex) {
            System.out.println("#error_serial_interface:"+ex);
        }     
    }  
    
    /**
     * The first argument, if any, names the port. Because debugLBTest starts true, the loopback
     * test then runs once.
     */
    public static void main(String[] args){
        if (args.length > 0) defaultPortName = args[0];
        ProxySerialInterface psi = new ProxySerialInterface(null);
        
        if (debugLBTest)
            psi.sendDataTestToSerialPort();
    }

    /**
     * Prints "p<" and then each byte as two uppercase hex digits followed by '<'. Formatter treats
     * a byte as unsigned here, so -1 prints as FF.
     */
    public void showSendingData(byte[] buffer){
        System.out.printf("p<");
        for (int i=0; i < buffer.length; i++)
            System.out.printf("%02X<",buffer[i]);
        System.out.println();
    }

    /**
     * Waits one second, then writes the three bytes built below through sendData.
     */
    public void sendToPBX()
    {
        String str = "FC 03 01 00 05";
        byte[] bbuffer = new byte[3];
        bbuffer[0] = (byte) 0xFC;
        bbuffer[1] = (byte) 0x01;
        bbuffer[2] = (byte) 0x20;
        delay(1000);
        sendData(bbuffer);
    }
    
    /**
     * While a test runs, logPBXBuffer passes each received chunk to getAutoResponse only if this
     * is true.
     */
    public static boolean testLoopBack = true;
    public static boolean debugLBTest = true;
    /**
     * Runs five rounds. Each round clears passTest, waits 150 ms, writes the test bytes and waits
     * 250 ms for the listener thread to set passTest from the echo. The result is true only if all
     * five rounds pass, so four passes give false. testingLB stays raised for the whole run, so
     * the listener logs and checks incoming bytes during it.
     */
    public boolean sendDataTestToSerialPort(){
        boolean pass = false;
        int proofs = 5;
        int passCounter = 0;
        testingLB = true;
        for (int i=0; i < proofs; i++){
            passTest = false;
            delay(150);
            sendData(dataTest);                        
            delay(250);
            if (passTest) 
                passCounter++;
            
            System.out.println("passTest:" + passTest + "|" + passCounter);
        }
        if (passCounter == proofs)
            pass = true;
        System.out.println("sendDataTestToSerialPort:|" + pass + "|");
        testingLB = false;
        return pass;
    }
    
    /**
     * Zeroes each element in place; an empty array is left unchanged.
     */
    public void clearBuffer(byte[] bb){
        int lenbb = bb.length;
        for (int i=0; i < lenbb; i++)
            bb[i] = 0;
    }
    /**
     * Writes a copy of the array to the port and echoes it through showSendingData. An empty array
     * is reported and nothing is written. Write errors are only printed, so callers cannot tell
     * whether the bytes were sent.
     */
    public void sendData(byte[] bbuffer) {        
        try{ 
            byte buffer[] = new byte[bbuffer.length];
            for (int i=0; i < bbuffer.length; i++)
                buffer[i] = bbuffer[i];            
            
            if (buffer.length > 0){
                try {
                    serialPort.writeBytes(buffer);
                    showSendingData(buffer);
                }
                catch (Exception ex){
                    System.out.println("_error: sending to PBX");
                }
            }
            else{
                System.out.println("_error: data string is empty");
            }
        }
        catch(NumberFormatException ex){
            System.out.println("_error: data string not correct");
        }
        catch(Exception exx){
            System.out.println("_error: exception sending data");
        }
    }        
    /**
     * Splits on single spaces and parses each token as base 16, so "FC 03" gives the bytes -4 and
     * 3. A token that is not hex, including the empty token a double space produces, stops the
     * send before anything is written. The byte cast keeps only the low eight bits, so "1FC" (508)
     * is sent as 0xFC.
     */
    private void sendHex(String str) {        
        if (str.length() > 0){
            String[] strArray = str.split(" ");
            int[] intArray = new int[strArray.length];
            try{
                for (int i = 0; i < strArray.length; i++)
                    intArray[i] = Integer.valueOf(strArray[i],16);            
                byte[] buffer = new byte[intArray.length];
                for (int i = 0; i < intArray.length; i++) 
                    buffer[i] = (byte) intArray[i];

                if (buffer.length > 0){
                    try {
                        System.out.println("\n_sending");
                        serialPort.writeBytes(buffer);
                        showSendingData(buffer);
                    }
                    catch (Exception ex){
                        System.out.println("_error:sending");
                    }
                }
            }
            catch(NumberFormatException ex){
                System.out.println("_error:HEX string not correct");
            }
        }
        else{
            System.out.println("_error:HEX string is empty");
        }
    }
        
    /**
     * Receives the serial port events selected by the mask and feeds the
     * incoming bytes to the SMDR and request parsers.
     */
    static class SerialPortReader implements SerialPortEventListener {
        /**
         * showFormattedData appends to this and never resets it.
         */
        private String str = "";
        private boolean isBin = true;
        private boolean isHex = true;
        /**
         * These are static, so framing state survives between events and is shared by every
         * listener instance.
         */
        private static boolean headerData = false;
        private static boolean startData = false;
        private static boolean stopData = false;
        private static int idxData = 0;
        private static int lenData = 0;
                
        private static boolean headerSMDR = false;
        private static boolean startSMDR = false;
        private static int idxSMDR = 0;
        /**
         * Record lengths: 49 bytes for the standard parser, 40 for the low-rate parser and 46 for
         * the E/S/C format.
         */
        private static int lenSMDR = 49;
        private static int offSMDR  = 3;
        private static int lenLowSMDR = 40;
        private static int lenUpSMDR = 46;
           
        private byte[] rxbuffer = new byte[256];     
        /**
         * Each parser writes only the indexes below its record length, and with one parser in use
         * the byte just past the record stays zero. processSMDRData relies on that zero to find
         * the end of the record.
         */
        private byte[] smbuffer = new byte[256];     
        
        /**
         * Dispatch order: low rate first; then, if ws_exclusive is set, the up-format or standard
         * parser alone; otherwise the standard parser, followed by request-packet framing.
         */
        public void serialEvent(SerialPortEvent spe) {
            if(spe.isRXCHAR() || spe.isRXFLAG()){//If data is available
                if(spe.getEventValue() > 0){//Check bytes count in the input buffer
                    try {                        
                        // Reads exactly the number of bytes that the event reports as waiting.
                        byte buffer[] = serialPort.readBytes(spe.getEventValue());
                        
                        // During the loopback test each chunk is printed and checked against the
                        // test bytes before the normal parsing.
                        if (testingLB) 
                            logPBXBuffer(buffer);
                        
                        if (lowBR)
                            parserLowSMDRData(buffer);
                        else {
                            
                            if (proxyServer.ws_exclusive)
                                if (upFormat) {
                                    parserUpSMDRData(buffer);
                                } else {
                                    parserSMDRData(buffer);
                                }
                            else {
                                // The request framing in showData runs only when the chunk does
                                // not end inside an open SMDR record.
                                boolean released = parserSMDRData(buffer);
                                if (released)
                                    showData(buffer);
                            }
                        }
                    }
                    catch (SerialPortException ex) {
                        System.out.println("_error1:|"+ex+"|");
                    }
                }
            }
            else{
                System.out.println("_event:|"+spe.toString()+"|");                                
            }
        }
        
        /**
         * Prints "p>" and then each byte as two hex digits followed by '|'.
         */
        public void logPBXBuffer(byte[] pbuffer) {
            System.out.printf("p>");
            for (int i=0; i < pbuffer.length; i++)
                System.out.printf("%02X|",pbuffer[i]);
            System.out.println();
            
            if (testLoopBack)
                getAutoResponse(pbuffer);
        }
        
        /**
         * A reply of four or more bytes must match all four test bytes; a shorter one passes if its
         * first byte equals any of them, allowing for the echo arriving split over several events.
         */
        public void getAutoResponse(byte[] pbuffer) {
            // Reset first, so a chunk without a match clears a pass recorded by an earlier chunk
            // in the same round.
            passTest = false;
            
            int lenpb = pbuffer.length;
            if (lenpb > 3){
                if (pbuffer[0] == dataTest[0] && pbuffer[1] == dataTest[1] && 
                    pbuffer[2] == dataTest[2] && pbuffer[3] == dataTest[3])
                    passTest = true;
            }
            else {
                if (pbuffer[0] == dataTest[0] || pbuffer[0] == dataTest[1] || 
                    pbuffer[0] == dataTest[2] || pbuffer[0] == dataTest[3])
                    passTest = true;
            }                        
                        
        }
        
        /**
         * bbuffer[1] is the length byte, and length+2 bytes (header, length and body) are copied.
         * For example, FB 03 x y z gives a 5-byte packet, which is logged and handed to
         * processSerialData. A length of zero, or a byte of 0x80 or more (negative when read as a
         * signed byte), ends the method here.
         */
        public void parserData(byte[] bbuffer){

            int lenbb = bbuffer[1];
            if (lenbb <= 0)
                return;

            int lenpb = lenbb + 2;
            byte[] pbuffer = new byte[lenpb];

            for (int i=0; i < lenpb; i++)
                pbuffer[i] = bbuffer[i];

            if (pbuffer.length > 0) {                
                logPBXBuffer(pbuffer);         
                if (proxyServer != null)
                    proxyServer.processSerialData(pbuffer);
            }
        }

        /**
         * The first five 0xFB bytes raise pack_counter to 5, and from the sixth on the flags are
         * set. Setting headerData makes showData take the next byte as the length.
         */
        public boolean isRequestHeader(byte data) {
            boolean valid = false;
            if (data == (byte) 0xFB){
                valid = true;
                if (pack_counter < pack_counter_limit){
                    pack_counter++;
                }
                else {
                    pack_counter_flag = true;
                    proxyServer.pbx_detected = true;
                }
            }
            if (valid)
                headerData = true;
            return valid;
        }    

        /**
         * Static and shared by isSMDRHeader, isLowSMDRHeader and isUpSMDRHeader.
         */
        private static boolean prevalid = false; 
        /**
         * With ws_exclusive set, headerSMDR is forced true on every byte. parserSMDRData therefore
         * stores each non-header byte through its headerSMDR branch, even before any header has
         * been seen. For the input F8 F8 the calls return false and then true.
         */
        public boolean isSMDRHeader(byte data) {
            boolean valid = false;
            
            // Any other byte clears prevalid, so only two consecutive 0xF8 bytes make a header.
            if (data == (byte) 0xF8 && prevalid) {
                valid = true;
                prevalid = false;
            }
            else
                prevalid = (data == (byte) 0xF8);
            
            if (valid)
                headerSMDR = true;
            if (proxyServer.ws_exclusive)
                headerSMDR = true;
            return valid;
        }   
        
        /**
         * Any 0x00 byte is reported as a header, whatever prevalid held, and prevalid ends false.
         * Other bytes leave prevalid unchanged.
         */
        public boolean isLowSMDRHeader(byte data) {
            boolean valid = false;
            if (data == (byte) 0x00 && prevalid) {
                valid = true;
                prevalid = false;
            }
            if (data == (byte) 0x00 && !prevalid)
                prevalid = true;
            
            if (data == (byte) 0x00){
                valid = true;
                prevalid = false;
            }
            if (valid)
                headerSMDR = true;
            return valid;
        }          
        
        /**
         * Each of the three bytes opens a record by itself. Unlike the other header tests, the
         * parser keeps this byte as the first character of the record.
         */
        public boolean isUpSMDRHeader(byte data) {
            boolean valid = false;
            if (data == (byte) 0x45 ||  //'E
                data == (byte) 0x53 || //'S 
                data == (byte) 0x43) {  //'C
                valid = true;
                prevalid = false;
            }
                                        
            if (valid)
                headerSMDR = true;
            return valid;
        }
        
        /**
         * After a 0x00 header, the next 40 bytes form a record; the header byte is not stored.
         * Since every 0x00 counts as a header, a zero inside a record restarts it at index 0. The
         * method returns false while a record is still open at the end of the chunk.
         */
        public boolean parserLowSMDRData(byte[] buffer){
            boolean released = true;
             
            for (int i=0; i < buffer.length; i++){
                    
                if (isLowSMDRHeader(buffer[i])) {
                    startSMDR = true;
                    idxSMDR = 0;
                } else if (headerSMDR) {
                    headerSMDR = false;
                    smbuffer[idxSMDR++] = buffer[i];
                } else if (idxSMDR < lenLowSMDR && startSMDR) {
                    smbuffer[idxSMDR++] = buffer[i];
                } else {
                    startSMDR = false;
                }
                
                // After the 40th byte the record is handed over and startSMDR is cleared. Bytes
                // are then dropped until the next header.
                if (idxSMDR >= lenLowSMDR) {
                    startSMDR = false;
                    idxSMDR = 0;
                    processSMDRData(smbuffer);
                }
            }
            
            if (startSMDR)
                released = false;
            
            return released;
        }  
        
        /**
         * For example, 'E' followed by 45 more bytes reaches index 46 and is processed. An 'E',
         * 'S' or 'C' inside a record restarts it with that byte at index 0.
         */
        public boolean parserUpSMDRData(byte[] buffer){
            boolean released = true;
            
            for (int i=0; i < buffer.length; i++){
                    
                if (isUpSMDRHeader(buffer[i])) {
                    startSMDR = true;
                    idxSMDR = 0;
                    smbuffer[idxSMDR++] = buffer[i];
                } else if (headerSMDR) {
                    headerSMDR = false;
                    smbuffer[idxSMDR++] = buffer[i];
                } else if (idxSMDR < lenUpSMDR && startSMDR) {
                    smbuffer[idxSMDR++] = buffer[i];
                } else {
                    startSMDR = false;
                }
                
                if (idxSMDR >= lenUpSMDR) {
                    startSMDR = false;
                    idxSMDR = 0;
                    processSMDRData(smbuffer);
                }
            }
            
            if (startSMDR)
                released = false;
            
            return released;
        }
        
        /**
         * Two 0xF8 bytes open a record, and the next 49 bytes fill it. If a chunk ends after 20 of
         * those bytes, the method returns false and the next event continues at index 20.
         */
        public boolean parserSMDRData(byte[] buffer){
            boolean released = true;
            
            for (int i=0; i < buffer.length; i++){
                    
                if (isSMDRHeader(buffer[i])) {
                    startSMDR = true;
                    idxSMDR = 0;
                } else if (headerSMDR) {
                    headerSMDR = false;
                    smbuffer[idxSMDR++] = buffer[i];
                } else if (idxSMDR < lenSMDR && startSMDR) {
                    smbuffer[idxSMDR++] = buffer[i];
                } else {
                    startSMDR = false;
                }
                
                if (idxSMDR >= lenSMDR) {
                    startSMDR = false;
                    idxSMDR = 0;
                    processSMDRData(smbuffer);
                }
            }
            
            if (startSMDR)
                released = false;
            
            return released;
        }  
        
        /**
         * Character 40 (index 39) decides the prefix: 'A' or 'N' gives 'E', anything else 'S'.
         * Fields are then cut from fixed columns, which needs at least 40 characters;
         * processSMDRData ensures this. For 'N' the fifth field is "00:00" and the sixth is empty,
         * padded to 16 spaces by %-16s.
         */
        public String convLowSMDRData(String smdrData){
            String csmdrData = "";
            boolean isIN = false;
            char pre = 'S';
            String[] data = new String[7];

            // a record ending in 'A' or 'N' is an incoming call
            char at = smdrData.charAt(lenLowSMDR - 1);
            if (at == 'A' || at == 'N') {
                isIN = true;
                pre = 'E';
            }

            if (isIN) {
                data[0] = smdrData.substring(0, 2);
                data[1] = smdrData.substring(4, 5);
                data[2] = smdrData.substring(7, 14);
                data[3] = smdrData.substring(15, 20);
                if (at == 'A')
                    data[4] = smdrData.substring(22, 27);
                else
                    data[4] = "00:00";
                data[5] = "";
            }
            else {
                data[0] = smdrData.substring(0, 2);
                data[1] = smdrData.substring(4, 5);
                data[2] = smdrData.substring(7, 14);
                data[3] = smdrData.substring(15, 20);
                data[4] = smdrData.substring(22, 27);
                data[5] = smdrData.substring(28, 40);
            }

            csmdrData = String.format("%c %s %s %s %s  %s %-16s", pre, data[0], data[1], data[2],
                    data[3], data[4], data[5]);
                        
            return csmdrData;
            
        }
        /**
         * The text ends at the first zero byte. If there is none, k stays 0 and nothing is sent,
         * and text shorter than 40 characters is dropped. Each byte is cast straight to char, so a
         * byte of 0x80 or more sign-extends, for example -1 becomes U+FFFF.
         */
        public void processSMDRData(byte[] bbuffer){

            
            int smdr_data_len = 0;
            boolean result = false;
            
            String smdrData = "";
            int lenbb = bbuffer.length;
            if (lenbb <= 0)
                return;

            int i,k;
            k=0;
            for (i=0;i<lenbb;i++){
                if (bbuffer[i] == 0)
                {
                    k = i;   
                    break;
                }
            }
            int lenpb = k;
            byte[] pbuffer = new byte[lenpb];
            char[] cbuffer = new char[lenpb];

            for (i=0; i < lenpb; i++) {
                pbuffer[i] = bbuffer[i];
                cbuffer[i] = (char) bbuffer[i]; 
            }
                
            if (pbuffer.length > 0) {                
                smdrData = String.copyValueOf(cbuffer);
                smdr_data_len = smdrData.length();
                
                if (smdr_data_len < 40)
                    return;

                
                System.out.println("smdr:|" + smdrData + "|" + smdr_data_len + "|");
                
                if (lowBR) {
                    smdrData = convLowSMDRData(smdrData);
                    System.out.println("conv:|" + smdrData + "|");
                }
                
                if (proxyServer != null){
                    // The length is recorded before the transfer, and a failed transfer is
                    // reported through showErrorOnWebServiceDataTransfer.
                    proxyServer.pbx_smdr_data_len = smdr_data_len;
                    result = proxyServer.transferToWebService(smdrData);
                    if (!result)
                        proxyServer.showErrorOnWebServiceDataTransfer();
                }
            }
        }

                
        /**
         * Frames packets as 0xFB, a length byte, then that many body bytes. For FB 03 a b c,
         * idxData is 2 after the length byte and 5 after c, and 5-2 >= 3 hands the packet to
         * parserData.
         */
        public void showData(byte[] buffer){
            
            for (int i=0; i < buffer.length; i++) {
                
                if (isRequestHeader(buffer[i])) {
                    startData = true;
                    lenData = 0;
                    idxData = 0;
                    rxbuffer[idxData++] = buffer[i];
                } else if (headerData){
                    headerData = false;
                    // The length byte is signed, so zero or a value above 0x7F completes the
                    // packet at once, and parserData then ignores it.
                    lenData = buffer[i];
                    rxbuffer[idxData++] = buffer[i];
                } else if (idxData-2 < lenData) {
                    rxbuffer[idxData++] = buffer[i];
                } else {
                    startData = false;
                }
                
                if (startData && idxData-2 >= lenData) {
                    startData = false;
                    parserData(rxbuffer);
                }
            }
        }
        
        /**
         * Adds 256 to negative bytes so that -5 prints as FB. Each call prints the whole
         * accumulated str field, including output from earlier calls.
         */
        public void showFormattedData(byte[] buffer){
            if(isBin){
                int[] intBuffer = new int[buffer.length];
                for (int i=0; i < buffer.length; i++){
                    if(buffer[i] < 0)
                        intBuffer[i] = 256 + buffer[i];
                    else 
                        intBuffer[i] = buffer[i];                    
                }
                for(int i : intBuffer){
                    if (isHex){
                        String value = Integer.toHexString(i).toUpperCase();
                        if (value.length() == 1)
                            value = "0" + value;
                        str = str + value + " ";
                    }
                    else{
                        str = str + i + " ";
                    }
                }
            }
            System.out.println(str);
        }
    }
    
    /**
     * Any exception from sleep, including an interrupt, is ignored, so a delay may end early.
     */
    private void delay(long ms){
        try{Thread.sleep(ms);}catch(Exception ex){}
    }         
    
}
