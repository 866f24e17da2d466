/*
 * Receives UDP datagrams on a fixed local port in its own thread and routes each one by its first
 * byte. A 0xFB datagram marks ProxyServer's static evCounter as started and prints a sync line
 * when count() returns true; any other datagram goes to the ProxyServer's processReceivedData. The
 * constructor binds the socket, so start() can follow directly, and the loop prints errors and
 * keeps running. getNextDataLine separately turns hex text lines from the in reader into bytes.
 */
package core2;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ProxyServerListenerThread extends Thread {
    private ProxyServer proxyServer;
    
    protected DatagramSocket socket = null;
    protected BufferedReader in = null;
    protected boolean moreLines = true;
    protected int SocketPort = 1919;
    protected String hostname = "192.168.255.255";
    
    /**
     * Resolved while the object is built. A failed lookup throws a checked exception here, which
     * is why both constructors declare IOException.
     */
    private InetAddress address = InetAddress.getByName(hostname); 
    private int port = SocketPort;    
    public int packetCounter = 0;

    public void setInetAddress(String hostname){
        try{
            address = InetAddress.getByName(hostname);
        }
        catch(Exception ex){
            System.out.println("_error[LSN01]:" + ex.getMessage());
        }
    }
    
    public ProxyServerListenerThread() throws IOException {
        this(null);
    }

    public ProxyServerListenerThread(ProxyServer ps) throws IOException {
        proxyServer = ps;
        socket = new DatagramSocket(null);
        // The socket is created unbound so that address reuse can be enabled before binding.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(SocketPort));
    }
    
    private void delay(long ms){
        try{Thread.sleep(ms);}catch(Exception ex){}
    }         

    private void processData(byte[] buf){
        if (buf[0] == (byte)0xFB) {
            ProxyServer.evCounter.started = true;
            if (ProxyServer.evCounter.count())
                System.out.println("p<sync>");
        }
        else {
            showData(buf);
        }
    }
    
    private void showData(byte[] buf){
        proxyServer.processReceivedData(buf);
    }
    
    @Override
    public void run() {
        while(true) {
            try{
            byte[] buf = new byte[256];                                
            // receive replaces this address and port with the sender's. getData returns the whole
            // 256-byte array, so processData also sees the zeros past the datagram's length.
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);
            try {
                socket.receive(packet);
                byte[] data = packet.getData();
                processData(data);
            } catch(IOException ex){
                System.out.println("_error[LSN02]:" + ex.getMessage());
            }
            }
            catch(Exception ex){
                System.out.println("_error[LSN03]:" + ex.getMessage());
            }
        } 
    }
        
    
    /**
     * Returns null and clears moreLines at end of input, and returns null on a read error.
     * Otherwise it prints a counter and the line, then converts the line.
     */
    protected byte[] getNextDataLine() {
        byte[] rv = new byte[2];
        String dataline = null;
        try {
            dataline = in.readLine();
            if (dataline == null) {
                in.close();
                moreLines = false;
                rv = null;
            } else {
                System.out.printf(".%02x|",packetCounter++);
                System.out.println(dataline);                
                rv = ProxyServer.hexStringToByteArray(dataline);
            }
        } catch (IOException ex) {
            System.out.println ("IOException occurred in server.\n" + ex.getMessage());
            rv = null;
        }
        return rv;
    }

    
    
}
