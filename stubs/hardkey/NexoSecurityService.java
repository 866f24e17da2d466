/*
 * Stand-in for the hard-lock licence key reader (hardkey.NexoSecurityService, outside code, not
 * served). A licence device: this stand-in never finds the device, so it always refuses. It makes
 * no key and returns no product info; ProxyServer.validateHardLock then reports no licence.
 */
package hardkey;

public class NexoSecurityService {

    /**
     * Product identifiers the device's product info is compared with. Their values live in the
     * device library; they are left empty here so that nothing can ever match.
     */
    public static class PRODUCT_KEY {
        public static final String HARDLCK_ID = "";
        public static final String NEXONPS_ID = "";
        public static final String NEXOCDX_ID = "";
    }

    public NexoSecurityService() {
    }

    /**
     * Reads the product info from the hard lock; there is no device here, so it always fails.
     */
    public String getHardLockProductInfo() throws Exception {
        throw new Exception("hardlock no detectado");
    }
}
