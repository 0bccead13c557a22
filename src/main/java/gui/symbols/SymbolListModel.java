package gui.symbols;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * The symbols that a list shows, one Symbol per entry of a field map.
 */
public class SymbolListModel extends AbstractListModel<Symbol> {

	private static final long serialVersionUID = 1L;
	private List<Symbol> symbols = new ArrayList<Symbol>();

	@Override
	public int getSize() {
		return symbols.size();
	}

	@Override
	public Symbol getElementAt(int index) {
		return symbols.get(index);
	}

	/**
	 * Replaces all entries with the map's, in name order.
	 */
	public void setFields(Map<Integer, String> fields) {
		clear();
		for (Map.Entry<Integer, String> entry : fields.entrySet()) {
			symbols.add(new Symbol(entry.getKey(), entry.getValue()));
		}
		symbols.sort(Comparator.comparing(Symbol::getName));
		if (!symbols.isEmpty()) {
			fireIntervalAdded(this, 0, symbols.size() - 1);
		}
	}

	public void addField(Symbol symbol) {
		symbols.add(symbol);
		fireIntervalAdded(this, symbols.size() - 1, symbols.size() - 1);
	}

	public void clear() {
		int size = symbols.size();
		symbols.clear();
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}
}
