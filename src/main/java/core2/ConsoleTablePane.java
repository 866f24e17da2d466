/*
 * Shows one row per extension, reading the base, flexible number, status, name and area live from
 * the console manager and ConsoleCore each time a cell is drawn. A TableRowSorter with
 * ExtensionsRowFilter hides rows according to the ui_behaviour flags and the filter text.
 * StatusRenderer turns status codes into the texts and colours that createStatus fills.
 * updateTablePane fills ConsoleCore.infoCore, applies the view flags, and adds or removes the area
 * and control columns.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import core2.ConsoleCore.ui_behaviour;

/**
 * Extensions table: one row per base (100, 101...), columns ConsoleCore.TABLEVIEW_*. Numbers come
 * from the base flexibles, status from the PBX frames, names and areas from ConsoleCore.Elementos.
 */
public class ConsoleTablePane extends ConsoleModule {

	private static final long serialVersionUID = 1L;
	ConsoleManager consoleManager;
	JTable table;
	ExtensionsTableModel tableModel;
	TableRowSorter<ExtensionsTableModel> sorter;
	JScrollPane scrollPane;
	JPanel filterArea;
	JTextField filterField;
	/**
	 * Keeps every column so that a hidden one can be added back, because the column model loses a
	 * column once it is removed.
	 */
	TableColumn[] columns = new TableColumn[ConsoleCore.TABLEVIEW_COLUMN_MAX];
	/**
	 * Indexed by model column, so it needs TABLEVIEW_COLUMN_MAX entries; columnWidths below has
	 * the same length rule.
	 */
	static String[] columnNames = { "Base", "Estado", "Interno", "Nombre", "Area", "Control" };
	static int[] columnWidths = { 40, 80, 50, 120, 40, 50 };
	/**
	 * Status codes of the PBX frames: 0 on hook, 4 programming mode (9#3), any other in use.
	 */
	final static int STATUS_MAX = 16;
	/**
	 * Indexed by status code 0 to STATUS_MAX - 1 and filled by createStatus.
	 */
	String[] statusText = new String[STATUS_MAX];
	Color[] statusColor = new Color[STATUS_MAX];

	public ConsoleTablePane(ConsoleManager consoleMgr) {
		super(consoleMgr, "ConsoleTablePane", "desktop/dt001.gif");
		consoleManager = consoleMgr;
		// Runs while table is still null, so the repaint at the end of createStatus is skipped
		// here.
		createStatus();

		tableModel = new ExtensionsTableModel();
		table = new JTable(tableModel);
		sorter = new TableRowSorter<ExtensionsTableModel>(tableModel);
		sorter.setRowFilter(new ExtensionsRowFilter());
		table.setRowSorter(sorter);
		// Taken straight after the table is built, while the column model still holds every column
		// in model order, so columns[c] belongs to model column c.
		for (int c = 0; c < columns.length; c++) {
			columns[c] = table.getColumnModel().getColumn(c);
			columns[c].setPreferredWidth(columnWidths[c]);
		}
		columns[ConsoleCore.TABLEVIEW_STATUS_COLUMN_INDEX].setCellRenderer(new StatusRenderer());

		filterField = new JTextField();
		filterField.getDocument().addDocumentListener(new DocumentListener() {
			// include reads the filter text itself, so each edit has to make the sorter run the
			// filter again.
			public void insertUpdate(DocumentEvent e) { sorter.allRowsChanged(); }
			public void removeUpdate(DocumentEvent e) { sorter.allRowsChanged(); }
			public void changedUpdate(DocumentEvent e) { sorter.allRowsChanged(); }
		});
		filterArea = new JPanel(new BorderLayout(4, 0));
		filterArea.add(new JLabel(" Filtro:"), BorderLayout.WEST);
		filterArea.add(filterField, BorderLayout.CENTER);

		scrollPane = new JScrollPane(table);
		getDemoPanel().add(filterArea, BorderLayout.NORTH);
		getDemoPanel().add(scrollPane, BorderLayout.CENTER);

		updateTablePane();
	}

