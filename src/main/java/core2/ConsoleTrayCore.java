package core2;

/**
 * Texts of the tray's Swing popup (ConsoleTrayIcon.makeSwingPopup).
 */
public class ConsoleTrayCore
{
	private static final String[] items = {
		"Dispositivos",				// 0: restaurar la ventana
		"Llamadas",					// 1: llamadas perdidas o historial
		"Menú de prueba",			// 2: submenú
		"Prueba",					// 3: ítem de prueba
		"Habilitar prueba",			// 4
		"Negrita",					// 5
		"Marcar prueba",			// 6
		"Salir",					// 7
		"Mensaje emergente",		// 8: globo
		"Destellar ventana"			// 9
	};

	/**
	 * get: text of item idx (0..9)
	 */
	public static String get(int idx)
	{
		// An index outside 0 to 9 throws ArrayIndexOutOfBoundsException, and makeSwingPopup relies
		// on this array order.
		return items[idx];
	}
}
