/*
 * Modal dialog that reads a second file's table, lists its symbols and passes the ones the user
 * selects to MainWindow.importSymbols. The constructor builds the components through lazy getters
 * and then shows itself, so it blocks until disposed. Choosing a file fills the shared list model
 * from that file's table; Import hands the selected list values to the owner window and closes,
 * and Cancel only closes.
 */
package gui;

import gui.symbols.SymbolListCellRenderer;
import gui.symbols.SymbolListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import lorvalia.QbFileHandler;
import lorvalia.QbParser;

import res.Settings;
import res.StringVars;

public class ImportSymbol extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jButtonPanel = null;
	private JButton jImportButton = null;
	private JButton jCancelButton = null;
	private JPanel jUpperPanel = null;
	private JPanel jFilePanel = null;
	private JLabel jFileLabel = null;
	private JButton jFileButton = null;
	private JScrollPane jScrollPane = null;
	private JList jSymbolList = null;
	/**
	 * Backs the symbol list; setFields fills it again each time a file is read.
	 */
	private SymbolListModel symbolListModel = null;
	/**
	 * Owner window that receives the selected symbols on Import.
	 */
	private MainWindow window = null;
	
	private static final String ACTION_CHOOSE_FILE = "choose_file";
	private static final String ACTION_IMPORT = "import";
	private static final String ACTION_CANCEL = "cancel";	

	public ImportSymbol(MainWindow owner) {
		super(owner);
		window = owner;
		initialize();
	}

	/**
	 * setVisible comes last because the dialog is modal: the content pane must be in place before
	 * showing, and the call blocks until the dialog is disposed.
	 */
	private void initialize() {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(453, 251);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/icons/import.png")));
		// A null argument centers the dialog on the screen rather than on the owner window.
		this.setLocationRelativeTo(null);
		this.setModal(true);
		this.setTitle(StringVars.IMPORT_SYMBOL_DIALOG_TITLE);
		this.setContentPane(getJContentPane());
		this.setVisible(true);
	}

	/**
	 * Each getter builds its component on first call and returns the same instance afterwards, so
	 * calling them again from event handlers is cheap and keeps one component tree.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel(new BorderLayout());
			jContentPane.add(getJButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJUpperPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getJButtonPanel() {
		if (jButtonPanel == null) {
			jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			jButtonPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
			jButtonPanel.add(getJImportButton(), null);
			jButtonPanel.add(getJCancelButton(), null);
		}
		return jButtonPanel;
	}

	private JButton getJImportButton() {
		if (jImportButton == null) {
			jImportButton = new JButton(StringVars.IMPORT_SYMBOL_DIALOG_IMPORT_BUTTON);
			jImportButton.addActionListener(this);
			jImportButton.setActionCommand(ACTION_IMPORT);
		}
		return jImportButton;
	}

	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton(StringVars.IMPORT_SYMBOL_DIALOG_CANCEL_BUTTON);
			jCancelButton.addActionListener(this);
			jCancelButton.setActionCommand(ACTION_CANCEL);
		}
		return jCancelButton;
	}

	private JPanel getJUpperPanel() {
		if (jUpperPanel == null) {
			jUpperPanel = new JPanel(new BorderLayout(5, 5));
			jUpperPanel.setBorder(new EmptyBorder(5,5,5,5));
			jUpperPanel.add(getJFilePanel(), BorderLayout.NORTH);
			jUpperPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jUpperPanel;
	}

	private JPanel getJFilePanel() {
		if (jFilePanel == null) {
			jFilePanel = new JPanel(new BorderLayout(5, 5));
			jFilePanel.add(getFileLabel(), BorderLayout.CENTER);
			jFilePanel.add(getJFileButton(), BorderLayout.EAST);
		}
		return jFilePanel;
	}

	private JLabel getFileLabel() {
		if (jFileLabel == null) {
			jFileLabel = new JLabel();
			jFileLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return jFileLabel;
	}

	private JButton getJFileButton() {
		if (jFileButton == null) {
			jFileButton = new JButton(StringVars.IMPORT_SYMBOL_DIALOG_CHOOSE_FILE_BUTTON);
			jFileButton.addActionListener(this);
			jFileButton.setActionCommand(ACTION_CHOOSE_FILE);
		}
		return jFileButton;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJSymbolList());
		}
		return jScrollPane;
	}

	private JList getJSymbolList() {
		if (jSymbolList == null) {
			jSymbolList = new JList(getSymbolListModel());
			jSymbolList.setCellRenderer(new SymbolListCellRenderer());
			// Several ranges may be selected so that many symbols can be imported in one step.
			jSymbolList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		return jSymbolList;
	}
	
	/**
	 * Dispatches on the command strings set on the three buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(ACTION_CANCEL)) {
			this.dispose();
		} else if (e.getActionCommand().equals(ACTION_CHOOSE_FILE)) {
			JFileChooser chooser = new JFileChooser();
			File lastPath = Settings.getInstance().getFolder();
			if (lastPath != null) {
				chooser.setSelectedFile(lastPath);
			}
			// Unlike the main window's open and save, the chosen file is not stored back into
			// Settings, so the remembered path stays the same.
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				this.openFile(file);
			}
		} else if (e.getActionCommand().equals(ACTION_IMPORT)) {
			// getSelectedValues gives the selected items in list order; with nothing selected the
			// array is empty, importSymbols adds nothing and the dialog still closes.
			window.importSymbols(this.getJSymbolList().getSelectedValues());
			this.dispose();
		}
	}
	
	/**
	 * The path is shown first; the parser is built over the handler's byte stream and asked for
	 * the table position before the handler builds its table, the same order MainWindow.openFile
	 * uses.
	 */
	private void openFile(File file) {
		getFileLabel().setText(file.toString());
		QbFileHandler fileHandler = new QbFileHandler(file);
		QbParser parser = new QbParser(fileHandler.getByteStream());
		parser.getTablePosition();
		getJSymbolList().removeAll();
		// If the table cannot be built, the model is left as it was, so symbols from an earlier
		// file remain listed.
		if (fileHandler.createTable()) {
			getSymbolListModel().setFields(fileHandler.getFields());
		}
	}
	
	private SymbolListModel getSymbolListModel() {
		if (symbolListModel == null) {
			symbolListModel = new SymbolListModel();
		}
		return symbolListModel;
	}
}
