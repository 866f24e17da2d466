/*
 * Static helpers that show modal JOptionPane dialogs with no parent window, so each one appears
 * centred on screen. The two confirmations differ only in their question or warning icon. The two
 * message helpers are identical informational dialogs.
 */
package UI;

import javax.swing.JOptionPane;

public class Util {
	
	//confirmaciones
    public static boolean ConfirmQuestionDialog(
            String question, String title ) {
    	
		Object[] options = { "OK", "Cancelar" }; 
		// Cancelar starts out focused. Only choosing OK, option index 0 (which equals YES_OPTION),
		// returns true; Cancelar gives 1 and closing the window gives CLOSED_OPTION, so both count
		// as a refusal.
		int n = JOptionPane.showOptionDialog(null, question, title, 
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]); 
		return(n == JOptionPane.YES_OPTION);
	
	}

    //confirmaciones con advertencias
    public static boolean ConfirmWarningDialog(
            String question, String title ) {
    	
		Object[] options = { "OK", "Cancelar" }; 
		int n = JOptionPane.showOptionDialog(null, question, title, 
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]); 
		return(n == JOptionPane.YES_OPTION);

    }

    //mensajes informativos
    public static void showMessageDialog( 
            String message, String title ) {

		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
		
	}

	
    //mostrar info sobre URLs
	public static void showURLInfoDialog(
			String message, String title ) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

}