	/**
	 * Texts and colours of the status column: coloured cells, or coloured text only
	 * (parameter 19).
	 */
	public void createStatus() {
		// With the flag on, code 0 draws as dark green text; with it off, it draws as black text
		// on a light green cell.
		boolean textOnly = ui_behaviour.showTextColorOnly;
		for (int s = 0; s < STATUS_MAX; s++) {
			switch (s) {
				case 0:
					statusText[s] = "Libre";
					statusColor[s] = textOnly ? new Color(0, 128, 0) : new Color(200, 255, 200);
					break;
				case 4:
					statusText[s] = "Programación";
					statusColor[s] = textOnly ? Color.BLUE : new Color(255, 255, 170);
					break;
				default:
					statusText[s] = "Ocupado";
					statusColor[s] = textOnly ? Color.RED : new Color(255, 190, 190);
					break;
			}
		}
		if (table != null)
			table.repaint();
	}

	/**
	 * Refreshes the extensions (ConsoleCore.infoCore) and applies the view parameters: filter
	 * area, row height, column names, grid lines, area and control columns, rows shown.
	 */
	public void updateTablePane() {
		// Creates any missing infoCore entry; all three row indexes are set to i, the model row.
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX; i++) {
			if (ConsoleCore.infoCore[i] == null)
				ConsoleCore.infoCore[i] = consoleManager.consoleCore.new elements();
			ConsoleCore.infoCore[i].labelText = getName(i);
			ConsoleCore.infoCore[i].areaText = getArea(i);
			ConsoleCore.infoCore[i].realRowIndex = i;
			ConsoleCore.infoCore[i].tableRowIndex = i;
			ConsoleCore.infoCore[i].rootRowIndex = i;
		}

		filterArea.setVisible(ui_behaviour.showFilterArea);
		// Row height is 14 px with the minimum row height parameter and 20 px without it.
		table.setRowHeight(ui_behaviour.showMinRowHeight ? 14 : 20);
		// A null header view removes the column names from the scroll pane.
		scrollPane.setColumnHeaderView(ui_behaviour.showColumnNames ? table.getTableHeader() : null);
		table.setShowVerticalLines(ui_behaviour.showVerticalLines);
		table.setShowHorizontalLines(ui_behaviour.showHorizontalLines);

		TableColumnModel cm = table.getColumnModel();
		for (int c = 0; c < columns.length; c++) {
			// A column is hidden only when it is the area column with showAreaColumn off, or the
			// control column with showControlColumn off.
			boolean show = (c != ConsoleCore.TABLEVIEW_AREA_COLUMN_INDEX || ui_behaviour.showAreaColumn)
					&& (c != ConsoleCore.TABLEVIEW_CONTROL_COLUMN_INDEX || ui_behaviour.showControlColumn);
			boolean shown = false;
			// Looks for columns[c] in the model by identity, because a removed column is no longer
			// in the model.
			for (int k = 0; k < cm.getColumnCount(); k++)
				if (cm.getColumn(k) == columns[c])
					shown = true;
			// addColumn appends, so a column that is shown again appears after the columns that
			// stayed visible.
			if (show && !shown)
				cm.addColumn(columns[c]);
			if (!show && shown)
				cm.removeColumn(columns[c]);
		}

