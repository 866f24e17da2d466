package core2;

import java.net.DatagramPacket;

/**
 * This class performs the chain of operations with Nexo E&P
 *
 */
public class NexoPlugin {

    private boolean locked = false;
    private final Object nexoLock = new Object();

    /**
     * Single instance created by main
     */
    public static NexoPlugin nexoPlugin;

    /**
     * This object is the interface for all core functionality of Nexo
     */
    public NexoPluginCore pluginCore = new NexoPluginCore();

    private NexoSocketClient socketClient;

    /**
     * This instance field is separate from the static NexoPluginCore.consoleStatus that gates
     * parsing. Only the check at the end of parserDatagramPacket reads it.
     */
    public int consoleStatus = 0;

    /**
     * Counts every packet that passes the parser gate. It reaches 10 once, so the base flexibles
     * request is sent a single time.
     */
    public int packetCounter = 0;
    
    /**
     * main may replace this, and it must be set before createSocketClient, which hands it to the
     * socket client.
     */
    public String hostname = "192.168.255.255";

    /**
     * Creates the socket client and starts listening
     */
    public void createSocketClient() {
        
        // A new instance of console socket client is created
        socketClient = new NexoSocketClient(this);

        // We can use hostname = 255.255.255.255 for broadcasting
        // But also all 192.168.X.255 from LAN interfaces can be used
        socketClient.setInetAddress(hostname);

        System.out.println("#createSocketClient: done");

        // A socket is waiting by packets coming from the ip address addressed
        socketClient.start();

        System.out.println("#createSocketClient: started");
    }

    public NexoPlugin() {

        // Setting the static status to the threshold lets parserDatagramPacket accept every packet
        // from the start. A status below the threshold lets only licence-info replies through.
        NexoPluginCore.consoleStatus = NexoPluginCore.STATUS_PARSERTHRESHOLD;
        
    }

    /**
     * Returns if this object is locked
     * 
     * @return 
     */
    public boolean isLocked() {
        synchronized(nexoLock) {
            return this.locked;
        }
    }
    
    /**
     * @param args the command line arguments.
     * 
     */
    public static void main(String[] args) {

        // Creates the single plugin instance
        nexoPlugin = new NexoPlugin();
        if (args.length > 0) nexoPlugin.hostname = args[0];

        // System is started
        nexoPlugin.createSocketClient();
        
    }

    public void endofWFC() {

        System.out.println("#endofWFC");

        pluginCore.bEnableWFC = false;
        
    }

    /**
     * Prints the first n bytes of the output buffer in hexadecimal
     *
     * @param n
     */
    public void showBufferContent(int n) {
        
        System.out.printf(">>|");
        for (int k = 0; k < n; k++) {
            // n must not exceed the length of BufSalida.
            System.out.printf("%02X|", pluginCore.toUbyte(pluginCore.BufSalida[k]));
        }
        System.out.print("\n");
        
    }

    /**
     * Sends the base flexibles request to the console
     */
    public void requestBaseFlexibles() {

        // Example: header, 0x01 and the command make three bytes, so i is 3 when the buffer is
        // logged and sent.
        int i = 0;

        NexoPluginCore cc = pluginCore;

        cc.BufSalida[i++] = NexoPluginCore.REQUEST_HEADER;
        cc.BufSalida[i++] = 0x01;
        cc.BufSalida[i++] = NexoPluginCore.REQ_BASE_FLEXIBLES;

        System.out.println("<requestBaseFlexibles|" + i + ">");
        this.showBufferContent(i);

        socketClient.send(cc.BufSalida, i);

        // The status is marked started only after send returns.
        pluginCore.processBaseFlexiblesStatus = NexoPluginCore.PROCESS_STARTED;

    }

    /**
     * Counts the received packet and requests the base flexibles after the tenth one
     */
    public void processPacketInfo() {

        // counterWFC rises only while WFC is enabled and is reset to 0 while it is off. The test
        // is strictly greater, so with a limit of 5, WFC ends on the sixth packet.
        if (pluginCore.bEnableWFC) {
            pluginCore.counterWFC++;
            if (pluginCore.counterWFC > pluginCore.limitWFC) {
                this.endofWFC();
            }
        } else {
            pluginCore.counterWFC = 0;
        }

        System.out.printf(".%02x|", packetCounter++);
        if (packetCounter == 10) {
            this.requestBaseFlexibles();
        }
        
    }

