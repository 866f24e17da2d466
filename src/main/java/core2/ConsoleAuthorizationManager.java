/*
 * Fetches update information from the remote address held by ConsoleCore.RemoteUpdateInformation
 * and keeps its content, version and build in public fields. The constructor does all the work. It
 * shows a modeless progress dialog, loads the page into a JEditorPane and copies the three values
 * back from RemoteUpdateInformation. It then closes the dialog and passes itself to the console
 * manager, or to ConsoleCore when no manager was given. On a malformed address or a read failure
 * it closes the dialog, sets errorCode and shows an error dialog instead, and no manager is
 * notified. Links activated in the same pane are followed by the listener built in
 * createHyperLinkListener.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Manager de Autorizacion de Implementaciones Comerciales de la 
 * Consola Virtual
 *   
 * Este modulo retiene la informacion remota de actualizacion
 *   (contenido, version y build).
 */
public class ConsoleAuthorizationManager
{
	static final long serialVersionUID = 1L;

	/**
	 * Null selects the static ConsoleCore update path at the end of the constructor instead of a
	 * manager instance.
	 */
	ConsoleManager consoleManager = null;
    /**
     * Stays ERROR_UNSPECIFIED after a successful fetch; only the two catch blocks and the link
     * listener overwrite it.
     */
    public int errorCode = NexoPluginCore.ERROR_UNSPECIFIED;
	
	/**
	 * Assigned only once the remote page has loaded; the hyperlink listener reads and reloads this
	 * same pane.
	 */
	private JEditorPane html;
	/**
	 * Becomes true only when the fetched content is non-empty.
	 */
	public boolean remoteInfoAvailable = false;
	
	public String remoteContent = new String();
	public String remoteVersion = new String();
	public String remoteBuild = new String();
	public JDialog modelessDialog = null;
	
    public static void main(String[] args) 
    {
    	// Passing null routes the result to ConsoleCore.coreUpdateApplicationSoftwareInformation.
    	@SuppressWarnings("unused")
		ConsoleAuthorizationManager CAM_Instance = new ConsoleAuthorizationManager(null);
    }