		// Makes the sorter filter again and the renderers redraw with the new parameters.
		tableModel.fireTableDataChanged();
		getDemoPanel().revalidate();
		getDemoPanel().repaint();
	}

	/**
	 * Returns an empty name when there is no element, and the row filter treats that row as
	 * unnamed.
	 */
	String getName(int row) {
		if (ConsoleCore.Elementos[row] == null)
			return "";
		return ConsoleCore.Elementos[row].labelText;
	}

	String getArea(int row) {
		if (ConsoleCore.Elementos[row] == null)
			return "";
		return ConsoleCore.Elementos[row].areaText;
	}

	class ExtensionsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return ConsoleCore.INTERNOS_MAX;
		}

		public int getColumnCount() {
			return ConsoleCore.TABLEVIEW_COLUMN_MAX;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class<?> getColumnClass(int column) {
			if (column == ConsoleCore.TABLEVIEW_NAME_COLUMN_INDEX || column == ConsoleCore.TABLEVIEW_AREA_COLUMN_INDEX)
				return String.class;
			return Integer.class;
		}

		public Object getValueAt(int row, int column) {
			// Read for every column, although only the number column uses it.
			int flexible = consoleManager.nro_internos[row].getFlexible();
			switch (column) {
				case ConsoleCore.TABLEVIEW_ELEMENT_COLUMN_INDEX:
					return consoleManager.nro_internos[row].getBase();
				case ConsoleCore.TABLEVIEW_STATUS_COLUMN_INDEX:
				// The status and control columns both return the raw status code; only the status
				// column has StatusRenderer.
				case ConsoleCore.TABLEVIEW_CONTROL_COLUMN_INDEX:
					return consoleManager.consoleCore.estado_int[row];
				case ConsoleCore.TABLEVIEW_NUMBER_COLUMN_INDEX:
					// Returning null leaves the number cell blank when the flexible is disabled.
					return (flexible == ConsoleCore.FLEXIBLE_DISABLED) ? null : Integer.valueOf(flexible);
				case ConsoleCore.TABLEVIEW_NAME_COLUMN_INDEX:
					return getName(row);
				case ConsoleCore.TABLEVIEW_AREA_COLUMN_INDEX:
					return getArea(row);
				default:
					return null;
			}
		}
	}

	/**
	 * Rows shown: extensions without a flexible number only with parameter 11, extensions without
	 * a name only with parameter 12, and, with the filter area, those whose name or number match
	 * the filter (at the start with parameter 20, case sensitive with parameter 21).
	 */
	class ExtensionsRowFilter extends RowFilter<ExtensionsTableModel, Integer> {
		public boolean include(Entry<? extends ExtensionsTableModel, ? extends Integer> entry) {
			// The identifier is the model row index, so it indexes nro_internos directly.
			int row = entry.getIdentifier().intValue();
			int flexible = consoleManager.nro_internos[row].getFlexible();
			if (flexible == ConsoleCore.FLEXIBLE_DISABLED && !ui_behaviour.showAllRegisters)
				return false;
			if (getName(row).isEmpty() && !ui_behaviour.showUnnamedRegisters)
				return false;
			String text = filterField.getText();
			// Once the filter area is hidden, any text still in the field is ignored.
			if (!ui_behaviour.showFilterArea || text.isEmpty())
				return true;
			// The number is matched as decimal text: filter "10" matches 105 in prefix mode and
			// matches 105 and 210 in contains mode.
			return matchesFilter(text, getName(row)) || matchesFilter(text, String.valueOf(flexible));
		}
	}

	boolean matchesFilter(String text, String value) {
		// Without case sensitivity, both strings are lowercased so that "ana" matches "Ana".
		if (!ui_behaviour.caseSensitivePrefixFilter) {
			text = text.toLowerCase();
			value = value.toLowerCase();
		}
		return ui_behaviour.caretPrefixFilter ? value.startsWith(text) : value.contains(text);
	}

	class StatusRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			int status = ((Integer) value).intValue();
			// A code outside 0 to STATUS_MAX - 1, such as -1 or 16, is drawn as index 1, which is
			// "Ocupado".
			int s = (status >= 0 && status < STATUS_MAX) ? status : 1;
			super.getTableCellRendererComponent(t, statusText[s], isSelected, hasFocus, row, column);
			// In text-only mode the cell keeps the selection background so selected rows stay
			// visible.
			if (ui_behaviour.showTextColorOnly) {
				setForeground(statusColor[s]);
				setBackground(isSelected ? t.getSelectionBackground() : t.getBackground());
			} else {
				setForeground(Color.BLACK);
				setBackground(statusColor[s]);
			}
			return this;
		}
	}
}
