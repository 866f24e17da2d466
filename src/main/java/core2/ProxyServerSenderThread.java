package core2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sender temporal proxy para implementacion simulador local.
 */

public class ProxyServerSenderThread extends Thread {
	private ProxyServer proxyServer;
    
    protected DatagramSocket socket = null;
    protected BufferedReader in = null;
    protected boolean moreLines = true;
    protected int SocketPort = 1919;
    protected String hostname = "127.0.0.1";  // local
    private InetAddress address;
    private int port;
    public int packetCounter=0;
    public int packetVirtual=0; 
    
    /**
     * On a lookup failure the error is printed and the earlier address stays in use.
     */
    public void setInetAddress(String hostname){
        try {
                address = InetAddress.getByName(hostname);
            } catch(Exception ex){
                    System.out.println("_error[SND01]:"+ex.getMessage());
            }
    }
    
    /**
     * proxyServer is set only after the delegated constructor has opened the socket, so nothing in
     * that constructor may use it.
     */
    public ProxyServerSenderThread(ProxyServer ps) throws IOException { 
        this("ProxyServerSenderThread");
        proxyServer = ps;
    }

    public ProxyServerSenderThread(String name) throws IOException {
        super(name);
        address   =  InetAddress.getByName(hostname);
        port      =  SocketPort;
        try {
            // The socket is created unbound so that address reuse can be set first; Java binds it
            // to a free local port on the first send.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);         //allow port reuse
            if (ProxyServer.pbx_virtual) {
            }
        }catch (Exception ex){
            System.out.println("_error[SND02]:"+ex.getMessage());
        }
    }
    /**
     * Must run before getNextDataLine, which reads through the reader opened here.
     */
    private void openDataSource() {
        try 
            {        
                in = new BufferedReader(
                        new FileReader("datalines.txt"));
                System.out.println("<openDataSource>");
            } 
        catch (FileNotFoundException e) 
            {
                System.err.println("Could not open data source.");
            }
    }
    /**
     * An interrupt is swallowed, so the caller's loop keeps running.
     */
    private void delay(long ms) {
        try 
            {        
                sleep(ms);
            } 
        catch (Exception ex)
            {
                System.out.println("_delay:exception");
            }
    }
    private void showData(byte[] buf) {
        for (int i=0; i<buf.length; i++){
            System.out.printf("%02X|", buf[i]);
        }
        System.out.println();
    }
	public void receiveData(){
        try {           
            	byte[] buf = new byte[256];
            	DatagramPacket packet = new DatagramPacket(buf, buf.length); 
            
            System.out.println("received_DATA");            
        } catch(Exception ex){
                System.out.println("_error[SND03]:"+ex.getMessage());
        }
    }
    
    public void logDataSent(byte[] buf){
        int i=buf.length;
        System.out.printf(  "v>");
        for (int k=0; k<i; k++){
             System.out.printf("%02X|", buf[k]); 
        }
        System.out.println();
    }
    /**
     * Only the first i bytes are copied, so the datagram length is i and not the length of bbuf.
     */
    public void send(byte[] bbuf, int i){
        byte[] buf = new byte[i];
	System.arraycopy(bbuf, 0, buf, 0, i);
        if(ProxyServer.pbx_virtual){logDataSent(buf);}
        try {           
            DatagramPacket packet
	       = new DatagramPacket(buf, buf.length, address, port);           
            socket.send(packet);
            // A successful send clears any error reported earlier.
            ProxyServer.notifyError(ProxyServer.ERROR_NO_ERROR,null); //ok-clear last error
        } catch(Exception ex){
                String error_desc=ex.getMessage();
                int error_code=ProxyServer.ERROR_NO_ROUTE_TO_HOST;
                System.out.println("_error["+error_code+"]:"+error_desc);
                ProxyServer.notifyError(error_code,error_desc);
        }
    }
    /**
     * A failed iteration is logged and the loop goes on; the socket closes only once moreLines
     * becomes false.
     */
    public void run() {
        while (moreLines) {
            try {
                byte[] buf = new byte[256];
                buf = getNextDatagram();
                send(buf,buf.length);
                packetCounter++;
				packetVirtual++;
                delay(500);
            } catch (Exception ex) {
                System.out.println("_error[SND05]:"+ex.getMessage());
            }
        }
        socket.close();
    }
	/**
	 * Returns null once the reader hits end of input, closing it at that point, and also returns
	 * null on a read error.
	 */
	protected byte[] getNextDataLine() {
        byte[] rv=new byte[2];
        String dataline = null;
        try 
            {
                dataline = in.readLine();
                if (dataline == null) 
                    {
                        in.close();
                        rv=null;
                    }
                else {
                            // packetCounter is bumped here as well as in run.
                            System.out.printf(".%02x|sendpack\n",packetCounter++);
                            rv = hexStringToByteArray(dataline);
                     }
            } 
        catch (IOException ex) 
            {
                System.out.println("IOException occurred in server.\n" + ex.getMessage());
                rv=null;
            }
        return rv;
    }
    
//Convierte el dataline hexadecimal a bytes.
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
    protected byte[] getNextDatagram(){        
        byte[] bbuf = new byte[256];
		String dataline1 = "FB718000000A0000000000000000000000000000000000000A00000000000000000002000000000000000000000000000000000002000000000000000000000000000000000000000000000000000B000000000000000000000000000000000000000000000000000000000000000000000000";
		String dataline2 = "FB718000000A0000000000000000000000000000000000000A00000000000000000002000000000000000000010000000000000002000000000000000000000000000000000000000000000000000B000000000000000000000000000000000000000000000000000000000000000000000000";
		String dataline3 = "FB718000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		String dataline4 = "FB15800000000000000000000000000000000000000000";
		String dataline5 = "FB03820500";
        String dataline00 = "FB15800000000000000000000000000000000000000000";
		String dataline01 = "FB15800000000000000000010006000400050002000301";
		String dataline02 = "FB15800000000000000000020700030005000400060102";
		String dataline03 = "FB15800000000000000000060107000A03000400030B00";
		String dataline04 = "FB158000000000000000000400090703000B0001020006";
		String dataline05 = "FB15800000000000000000030600030200090400070001";
		// Rota entre las tramas simuladas segun packetVirtual y reinicia el ciclo
		String dataline = dataline00;
		// The checks must stay in rising order so the last match wins. packetVirtual 0–5 gives
		// frame 00, 6–10 gives 01, and so on up to 26–30, which gives 05.
		if(packetVirtual>5){
			dataline = dataline01;
			}
		if(packetVirtual>10){
			dataline = dataline02;
			}
			if(packetVirtual>15){
			dataline = dataline03;
			}
			if(packetVirtual>20){
			dataline = dataline04;
			}
			if(packetVirtual>25){
			dataline = dataline05;
			}
			// At 31 the cycle goes back to frame 00 and the counter resets; run then raises it to
			// 1.
			if(packetVirtual>30){
			dataline = dataline00;
			packetVirtual=0;
			}
        // This runs before run increments packetCounter, so the first call, at count 0, already
        // triggers it.
        if(packetCounter%120==0)proxyServer.responseCentralInfo();
		bbuf=hexStringToByteArray(dataline);
		return bbuf;
    }
}