    /**
     *
     * @param bbuf
     * @return
     */
    public boolean isRSP_LICENSE_INFO(byte[] bbuf) {

        boolean is = false;

        // bbuf must hold at least three bytes. Indexes 0 and 2 are read from the raw array, not
        // from the unsigned copy.
        if ((pluginCore.toUbyte(bbuf[0]) == 0xFB) && (pluginCore.toUbyte(bbuf[2]) == 0x99)) {
            is = true;
        }

        return is;
        
    }
    
    /**
     *
     * @param packet
     * @param bbuf
     */
    public synchronized void parserDatagramPacket(final DatagramPacket packet, final byte[] bbuf) {

        // The received byte array is converted to unsigned view
        // If we don't do that, values from 0x80 are took as negative
        int[] buf;

        // Defines the indexes for MSG ID and MSG CMD, respectively
        int MSG_ID = 0;
        int MSG_CMD = 2;

        int reserva;

        /*
        1. We check if we expect any answer or not
         */
        if ((NexoPluginCore.consoleStatus < NexoPluginCore.STATUS_PARSERTHRESHOLD) && (!isRSP_LICENSE_INFO(bbuf))) {

            // Packets dropped here are not counted and leave replyFromLAN untouched.
            System.out.println("#synch1");

            return;

        }

        // buf is sized to the received length, so a datagram shorter than three bytes throws when
        // msgID and msgCmd are read.
        buf = new int[packet.getLength()];
        for (int i = 0; i < packet.getLength(); i++) {
            buf[i] = pluginCore.toUbyte(bbuf[i]);
        }

        reserva = 0;

        int msgID = buf[MSG_ID];
        int msgCmd = buf[MSG_CMD];

        // Save previous value
        NexoPluginCore.lastReplyFromLAN = NexoPluginCore.replyFromLAN;

        // As a packet is received we set
        NexoPluginCore.replyFromLAN = true;
        // Every packet past the gate is counted before its header is looked at, so unknown headers
        // also count toward the tenth-packet request and the WFC limit.
        this.processPacketInfo();

        switch (msgID) {

            case NexoPluginCore.RESPONSE_HEADER: { // Message ID

                switch (msgCmd) {

                    case 0x80: { // Message CMD
                        for (int i = 0; i < buf.length; i++) {
                            System.out.printf("%02X", buf[i]);
                        }
                        System.out.println();
                        break;
                    }
                    case 0x81:
                    case 0x83:
                    case 0x84:
                    case 0x86:
                    case 0x87:
                    case 0x89:
                    case 0x90:
                    case 0x91:
                    case 0x94:
                    case 0x95:
                    case 0x96:
                    case 0x97:
                    case 0x99: { // Message CMD
                        break;
                    }
                    case 0x82: { // Message CMD
                        reserva = 9;
                        break;
                    }
                    default: { // Message CMD
                        for (int i = 0; i < buf.length; i++) {
                            System.out.printf("%02X|", buf[i]);
                        }
                    }
                }
                break;
            }

            case NexoPluginCore.RESPONSE_HEADER_EXT: { // Message ID

                switch (msgCmd) {

                    case 0xA0: { // Message CMD
                        break;
                    }
                    case 0xA1: { // Message CMD
                        for (int i = 0; i < buf.length; i++) {
                            System.out.printf("%02X|", buf[i]);
                        }
                        break;
                    }
                    case 0xA2: { // Message CMD
                        for (int i = 0; i < buf.length; i++) {
                            System.out.printf("%02X|", buf[i]);
                        }
                        break;
                    }
                    default: {
                        System.out.println("default:parsingResponseExtended");
                        break;
                    }
                }
                break;
            }

            default: {
                System.out.println("!!unknown response");
                for (int i = 0; i < buf.length; i++) {
                    System.out.print("" + buf[i] + "|");
                }
            }
        }

        if (consoleStatus == 1) {
            consoleStatus = 0;
        }
    }
}
