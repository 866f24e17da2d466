package core2;

/**
 * Turns the lines of a text file into HTML for the help view (ConsoleModule.loadLoggerPane):
 * the characters HTML reserves are escaped, comment lines (starting with '#') and quoted texts
 * are coloured.
 */
public class ConsoleLoggerPane
{
	public static final String COMMENT_COLOR	= "#3F7F5F";
	public static final String QUOTE_COLOR		= "#2A00FF";

	/**
	 * syntaxHighlight: one text line to HTML
	 */
	public String syntaxHighlight(String line)
	{
		// '&' is replaced first; otherwise the '&' of "&lt;" would itself become "&amp;lt;".
		String html = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

		// The test runs on the raw line, so leading spaces are ignored. A comment line gets no
		// quote colouring.
		if (line.trim().startsWith("#")) {
			return "<font color=\"" + COMMENT_COLOR + "\">" + html + "</font>";
		}

		StringBuilder sb = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < html.length(); i++) {
			char c = html.charAt(i);
			if (c == '"') {
				if (!inQuote) {
					sb.append("<font color=\"" + QUOTE_COLOR + "\">\"");
				} else {
					sb.append("\"</font>");
				}
				inQuote = !inQuote;
			} else {
				sb.append(c);
			}
		}
		// An unclosed quote is closed at the end of the line, so the font tags stay balanced.
		if (inQuote) {
			sb.append("</font>");
		}
		return sb.toString();
	}
}
