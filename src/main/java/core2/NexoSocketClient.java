package core2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class manages the socket connection, sends and receives packets, and hands the received data to the plugin for parsing
 *
 */
public class NexoSocketClient extends Thread {

    /**
     * This is the Nexo plugin used
     */
    private NexoPlugin superObject;

    /**
     * Port for UDP protocol
     */
    private static int SocketPort = NexoPluginCore.ConsoleSocketPort;

    /**
     * Read once when the client is created, so later changes to LicenseServerAddress do not reach
     * an existing client.
     */
    public String serverAddress = NexoPluginCore.License.LicenseServerAddress;

    /**
     * Address that will redirect the packets
     */
    private InetAddress address;

    /**
     * Datagram socket used to manage datagram packets communications
     */
    private DatagramSocket socket = null;

    /**
     * Packets longer than 256 bytes are cut to this size by receive; the rest of the datagram is
     * dropped.
     */
    private static final int BUF_MAX = 256;

    private int errorCode;

    /**
     * Open a socket and waits to receive data
     *
     * @param plugin Plugin that parses the received packets
     */
    public NexoSocketClient(final NexoPlugin plugin) {

        this.superObject = plugin;

        // Default socket port is set
        NexoSocketClient.SocketPort = NexoPluginCore.ConsoleSocketPort;
        
        // In milliseconds. When no packet arrives for 60 s, receive throws SocketTimeoutException,
        // an IOException, which run catches before waiting again.
        int timeout = 60_000;

        /*
        Inicialitza la xarxa comunicació
         */
        try {
            // New data socket
            socket = new DatagramSocket(null);

            // Reusable
            socket.setBroadcast(true);
            // Reuse must be set before bind to take effect, which is why the socket is created
            // unbound with a null address.
            socket.setReuseAddress(true);
            
            // We bind this socket to the console port
            socket.bind(new InetSocketAddress(SocketPort));
            
            // Blocking code line receiving 60 seconds timeout
            socket.setSoTimeout(timeout);
            
        } catch (SocketException e) {
        
            NexoPluginCore.destroyInfoModelessDialog(0);
            
            errorCode = NexoPluginCore.ERROR_CANNOT_CREATE_SOCKET;
            NexoPluginCore.errorCode = errorCode;
            
            System.err.println(NexoPluginCore.getErrorText(errorCode));

            NexoPluginCore.showErrorDialog(errorCode);
            
            // The exit status is the error code, so the constructor never returns with an unbound
            // socket.
            System.exit(errorCode);
            
        }
    }

    /**
     * Opens address to send packets
     * @param hostname
     */
    public void setInetAddress(final String hostname) {

        try {
            address = InetAddress.getByName(hostname);
        } catch (Exception ex) {
            // Display message
            System.out.println("_error:" + ex.getMessage());
        }

    }

    /**
     * Send data to console
     * @param bbuf
     * @param i
     */
    
    public void send(final byte[] bbuf, final int i) {

        // Only the first i bytes are sent; i must not exceed bbuf.length, or the copy throws
        // outside the try block.
        byte[] buf = new byte[i];
        
        for (int k = 0; k < i; k++) {
            buf[k] = bbuf[k];
        }
        try {
        
            if (address == null)   // the host name did not resolve in setInetAddress
                throw new UnknownHostException();
            // Display message
            System.out.println("_sending:" + "|address:" + address.getHostAddress().toString() + "|port:" + SocketPort + "|");
            
            // The packet goes to the same port number this socket is bound to locally.
            DatagramPacket packet = new DatagramPacket(buf, buf.length,
                    address, SocketPort);
                    
            socket.send(packet);
            
        } catch (UnknownHostException e) {
            // Only this client's errorCode is set here; a send failure below also sets
            // NexoPluginCore.errorCode.
            errorCode = NexoPluginCore.ERROR_HOST_UNKNOWN;
            System.err.println(NexoPluginCore.getErrorText(errorCode));
        } catch (IOException e) {
            errorCode = NexoPluginCore.ERROR_SOCKET_SENDING;
            NexoPluginCore.errorCode = errorCode;
            System.err.println(NexoPluginCore.getErrorText(errorCode));
        }
    }

    /**
     * Listens for incoming packets in a separate thread and hands each one to the plugin parser.
     */
    @Override
    public void run() {
    
        // One buffer serves every packet, so the parser must use the data before the next receive
        // overwrites it. Bytes past packet.getLength() may be left from an earlier, longer packet.
        byte[] buf = new byte[BUF_MAX];
        
        // Every received packet is processed
        while (true) {

            DatagramPacket packet;
            packet = new DatagramPacket(buf, BUF_MAX);

            // Blocking code line receiving
            try {
            
                // The packet received is copied to given buffer
                socket.receive(packet);
                
            } catch (IOException e) {
                System.out.println("ERROR_SOCKET_RUNNING");
                
                // A timeout also lands here, so this loop never ends.
                continue;
            }

            superObject.parserDatagramPacket(packet, buf);
        }
    }
}
