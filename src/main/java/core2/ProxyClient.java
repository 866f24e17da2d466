package core2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * UDP client that sends requests and prints the packets it receives
 */
public class ProxyClient {
    
    /** 
     * Used to send and receive DatagramPacket (user datagram protocol (UDP) packets)
     */
    protected static int SocketPort = 1919;
    
    /**
     * Static, so every ProxyClient shares one socket, and a second constructor call replaces it.
     */
    private static DatagramSocket socket = null;
    
    /**
     * Used to detect destination address
     */
    private InetAddress address;
    
    private int qCount = 0;  
    
    /**
     * 
     * @param hostname
     */
    public ProxyClient(final String hostname) {
    
        try {
    // We set the ip address we will communicate with
            address = InetAddress.getByName(hostname);    
            
            // Start a socket to send datagram
            socket = new DatagramSocket(null);
            
            //Reusable
            socket.setBroadcast(true);
            // Set before bind, since reuse has no effect on a socket that is already bound.
            // Broadcast must be on for a broadcast destination address to be accepted.
            socket.setReuseAddress(true);
            
            //Socket port that will be used
            socket.bind(new InetSocketAddress(SocketPort)); 
           
        } catch (Exception ex) {
            // Display message
            System.out.println("_error:" + ex.getMessage());
        }
    }

    /**
     * 
     * @param bbuf
     * @param i
     */
    public void send (final byte[] bbuf, final int i) {
    
    byte[] buf = new byte[i];
    for (int k=0;k<i;k++) buf[k]=bbuf[k];
        
       try {
                // Sent to port 1919, the same port this client listens on.
                DatagramPacket packet = new DatagramPacket(buf, buf.length, address, SocketPort); 
                socket.send(packet);
                
        } catch (Exception ex) {
            // Display message
            System.out.println("_error:" + ex.getMessage());
        }
    
    }

    /**
     * 
     * @param buf
     */
    private void processData (final byte[] buf) {
    
        // A zero-length datagram makes buf[0] throw; the catch in scanNetwork then leaves the
        // receive loop.
        if (buf[0]== (byte)0xFB) System.out.println("rcvd:|synch|");
        else showData(buf);
    
    
    }

    /**
     * Listens for packets and processes each one
     * @param hostname
     */
    public void scanNetwork(final String hostname) {
        
    try {
           
            byte[] buf = new byte[256];
            boolean running = true;
            
            while (running) {
               DatagramPacket packet = new DatagramPacket(buf, buf.length);
               
               //Blocking code line receiving
               socket.receive(packet);
               
               // The copy is cut to the received length, so bytes left from an earlier, longer
               // packet are not shown.
               processData(Arrays.copyOf(buf, packet.getLength()));
               
            }
            
            // Close the socket
            socket.close();
            
        } catch (Exception ex) {
            // Display message
            System.out.println("_error:" + ex.getMessage());
        }
    
    }


    /**
     * Sends a test request
     */
    public void sendRequest() {
    
            byte[] bbuf = new byte[3];
            
            bbuf[0] = (byte)0xFC;  //common_request
            bbuf[1] = 1;  
            bbuf[2] = (byte)0xFF;  
            this.send(bbuf,3);
        
        System.out.println("_sendRequest");
    
    
    }

    /**
     * 
     * @param buf
     */
    private void showData(final byte[] buf) {
    
            for (int i = 0;i < buf.length;i++ ) {
            System.out.printf ("%02X|", buf[i]);
            }
        System.out.println();
        
        qCount++;
        // Equality holds only once, so only the third non-synch packet triggers a new request.
        if (qCount == 3) {
            this.sendRequest();
        }
    
    
    }

    /**
     * Create artificial wait for delay
     * @param ms
     */
    private void delay(final long ms) {
    
    try {
        Thread.sleep(ms);
    }
    catch(Exception ex){}
    
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        
        System.out.println("_startup:client");

        String hostname = "127.0.0.1";
        // The second assignment replaces the first; a command-line argument replaces both.
        hostname = "192.168.255.255";
        if (args.length > 0) hostname = args[0];
        
        ProxyClient proxyClient = new ProxyClient(hostname);
        
        //First of all we send a message request
        proxyClient.sendRequest();
        proxyClient.scanNetwork(hostname);
        
    }
    
}