    public ConsoleAuthorizationManager(ConsoleManager consoleMgr)
    {
    	consoleManager = consoleMgr;
		// Opened before the network read so progress is visible while the constructor blocks;
		// setVisible on a modeless dialog returns at once.
		startModelessDialog("Buscando actualización", "Operación en progreso...");
    
        URL url      = null;
        String path  = null;
            
    	try
    	{
		    try
		    {
		    	path = ConsoleCore.RemoteUpdateInformation.getLocalPath();
		    	url = this.getClass().getResource(path);
		    }
		    catch(Exception e)
		    {
		    	System.err.println("Failed to open " + path);
		    	url = null;
		    }

		    // This remote address decides what is loaded; a malformed string throws
		    // MalformedURLException, which is handled by the first catch.
		    url = new URL( ConsoleCore.RemoteUpdateInformation.getRemoteURL() );
            if (url != null)
            {
                // Constructing the pane from a URL reads the page, and a failure to read throws
                // IOException into the second catch.
                html = new JEditorPane(url);
                html.setEditable(false);
                html.addHyperlinkListener(createHyperLinkListener());
    		    
                // The content is stored in RemoteUpdateInformation first, so the version and build
                // read back below reflect that class's state after setRemoteContent.
                ConsoleCore.RemoteUpdateInformation.setRemoteContent( html.getText() );
                
    		    this.remoteContent  = ConsoleCore.RemoteUpdateInformation.getRemoteContent();
    		    this.remoteVersion  = ConsoleCore.RemoteUpdateInformation.getRemoteVersion();
    		    this.remoteBuild    = ConsoleCore.RemoteUpdateInformation.getRemoteBuild();
    		    
    		    // Empty content leaves the flag false, but the manager is still notified below.
    		    if(!remoteContent.isEmpty())
    		    	remoteInfoAvailable = true;

				// Closed before the update handler runs, so the progress dialog is gone by then.
				stopModelessDialog();
    		    
                System.out.println("remoteInfoAvailable:"+remoteInfoAvailable);
    		    
    		    if(consoleManager!=null)
    		    	consoleManager.updateApplicationSoftwareInformation(this);
    		    else
    		    	ConsoleCore.coreUpdateApplicationSoftwareInformation(this);
            }
    	}
    	catch(MalformedURLException f)
    	{
			// Every failure path closes the progress dialog first, then records, prints and shows
			// the matching error code.
			stopModelessDialog();
    		this.errorCode = NexoPluginCore.ERROR_REMOTE_CONNECTION_INVALID_URL;
    		System.err.println(NexoPluginCore.getErrorText(errorCode));
    		ConsoleCore.showErrorDialog(errorCode);
    	}
        catch(IOException e)
        {
			stopModelessDialog();
            this.errorCode = NexoPluginCore.ERROR_REMOTE_CONNECTION_ABORTED;
            System.err.println(NexoPluginCore.getErrorText(errorCode));
            System.out.println("remoteInfoAvailable:"+remoteInfoAvailable);
            ConsoleCore.showErrorDialog(errorCode);
        }
    }

    
    /**
     * Retorna un Event Listener para un URI HTML
     * @return
     */
    public HyperlinkListener createHyperLinkListener() 
    {
        // Acts only on ACTIVATED events. Frame links are handed to the HTML document, and any
        // other link loads its target into the same pane. A failed load sets
        // ERROR_REMOTE_CONNECTION_READING and shows the error dialog.
        return new HyperlinkListener() {
   		/* (non-Javadoc)
   		 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
   		 */
   		@Override
   		public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                if (e instanceof HTMLFrameHyperlinkEvent) {
                    ((HTMLDocument)html.getDocument()).processHTMLFrameHyperlinkEvent(
                        (HTMLFrameHyperlinkEvent)e);
                } else {
                    try {
                        html.setPage(e.getURL());
                    } catch (IOException ioe) {
                    	errorCode = NexoPluginCore.ERROR_REMOTE_CONNECTION_READING;
        	            System.err.println(NexoPluginCore.getErrorText(errorCode));
        	            ConsoleCore.showErrorDialog(errorCode);
                    }
                }
            }
        }
        };
    }

    /**
     * Show Modeless Dialog
     */
    public void startModelessDialog(String title, String text)
    {
    	// This owner frame is never shown; stopModelessDialog disposes it through getOwner.
    	JFrame frame = new JFrame("Buscando...");
    	
    	modelessDialog = new JDialog(frame, title);
	    
		URL img   = this.getClass().getResource("/resources/images/process/p01.gif");
	    // The animated image is embedded by URL in the label's HTML, so JLabel renders it above
	    // the text.
	    String imagesrc = "<img src=\""+img+"\" >";
	    String htmlText = "<html>"+imagesrc+"<br>"+text+"</html>";
	    JLabel label = new JLabel(htmlText);
	    label.setHorizontalAlignment(SwingConstants.CENTER);

	    label.setFont(label.getFont().deriveFont(Font.PLAIN, 12));

	    // The Close button hides and disposes only the dialog; the owner frame remains until
	    // stopModelessDialog runs.
	    JButton closeButton = new JButton("Close");
	    closeButton.addActionListener(new ActionListener()
	    {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				modelessDialog.setVisible(false);
				modelessDialog.dispose();
			}
	    });
	    
	    JPanel closePanel = new JPanel();
	    closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.LINE_AXIS));
	    closePanel.add(Box.createHorizontalGlue());
	    closePanel.add(closeButton);
	    // Only the bottom and right edges get a 5-pixel gap, which keeps the button off the dialog
	    // corner.
	    closePanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,5));

	    JPanel contentPane = new JPanel(new BorderLayout());
	    contentPane.add(label, BorderLayout.CENTER);
	
	    contentPane.add(closePanel, BorderLayout.PAGE_END);
	    contentPane.setOpaque(true);

	    modelessDialog.setContentPane(contentPane);

	    // The size comes from ConsoleCore constants rather than pack, so the dialog does not adapt
	    // to the label text.
	    int width  = ConsoleCore.ConsoleModelessDialog_WIDTH;
	    int height = ConsoleCore.ConsoleModelessDialog_HEIGHT;
	    
	    modelessDialog.setSize( new Dimension( width, height ) );

	    modelessDialog.setLocationRelativeTo(frame);
	    modelessDialog.setVisible(true);
    }

    /**
     * Safe to call repeatedly or before any dialog exists. dispose on an already disposed dialog
     * has no effect. The hidden owner frame is disposed too, so that main can end.
     */
    public void stopModelessDialog()
    {
    	if(modelessDialog!=null)
    	{
    		modelessDialog.setVisible(false);
    		modelessDialog.dispose();
    		modelessDialog.getOwner().dispose();
    	}	
    }

}
