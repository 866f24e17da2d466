/*
 * Stand-in for nexoepbuffer.Main, the bridge to the CDX call-record web service (outside code,
 * not served). Small working replacement: each call record it is given is appended to a local
 * buffer file in the working folder, and ws_response tells whether that worked. ProxyServer only
 * reaches it behind the hard-lock licence.
 */
package nexoepbuffer;

import java.io.FileWriter;

public class Main {

    public static String bufferFileName = "nexoepbuffer.txt";

    public static boolean ws_response = false;

    /**
     * Stores one call record (SMDR) for the given year and index; true when it was stored.
     */
    public static boolean bridgeService(String smdrData, String dbYear, int idx) {
        ws_response = false;
        try {
            FileWriter fw = new FileWriter(bufferFileName, true);
            fw.write(dbYear + "|" + idx + "|" + smdrData + "\n");
            fw.close();
            ws_response = true;
        } catch (Exception ex) {
            System.out.println("_error[EPB01]:" + ex.getMessage());
        }
        System.out.println("epb<" + ws_response + "|" + smdrData + ">");
        return ws_response;
    }

    /**
     * Checks that the buffer can be written, without storing a record.
     */
    public static void testBridgeService() {
        try {
            new FileWriter(bufferFileName, true).close();
            ws_response = true;
        } catch (Exception ex) {
            ws_response = false;
            System.out.println("_error[EPB02]:" + ex.getMessage());
        }
        System.out.println("epb<test|" + ws_response + ">");
    }
}
