/*
 * Reads a MAC address and turns it into the hardware key and MAC string held in
 * ConsoleCore.License. The constructor records the local host and takes the MAC of the first
 * interface that is up and neither loopback nor point-to-point. If there is none, it substitutes
 * six 0xFF bytes and marks the MAC invalid. It then copies the bytes into License.MAC and calls
 * setInternalCode. getLocalAddress only prints each interface with its first address.
 */
package core2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Manage NetworkInterface
 * 
 * <pre>
 * reads the MAC address of the first network interface that is up
 * and is neither loopback nor point-to-point
 * </pre>
 */
public class ConsoleNetworkInterface
{
	/**
	 * macAddress
	 */
	public static byte[]	mac;
	public static String	internalCode;
	public static String	macAddress;

	/**
	 * <pre>
	 *
	 * set internal codes
	 *
	 * internal code: last byte, bytes end-2 and end-3,
	 * then the high nibble of byte end-1
	 *
	 * </pre>
	 */
	public void setInternalCode()
	{
		// Needs at least six bytes; a shorter array throws, which shows error dialog 34 and ends
		// the JVM with status -1.
		try {
			int iB = mac.length - 1;
			// Byte arguments print as unsigned hex, so the 0xFF fallback gives the internalCode
			// FFFFFFF (three bytes and one nibble) and the macAddress FFFFFFFFFFFF.
			internalCode = String.format("%02X%02X%02X%01X",
					mac[iB], mac[iB - 2], mac[iB - 3], (mac[iB - 1] >> 4) & 0x0F);
			ConsoleCore.License.HardwareKey = internalCode;

			macAddress = String.format(
					"%02X%02X%02X%02X%02X%02X",
					mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
			ConsoleCore.License.LicenseMACaddress = macAddress;

			ConsoleCore.TraceInfo.trace(8, "#LicenseMACaddress:<"
					+ ConsoleCore.License.LicenseMACaddress + "><"
					+ ConsoleCore.License.LicenseMACvalid + ">");
		} catch (Exception e) {
			ConsoleCore
					.showErrorDialog(34);
			System.exit(-1);
		}
	}

	/**
	 * ConsoleNetworkInterface
	 * 
	 */
	public ConsoleNetworkInterface()
	{
		try {
			InetAddress address = InetAddress.getLocalHost();
			ConsoleCore.License.ConsoleNetworkInterface = address.toString();
			ConsoleCore.TraceInfo.trace(6, "#ConsoleNetworkInterface:<"
					+ ConsoleCore.License.ConsoleNetworkInterface + ">");

			mac = getLocalMACAddress();
			// getHardwareAddress can also return null for the chosen interface, and that case
			// lands here as well.
			if (mac == null) {
				mac = new byte[6];
				for (int i = 0; i < 6; i++) {
					mac[i] = (byte) 0xFF;
				}
				ConsoleCore.License.LicenseMACvalid = false;
			} else {
				ConsoleCore.License.LicenseMACvalid = true;
			}
			for (int i = 0; i < mac.length; i++) {
				ConsoleCore.License.MAC[i] = mac[i];
			}

			setInternalCode();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static void getLocalAddress()
	{
		InetAddress ip = null;
		try {
			for (@SuppressWarnings("rawtypes")
			Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces(); netInterfaces
					.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) netInterfaces
						.nextElement();
				// Takes only the first address of each interface; an interface with no address
				// throws, which ends the loop and prints the error.
				ip = (InetAddress) ni.getInetAddresses().nextElement();
				System.out.println(
						"ni:" + ni.getName() + "\t ip:" + ip.toString() + "\t");
				if (ip.isLoopbackAddress() || ip.isSiteLocalAddress()) {
				}
			}
		} catch (Exception e) {
			System.out.println("ERROR:getLocalAddress");
		}
		if (ip != null) {
			System.out.println("getLocalAddress: " + ip.getHostName());
		}
	}

	/**
	 * get local MAC address (no loopback dev)
	 */
	public static byte[] getLocalMACAddress()
	{
		try {
			@SuppressWarnings("rawtypes")
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();

			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = (NetworkInterface) ifaces
						.nextElement();
				if (iface.isLoopback() || iface.isPointToPoint()
						|| !iface.isUp())
					continue;
				// Returns at the first interface that passes the filter, in the order
				// NetworkInterface enumerates them; later interfaces are not inspected.
				return iface.getHardwareAddress();
			}
		} catch (Exception e) {
			System.out.println("Error(getLocalMACAddress): " + e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * main
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		@SuppressWarnings("unused")
		ConsoleNetworkInterface nic = new ConsoleNetworkInterface();
	}
}
