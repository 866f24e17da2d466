/*
 * Drives the tray configuration window on the Swing event thread. It writes a known
 * nexonps.config, opens NexoDialogFrame, checks what the window shows, clicks Aceptar and reads
 * the saved file back through ProxyServer.loadConfigSettings. The ProxyServer statics the window
 * reads, the tray and licence flags, are set before each window opens. The config file present
 * beforehand is kept in memory and written back in finally, or deleted if there was none.
 */
package core2;

import static org.junit.Assert.*;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tray "Config" window: saved port and model shown, Aceptar saves nexonps.config (read back
 * here), the check boxes gated by model and licence.
 */
public class NexoDialogFrameTest {

    NexoDialogFrame frame;

    /**
     * Counts only the content pane's direct children in component order; n++ == i compares before
     * incrementing, so i of 0 gives the first combo box, and null comes back when there are fewer.
     */
    JComboBox<?> combo(int i) {
        int n = 0;
        for (Component c : frame.getContentPane().getComponents())
            if (c instanceof JComboBox && n++ == i) return (JComboBox<?>) c;
        return null;
    }

    void open() throws Exception {
        // invokeAndWait builds the window on the event thread and waits, so frame is assigned
        // before the test goes on.
        SwingUtilities.invokeAndWait(() -> frame = new NexoDialogFrame("COM1", 9600, 8, 1, 0));
    }

    @Test
    public void configWindow() throws Exception {
        Path cfg = Paths.get(ProxyServer.configFileName);
        byte[] shipped = Files.exists(cfg) ? Files.readAllBytes(cfg) : null;
        ProxyServer.appTray = null;
        // One chained assignment clears all three flags, so neither licence gate starts open.
        ProxyServer.validHardLock = ProxyServer.isNPSLicense = ProxyServer.isCDXLicense = false;
        try {
            Files.write(cfg, "hostPBX=2\nserialPort=/dev/ttyS9\nextension=1\nwsClient=0\nhostPort=3\n".getBytes());
            open();
            assertEquals(0, combo(1).getSelectedIndex());   // NEXO Selenia 2.8
            assertFalse(Bench.find(frame.getContentPane(), JCheckBox.class, "Interfase con NexoCDX").isEnabled());
            @SuppressWarnings("unchecked")
            JComboBox<String> ports = (JComboBox<String>) combo(0);
            SwingUtilities.invokeAndWait(() -> {
                ports.addItem("/dev/ttyS9");   // the saved port, present on this machine
                ports.setSelectedItem("/dev/ttyS9");
            });
            // nothing changed: Aceptar saves and closes the window only
            FutureTask<String> dialog = Bench.answer(null);
            JButton save = Bench.find(frame.getContentPane(), JButton.class, "Aceptar");
            // invokeLater leaves the test thread free while the click's message is open; the test
            // waits on the future instead, for at most ten seconds.
            SwingUtilities.invokeLater(() -> save.doClick());
            String info = dialog.get(10, TimeUnit.SECONDS);
            // The missing restart notice shows that saving an unchanged configuration asks for no
            // restart.
            assertTrue(info, info.contains("CDX modo: R3") && info.contains("PBX system: 2") && !info.contains("reiniciar"));
            // Polls for up to 100 times 50 ms, five seconds, for the window to be disposed.
            for (int i = 0; i < 100 && frame.isDisplayable(); i++) Thread.sleep(50);
            assertFalse(frame.isDisplayable());

            // Clearing hostinfo makes the assertions read values loaded fresh from the file just
            // saved.
            ProxyServer.hostinfo = null;
            ProxyServer.loadConfigSettings();
            assertEquals("2", ProxyServer.hostinfo.hostPBX);
            assertEquals("/dev/ttyS9", ProxyServer.hostinfo.serialPort);
            assertEquals("3", ProxyServer.hostinfo.hostPort);
            assertFalse(ProxyServer.hostinfo.npsService);

            // a machine with no serial ports: Aceptar keeps the saved port
            open();
            @SuppressWarnings("unchecked")
            JComboBox<String> noPorts = (JComboBox<String>) combo(0);
            // An empty model leaves no port selected, yet the message still shows the port from
            // the file.
            SwingUtilities.invokeAndWait(() -> noPorts.setModel(new DefaultComboBoxModel<String>()));
            dialog = Bench.answer(null);
            JButton saveNoPorts = Bench.find(frame.getContentPane(), JButton.class, "Aceptar");
            SwingUtilities.invokeLater(() -> saveNoPorts.doClick());
            info = dialog.get(10, TimeUnit.SECONDS);
            assertTrue(info, info.contains("/dev/ttyS9"));

            // NETPRO only for NEXO Aviu 4.12; NexoCDX needs the NPS licence, the CDX one from 8.24 up
            ProxyServer.isNPSLicense = true;
            open();
            JCheckBox cdx = Bench.find(frame.getContentPane(), JCheckBox.class, "Interfase con NexoCDX");
            JCheckBox nps = Bench.find(frame.getContentPane(), JCheckBox.class, "Interfase con NETPRO");
            assertTrue(cdx.isEnabled() && !nps.isEnabled());
            // invokeAndWait lets the selection listeners finish before the check boxes are read.
            SwingUtilities.invokeAndWait(() -> combo(1).setSelectedIndex(2));
            assertTrue(cdx.isEnabled() && nps.isEnabled());
            SwingUtilities.invokeAndWait(() -> combo(1).setSelectedIndex(4));
            assertFalse(cdx.isEnabled() || nps.isEnabled());
            // This window is closed without saving, so it is disposed directly.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        } finally {
            ProxyServer.isNPSLicense = false;
            // With no file at the start, the one this test wrote is deleted.
            if (shipped != null) Files.write(cfg, shipped); else Files.delete(cfg);
        }
    }
}
