/*
 * Main editor frame: a text pane on the left holds the parsed file, and two symbol lists on the
 * right show the open file's fields and symbols imported from other files. Menu items and caret
 * events go to one ThActionListener made in the constructor, which calls back openFile and
 * saveFile, and through ImportSymbol reaches importSymbols. The fields map is state shared by
 * these paths: openFile replaces it with the file's table, importSymbols adds to it and saveFile
 * passes it to the writer. Clicking a symbol in either list finds its name in the editor text and
 * marks it.
 */
package gui;

import core.ThActionListener;

import gui.symbols.Symbol;
import gui.symbols.SymbolListCellRenderer;
import gui.symbols.SymbolListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;

import lorvalia.QbFileHandler;
import lorvalia.QbParser;
import lorvalia.QbWriter;

import res.StringVars;

public class MainWindow extends JFrame implements MouseListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JScrollPane jQbEditorScrollPane = null;
	private JMenuBar jThMenuBar = null;
	private JMenu jFileMenu = null;
	private JMenu jHelpMenu = null;
	private JMenuItem jFileMenuOpenItem = null;
	private JMenuItem jHelpMenuAboutItem = null;
	/**
	 * Made before initialize runs, because the menu item and editor getters register it while the
	 * window is built.
	 */
	private ThActionListener listener;
	private JEditorPane jQbEditorPane = null;
	private JMenuItem jFileMenuSaveItem = null;
	/**
	 * Names keyed by the Integer from Symbol.getField; null until the first getFields or openFile
	 * call.
	 */
	private Map<Integer, String> fields = null;
	private JMenuItem jFileMenuImportSymbolItem = null;
	private JSplitPane mainSplitPane = null;
	private JSplitPane rightSplitPane = null;
	private JPanel mainSymbolPanel = null;
	private JPanel importedSymbolPanel = null;
	private JList mainSymbolList = null;
	private JList importedSymbolList = null;
	private SymbolListModel mainSymbolListModel = new SymbolListModel();
	private SymbolListModel importedSymbolListModel = new SymbolListModel();
	/**
	 * Tag returned by addHighlight for the one current symbol mark, kept so the next click can
	 * remove it before adding a new one.
	 */
	private Object symbolHighlight = null;
	private JMenuItem jFileMenuExitItem = null;

	/**
	 * The listener must exist before initialize, which builds the menus and editor that register
	 * it.
	 */
	public MainWindow() {
		listener = new ThActionListener(this);
		initialize();
	}

	private void initialize() {
		this.setTitle(StringVars.WINDOW_NAME);
		this.setSize(800, 600);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/icons/thqbedit.png")));
		this.setLocationRelativeTo(null);
		this.setJMenuBar(getJThMenuBar());
		// Building the content pane creates the editor, both lists and the split panes through
		// their getters.
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getMainSplitPane(), BorderLayout.CENTER);
			jContentPane.setBorder(new EmptyBorder(5,5,5,5));
		}
		return jContentPane;
	}

	private JScrollPane getJQbEditorScrollPane() {
		if (jQbEditorScrollPane == null) {
			jQbEditorScrollPane = new JScrollPane();
			jQbEditorScrollPane.setViewportView(getJQbEditorPane());
		}
		return jQbEditorScrollPane;
	}

	private JMenuBar getJThMenuBar() {
		if (jThMenuBar == null) {
			jThMenuBar = new JMenuBar();
			jThMenuBar.add(getJFileMenu());
			jThMenuBar.add(getJHelpMenu());
		}
		return jThMenuBar;
	}

	private JMenu getJFileMenu() {
		if (jFileMenu == null) {
			jFileMenu = new JMenu(StringVars.MENU_FILE);
			jFileMenu.add(getJFileMenuOpenItem());
			jFileMenu.add(getJFileMenuSaveItem());
			jFileMenu.add(getJFileMenuImportSymbolItem());
			jFileMenu.add(getJFileMenuExitItem());
			jFileMenu.setMnemonic('F');
		}
		return jFileMenu;
	}

	private JMenu getJHelpMenu() {
		if(jHelpMenu == null) {
			jHelpMenu = new JMenu(StringVars.MENU_HELP);
			jHelpMenu.add(getJHelpMenuAboutItem());
			jHelpMenu.setMnemonic('H');
		}
		return jHelpMenu;
	}

	private JMenuItem getJFileMenuOpenItem() {
		if (jFileMenuOpenItem == null) {
			jFileMenuOpenItem = new JMenuItem(StringVars.MENU_FILE_OPEN);
			jFileMenuOpenItem.addActionListener(listener);
			jFileMenuOpenItem.setActionCommand(ThActionListener.FILE_MENU_OPEN_ACTION);
			jFileMenuOpenItem.setMnemonic('O');
			// Each item sends its action command to the shared listener; the accelerator, here
			// Ctrl+O, fires it without opening the menu.
			jFileMenuOpenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
			jFileMenuOpenItem.setIcon(new ImageIcon(getClass().getResource("/icons/open.png")));
		}
		return jFileMenuOpenItem;
	}

	private JMenuItem getJHelpMenuAboutItem() {
		if (jHelpMenuAboutItem == null) {
			jHelpMenuAboutItem = new JMenuItem(StringVars.MENU_HELP_ABOUT);
			jHelpMenuAboutItem.addActionListener(listener);
			jHelpMenuAboutItem.setActionCommand(ThActionListener.HELP_MENU_ABOUT_ACTION);
			jHelpMenuAboutItem.setMnemonic('A');
			jHelpMenuAboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
		}
		return jHelpMenuAboutItem;
	}
	
	private JMenuItem getJFileMenuSaveItem() {
		if (jFileMenuSaveItem == null) {
			jFileMenuSaveItem = new JMenuItem(StringVars.MENU_FILE_SAVE);
			jFileMenuSaveItem.addActionListener(listener);
			jFileMenuSaveItem.setActionCommand(ThActionListener.FILE_MENU_SAVE_ACTION);
			jFileMenuSaveItem.setMnemonic('S');
			jFileMenuSaveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
			jFileMenuSaveItem.setIcon(new ImageIcon(getClass().getResource("/icons/save.png")));
		}
		return jFileMenuSaveItem;
	}
	
	/**
	 * Creates an empty map on demand, so saving or importing before any file is opened still has a
	 * map to use.
	 */
	private Map<Integer, String> getFields() {
		if (fields == null) {
			fields = new HashMap<Integer, String>();
		}
		return fields;
	}
	
	/**
	 * Reads the file's table, lists its fields, clears earlier imports and places the parsed text
	 * in the editor.
	 */
	public void openFile(File fileToOpen) {
		QbFileHandler reader = new QbFileHandler(fileToOpen);
		QbParser parser = new QbParser(reader.getByteStream());
		parser.getTablePosition();
		reader.createTable();
		// The parser receives the table the reader built before parse is called below.
		parser.setFields(reader.getFields());
		// The window keeps the reader's map as its own, so symbols imported later are added to
		// this file's table.
		fields = reader.getFields();
		mainSymbolListModel.setFields(getFields());
		// Imported symbols belonged to the previous file's map, so their list is emptied.
		importedSymbolListModel.clear();
		// The old tag points into text that is about to be replaced, so it is dropped rather than
		// removed later.
		symbolHighlight = null;
		// Disabling the selection highlighter keeps setText and the caret move from running its
		// search over the whole new text.
		listener.setHighlighterEnabled(false);
		getJQbEditorPane().setText(parser.parse());
		getJQbEditorPane().setCaretPosition(0);
		listener.setHighlighterEnabled(true);
		this.setTitle(StringVars.WINDOW_NAME + " - " + fileToOpen.toString());
	}
	
	/**
	 * Writes the editor's full text together with the fields map through a SaveProgress dialog.
	 */
	public void saveFile(File fileToSaveTo) {
		try {
			Document doc = getJQbEditorPane().getDocument();
			QbWriter writer = new QbWriter(doc.getText(0, doc.getLength()), fileToSaveTo, this.getFields());
			SaveProgress dialog = new SaveProgress(this, writer);
			dialog.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title is updated after the catch, so it shows the new path even when building the
		// writer failed.
		this.setTitle(StringVars.WINDOW_NAME + " - " + fileToSaveTo.toString());
	}
	
	private JEditorPane getJQbEditorPane() {
		if (jQbEditorPane == null) {
			jQbEditorPane = new JEditorPane();
			// A monospaced font keeps the parsed text aligned in columns.
			jQbEditorPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			// Caret moves reach ThActionListener.caretUpdate, which marks every occurrence of the
			// selection.
			jQbEditorPane.addCaretListener(listener);
		}
		return jQbEditorPane;
	}
	
	private JMenuItem getJFileMenuImportSymbolItem() {
		if (jFileMenuImportSymbolItem == null) {
			jFileMenuImportSymbolItem = new JMenuItem(StringVars.MENU_FILE_IMPORT_SYMBOLS);
			jFileMenuImportSymbolItem.addActionListener(listener);
			jFileMenuImportSymbolItem.setActionCommand(ThActionListener.FILE_MENU_IMPORT_SYMBOL_ACTION);
			jFileMenuImportSymbolItem.setMnemonic('I');
			jFileMenuImportSymbolItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK));
			jFileMenuImportSymbolItem.setIcon(new ImageIcon(getClass().getResource("/icons/import.png")));
		}
		return jFileMenuImportSymbolItem;
	}
	
	private JMenuItem getJFileMenuExitItem() {
		if (jFileMenuExitItem == null) {
			jFileMenuExitItem = new JMenuItem(StringVars.MENU_FILE_EXIT);
			jFileMenuExitItem.addActionListener(listener);
			jFileMenuExitItem.setActionCommand(ThActionListener.FILE_MENU_EXIT_ACTION);
			jFileMenuExitItem.setMnemonic('E');
			jFileMenuExitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK));
			jFileMenuExitItem.setIcon(new ImageIcon(getClass().getResource("/icons/exit.png")));
		}
		return jFileMenuExitItem;
	}
	
	private JPanel getMainSymbolPanel() {
		if (mainSymbolPanel == null) {
			mainSymbolPanel = new JPanel(new BorderLayout());
			JLabel title = new JLabel(StringVars.LOCAL_SYMBOLS_TITLE);
			title.setOpaque(true);
			title.setBackground(new Color(190, 220, 255));
			title.setBorder(new MatteBorder(1, 1, 0, 1, Color.GRAY));
			mainSymbolPanel.add(title, BorderLayout.NORTH);
			mainSymbolPanel.add(new JScrollPane(getMainSymbolList()), BorderLayout.CENTER);
		}
		return mainSymbolPanel;
	}
	
	private JList getMainSymbolList() {
		if (mainSymbolList == null) {
			mainSymbolList = new JList(mainSymbolListModel);
			mainSymbolList.setCellRenderer(new SymbolListCellRenderer());
			mainSymbolList.addMouseListener(this);
			mainSymbolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return mainSymbolList;
	}
	
	private JPanel getImportedSymbolPanel() {
		if (importedSymbolPanel == null) {
			importedSymbolPanel = new JPanel(new BorderLayout());
			JLabel title = new JLabel(StringVars.IMPORTED_SYMBOLS_TITLE);
			title.setOpaque(true);
			title.setBackground(new Color(190, 220, 255));
			title.setBorder(new MatteBorder(1, 1, 0, 1, Color.GRAY));
			importedSymbolPanel.add(title, BorderLayout.NORTH);
			importedSymbolPanel.add(new JScrollPane(getImportedSymbolList()), BorderLayout.CENTER);
		}
		return importedSymbolPanel;
	}
	
	private JList getImportedSymbolList() {
		if (importedSymbolList == null) {
			importedSymbolList = new JList(importedSymbolListModel);
			importedSymbolList.setCellRenderer(new SymbolListCellRenderer());
			importedSymbolList.addMouseListener(this);
			importedSymbolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return importedSymbolList;
	}
	
	private JSplitPane getRightSplitPane() {
		if (rightSplitPane == null) {
			rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getMainSymbolPanel(), getImportedSymbolPanel());
			// Divider positions are in pixels: the file's symbols get the top 400, and the editor
			// gets 500 of the 800 pixel wide window.
			rightSplitPane.setDividerLocation(400);
			// The divider ignores every setBorder call, so it draws no border; with the pane's own
			// border removed, the split looks flat.
			rightSplitPane.setUI(new BasicSplitPaneUI() {
				@Override
				public BasicSplitPaneDivider createDefaultDivider() {
					return new BasicSplitPaneDivider(this) {
						@Override  
						public void setBorder(Border b) {          
						}  
					};  
				}  
			});
			rightSplitPane.setBorder(null);
		}
		return rightSplitPane;
	}
	
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getJQbEditorScrollPane(), getRightSplitPane());
			mainSplitPane.setDividerLocation(500);
			mainSplitPane.setUI(new BasicSplitPaneUI() {
				@Override
				public BasicSplitPaneDivider createDefaultDivider() {
					return new BasicSplitPaneDivider(this) {
						@Override  
						public void setBorder(Border b) {          
						}  
					};  
				}  
			});
			mainSplitPane.setBorder(null);
		}
		return mainSplitPane;
	}
	
	/**
	 * Entries that are not Symbol are skipped, as is any symbol whose name is already a value in
	 * the map, so a name is imported only once; a new name under a key already present replaces
	 * the old name there.
	 */
	public void importSymbols(Object[] symbolArray) {
		for (Object o : symbolArray) {
			if (o instanceof Symbol) {
				Symbol s = (Symbol)o;
				if (!getFields().containsValue(s.getName())) {
					getFields().put(s.getField(), s.getName());
					importedSymbolListModel.addField(s);
				}
			}
		}
	}
	
	/**
	 * Orange painter of its own type, so ThActionListener's cleanup, which removes only its own
	 * painter type, leaves this mark in place.
	 */
	private class SymbolHighlight extends DefaultHighlighter.DefaultHighlightPainter {
		public SymbolHighlight() {
			super(Color.ORANGE);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// Both lists share this handler; clicks from any other source are ignored.
			if (e.getSource() == getMainSymbolList() || e.getSource() == getImportedSymbolList()) {
				JList list = (JList)e.getSource();
				String s = ((Symbol)list.getSelectedValue()).getName();
				Document doc = getJQbEditorPane().getDocument();
				// Searching from one past the caret makes repeated clicks step through
				// occurrences: with the name at 3 and 10 and the caret at 3, the search finds 10;
				// from 10 it finds none and wraps to 3.
				int index = doc.getText(0, doc.getLength()).indexOf(s, getJQbEditorPane().getCaretPosition() + 1);
				if (index == -1) {
					index = doc.getText(0, doc.getLength()).indexOf(s);
				}
				if (index != -1) {
					// Moving the caret also fires caretUpdate, which clears the selection marks
					// before the symbol mark is drawn.
					getJQbEditorPane().setCaretPosition(index);
					// Only one symbol mark exists at a time; the previous one is removed by its
					// tag.
					if (symbolHighlight != null) {
						getJQbEditorPane().getHighlighter().removeHighlight(symbolHighlight);
					}
					symbolHighlight = getJQbEditorPane().getHighlighter().addHighlight(index, index+s.length(), new SymbolHighlight());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Required by MouseListener; only clicks are handled.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}
}
