package core2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Process viewer (parameter 36, "Mostrar ventana de procesos"): a window that shows what the
 * console writes on System.out and System.err, which still go to their streams as well.
 */
public class ConsoleProcessTracer extends JFrame
{
	static final long serialVersionUID = 1L;

	private JTextArea textArea;

	public ConsoleProcessTracer(boolean visible)
	{
		super("Procesos - " + ConsoleCore.AppInfo.appName);

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);

		setPreferredSize(new Dimension(ConsoleCore.ConsoleTracePane_WIDTH, ConsoleCore.ConsoleTracePane_HEIGHT));
		// closing only hides the window; the trace goes on
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		pack();

		// Each construction wraps the current System.out and System.err again, so a second tracer
		// would chain onto the first. Autoflush makes every println reach both the console and the
		// window at once.
		System.setOut(new PrintStream(new TracerStream(System.out), true));
		System.setErr(new PrintStream(new TracerStream(System.err), true));
		System.out.println("#ConsoleProcessTracer:started");

		setVisible(visible);
	}

	/**
	 * Writes to the original stream and appends the same text to the window.
	 */
	private class TracerStream extends OutputStream
	{
		private PrintStream original;

		public TracerStream(PrintStream original)
		{
			this.original = original;
		}

		@Override
		public void write(int b)
		{
			// A single byte goes through the array write, so both destinations get it the same
			// way.
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len)
		{
			original.write(b, off, len);
			// The bytes are copied into a String now because the caller may reuse b before the
			// queued task runs.
			final String text = new String(b, off, len);
			// Swing components may only be changed on the event thread, and write can be called
			// from any thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					textArea.append(text);
					// Moving the caret to the end keeps the newest text in view.
					textArea.setCaretPosition(textArea.getDocument().getLength());
				}
			});
		}

		@Override
		public void flush()
		{
			original.flush();
		}
	}
}
