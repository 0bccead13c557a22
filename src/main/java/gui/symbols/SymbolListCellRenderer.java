/*
 * Lists Symbols by their names alone.
 */
package gui.symbols;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a Symbol in a list by its name.
 */
public class SymbolListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The name goes to the default renderer in place of the value; any value that is not a
		// Symbol fails this cast.
		return super.getListCellRendererComponent(list, ((Symbol) value).getName(), index, isSelected, cellHasFocus);
	}
}
