package gui.symbols;

/**
 * One entry of a file's field map: the field number (the map's key) and the symbol's name.
 */
public class Symbol {

	private int field;
	private String name;

	public Symbol(int field, String name) {
		this.field = field;
		this.name = name;
	}

	public int getField() {
		return field;
	}

	public String getName() {
		return name;
	}
}
