/*
 * Routes the main window's menu commands to file choosers, the symbol import dialog, exit or the
 * about screen, and marks every occurrence of the editor's selected text. actionPerformed matches
 * the event's action command against the public constants that MainWindow assigns to its menu
 * items. Open and save both start the chooser at the remembered path from Settings, store the
 * chosen file back, then hand it to the window. caretUpdate runs on each caret move in the editor
 * pane, but only while highlighterEnabled is true, which MainWindow.openFile switches off while it
 * replaces the text.
 */
package core;

import gui.ImportSymbol;
import gui.MainWindow;
import gui.SplashScreen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import res.Settings;

public class ThActionListener implements ActionListener, CaretListener {
	/**
	 * Action command strings; MainWindow sets these on its menu items, so each value must match on
	 * both sides or the command falls through every branch and does nothing.
	 */
	public static final String FILE_MENU_OPEN_ACTION = "menu_open";
	public static final String FILE_MENU_SAVE_ACTION = "menu_save";
	public static final String FILE_MENU_IMPORT_SYMBOL_ACTION = "menu_import_symbol";
	public static final String FILE_MENU_EXIT_ACTION = "menu_exit";
	public static final String HELP_MENU_ABOUT_ACTION = "menu_about";

	private MainWindow window;
	/**
	 * MainWindow.openFile sets this false around setText and setCaretPosition, so loading a file
	 * runs no highlight pass.
	 */
	private boolean highlighterEnabled = true;

	public ThActionListener(MainWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(FILE_MENU_OPEN_ACTION)) {
			JFileChooser chooser = new JFileChooser();
			// Preselecting the last stored file makes the chooser open in that file's folder.
			File lastPath = Settings.getInstance().getFolder();
			if (lastPath != null) {
				chooser.setSelectedFile(lastPath);
			}
			
			int returnVal = chooser.showOpenDialog(window);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				// The path is stored before the window opens the file, so it is kept even if
				// opening throws.
				Settings.getInstance().saveFolder(file);
				window.openFile(file);
			}
		} else if (e.getActionCommand().equals(FILE_MENU_SAVE_ACTION)) {
			JFileChooser chooser = new JFileChooser();
			File lastPath = Settings.getInstance().getFolder();
			if (lastPath != null) {
				chooser.setSelectedFile(lastPath);
			}
			
			int returnVal = chooser.showSaveDialog(window);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				Settings.getInstance().saveFolder(file);
				window.saveFile(file);
			}
		} else if (e.getActionCommand().equals(FILE_MENU_IMPORT_SYMBOL_ACTION)) {
			// The dialog is modal and shows itself from its constructor, so this call returns only
			// after it is closed.
			new ImportSymbol(window);
		} else if (e.getActionCommand().equals(FILE_MENU_EXIT_ACTION)) {
			System.exit(0);
		} else if (e.getActionCommand().equals(HELP_MENU_ABOUT_ACTION)) {
			SplashScreen screen = new SplashScreen(false);
			screen.setVisible(true);
		}
	}
	
	public void setHighlighterEnabled(boolean highlighterEnabled) {
		this.highlighterEnabled = highlighterEnabled;
	}
	
	/**
	 * A painter type of its own tags the highlights this listener adds, so the cleanup below
	 * removes only these and leaves marks made with other painters, such as the window's symbol
	 * mark.
	 */
	private class SelectionFoundPainter extends DefaultHighlighter.DefaultHighlightPainter {
		public SelectionFoundPainter() {
			super(new Color(250, 240, 205));
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		if (e.getSource() instanceof JEditorPane && highlighterEnabled) {
			try {
				JEditorPane pane = (JEditorPane) e.getSource();
				Document doc = pane.getDocument();
				Highlighter.HighlightPainter paint = new SelectionFoundPainter();
				Highlighter highlighter = pane.getHighlighter();
				Highlighter.Highlight[] highlights = highlighter.getHighlights();
				// Old matches are cleared before the selection is checked, so an empty selection
				// removes all earlier marks.
				for (int i=0; i<highlights.length; i++) {
					if (highlights[i].getPainter() instanceof SelectionFoundPainter) {
						highlighter.removeHighlight(highlights[i]);
					}
				}
				String needle = pane.getSelectedText();
				String haystack = doc.getText(0, doc.getLength());
				
				// A selection of only whitespace marks nothing.
				if (needle == null || needle.trim().equals("")) {
					return;
				}

				int pos = 0;
				// Matches do not overlap because the search resumes after each match: "ab" in
				// "abab ab" marks 0, 2 and 5, while "aa" in "aaa" marks only 0 to 2.
				while ((pos = haystack.indexOf(needle, pos)) >= 0) {
					highlighter.addHighlight(pos, pos + needle.length(), paint);
					pos += needle.length();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
