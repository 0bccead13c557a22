/*
 * Drives the editor from its real start and through its menus, then checks what each job leaves on
 * screen and on disk. Every test starts the program with Main.main and waits for the main window,
 * and closeAll disposes every window afterwards. Component access runs on the Swing event thread
 * through onEdt or waitFor. click posts its click for later, so modal dialogs can open without
 * blocking the test. Sample files are built as raw QB bytes in a temporary folder.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.Main;

import gui.symbols.Symbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import lorvalia.QbBytes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the editor, from the program's own start. Needs a display (Xvfb).
 */
public class EditorJobsTest {

	private static final int MAIN = 0x11223344, SPEED = 0xFEDCBA98, OTHER = 0x0BADF00D;
	/**
	 * The text the parser gives for code(5) when MAIN is named main and SPEED is named speed; the
	 * first and last 0x01 bytes become its first and last newline.
	 */
	private static final String TEXT = "\nFUNCTION main\nspeed = 5\nspeed = speed + 1\nEND FUNCTION\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainWindow window;

	@Before
	public void start() throws Exception {
		Main.main(new String[0]);
		window = waitFor(() -> showing(MainWindow.class));
	}

	@After
	public void closeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	/**
	 * Bytes for a line break, FUNCTION main, speed = value, speed = speed + 1, END FUNCTION and a
	 * line break. In them, 0x17 marks an INTEGER, 0x07 EQUALS and 0x0B PLUS.
	 */
	private static QbBytes code(int value) {
		return new QbBytes().token(0x01, 0x23).name(MAIN).token(0x01).name(SPEED).token(0x07, 0x17).number(value)
				.token(0x01).name(SPEED).token(0x07).name(SPEED).token(0x0B, 0x17).number(1).token(0x01, 0x24, 0x01);
	}

	private File sample() throws Exception {
		// The table names both checksums, and the 0 after it ends the table.
		return code(5).symbol(MAIN, "main").symbol(SPEED, "speed").token(0).save(folder.newFile("sample.qb"));
	}

	@Test
	public void startShowsSplashThenMainWindowWithEditorAndSymbolLists() throws Exception {
		// Checked right after start, within the splash's two seconds.
		assertTrue(onEdt(() -> showing(SplashScreen.class) != null));
		assertEquals("File", window.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", window.getJMenuBar().getMenu(1).getText());
		assertEquals(1, find(window, JEditorPane.class).size());
		assertEquals(2, find(window, JList.class).size());
		waitFor(() -> showing(SplashScreen.class) == null);
	}

	@Test
	public void openFileShowsTextAndSymbolsAndRemembersTheFolder() throws Exception {
		File file = sample();
		click(window, "Open File...");
		choose(file);
		// The title names the file once it is open; the text is checked only after that.
		waitFor(() -> window.getTitle().equals("THQBEditor - " + file));
		assertEquals(TEXT, onEdt(() -> editor().getText()));
		assertEquals(Arrays.asList("main", "speed"), names(0));

		click(window, "Open File...");
		// The chooser must reopen in the folder of the file just opened. It is cancelled so the
		// modal dialog does not stay open.
		JFileChooser chooser = waitFor(EditorJobsTest::chooser);
		assertEquals(file.getParentFile(), chooser.getCurrentDirectory());
		onEdt(() -> {
			chooser.cancelSelection();
			return null;
		});
		assertTrue(new String(Files.readAllBytes(new File("THQBEditor.properties").toPath())).contains("last.folder"));
	}

	@Test
	public void saveFileWritesTheEditedTextAsQb() throws Exception {
		File saved = new File(folder.getRoot(), "saved.qb");
		onEdt(() -> {
			// Called directly on the event thread, which skips the file chooser.
			window.openFile(sample());
			editor().setText(TEXT.replace("= 5", "= 7"));
			return null;
		});
		click(window, "Save File...");
		choose(saved);
		// Waits for both the new title and the closing of the progress dialog.
		waitFor(() -> window.getTitle().equals("THQBEditor - " + saved) && showing(SaveProgress.class) == null);
		byte[] code = code(7).toArray();
		// Only the code part is compared; the symbol table after it is not checked.
		assertArrayEquals(code, Arrays.copyOf(Files.readAllBytes(saved.toPath()), code.length));
	}

	@Test
	public void importSymbolsAddsTheChosenNewNames() throws Exception {
		// Code of just a line break, with a table naming SPEED, which the sample already has, and
		// OTHER.
		File other = new QbBytes().token(0x01).symbol(SPEED, "speed").symbol(OTHER, "other").token(0).save(folder.newFile("other.qb"));
		onEdt(() -> {
			window.openFile(sample());
			return null;
		});
		click(window, "Import Symbols...");
		ImportSymbol dialog = waitFor(() -> showing(ImportSymbol.class));
		click(dialog, "Choose File...");
		choose(other);
		JList<?> list = find(dialog, JList.class).get(0);
		waitFor(() -> list.getModel().getSize() == 2);
		onEdt(() -> {
			list.setSelectionInterval(0, 1);
			return null;
		});
		click(dialog, "Import");
		waitFor(() -> !dialog.isShowing());
		// Both entries were selected, but only other, the name the open file lacks, reaches the
		// second list.
		assertEquals(Arrays.asList("other"), names(1));
	}

	@Test
	public void aboutStaysUntilClicked() throws Exception {
		// The startup splash must be gone first, or showing could return it instead of the About
		// window.
		waitFor(() -> showing(SplashScreen.class) == null);
		click(window, "About...");
		SplashScreen about = waitFor(() -> showing(SplashScreen.class));
		// Longer than the 2000 ms after which a self-closing splash disposes itself.
		Thread.sleep(2500);
		assertTrue(onEdt(() -> about.isShowing()));
		onEdt(() -> {
			about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			return null;
		});
		assertFalse(onEdt(() -> about.isShowing()));
	}

	@Test
	public void selectionMarksEveryOccurrenceUntilCleared() throws Exception {
		// Selecting the first foo marks it and the other foo at offset 8; moving the caret without
		// a selection clears the marks.
		assertEquals(Arrays.asList(0, 8), onEdt(() -> {
			editor().setText("foo bar foo");
			editor().select(0, 3);
			return marks(null);
		}));
		assertEquals(Arrays.asList(), onEdt(() -> {
			editor().setCaretPosition(5);
			return marks(null);
		}));
	}

	@Test
	public void symbolClickMovesTheCaretToTheNextOccurrence() throws Exception {
		onEdt(() -> {
			window.openFile(sample());
			return null;
		});
		// Each click on speed must move the caret to its next occurrence and paint an orange mark
		// there.
		int first = TEXT.indexOf("speed"), second = TEXT.indexOf("speed", first + 1);
		for (int expected : new int[] { first, second }) {
			assertEquals(Arrays.asList(expected, expected), onEdt(() -> {
				JList<?> local = find(window, JList.class).get(0);
				// Index 1 is speed, since the list sorts main before it.
				local.setSelectedIndex(1);
				local.dispatchEvent(new MouseEvent(local, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				return Arrays.asList(editor().getCaretPosition(), marks(Color.ORANGE).get(0));
			}));
		}
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs this class's main in a new JVM with the same class path, so the program's exit
		// cannot end the test JVM.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName()).inheritIO().start();
		try {
			assertTrue(process.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			// Ends a child still running after the wait, so none outlives the test.
			process.destroyForcibly();
		}
	}

	/**
	 * The program that exitEndsTheProgram runs: it starts the editor and chooses File > Exit.
	 */
	public static void main(String[] args) throws Exception {
		Main.main(args);
		// Clicks Exit once the main window shows; exitEndsTheProgram expects exit code 0 from
		// this.
		click(waitFor(() -> showing(MainWindow.class)), "Exit");
	}

	private JEditorPane editor() {
		return find(window, JEditorPane.class).get(0);
	}

	private List<String> names(int list) throws Exception {
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			JList<?> symbols = find(window, JList.class).get(list);
			for (int i = 0; i < symbols.getModel().getSize(); i++) {
				names.add(((Symbol) symbols.getModel().getElementAt(i)).getName());
			}
			return names;
		});
	}

	/**
	 * Start offsets of the editor's coloured marks; with a colour, only the marks of that colour.
	 */
	private List<Integer> marks(Color color) {
		List<Integer> marks = new ArrayList<Integer>();
		for (Highlighter.Highlight h : editor().getHighlighter().getHighlights()) {
			Color painted = ((DefaultHighlighter.DefaultHighlightPainter) h.getPainter()).getColor();
			// Highlights painted with a null colour are skipped.
			if (painted != null && (color == null || color.equals(painted))) {
				marks.add(h.getStartOffset());
			}
		}
		return marks;
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		// The FutureTask keeps the task's result or exception, so get can hand either back once
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/**
	 * Polls the condition on the event thread until it gives something other than null or false.
	 */
	private static <T> T waitFor(Callable<T> condition) throws Exception {
		// 200 tries 50 ms apart: about ten seconds before the timeout.
		for (int i = 0; i < 200; i++) {
			T result = onEdt(condition);
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static <T> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && type.isInstance(w)) {
				return type.cast(w);
			}
		}
		return null;
	}

	private static JFileChooser chooser() {
		for (JDialog dialog : find(null, JDialog.class)) {
			if (dialog.isShowing() && !find(dialog, JFileChooser.class).isEmpty()) {
				return find(dialog, JFileChooser.class).get(0);
			}
		}
		return null;
	}

	private static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(EditorJobsTest::chooser);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * All components of that type below the container, or all windows of it with none.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A null root searches every window.
		for (Component c : root == null ? Window.getWindows() : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Clicks a button or menu item by its text later on the event thread, as modal dialogs block.
	 */
	private static void click(Window window, String text) {
		List<AbstractButton> buttons = find(window, AbstractButton.class);
		for (JMenu menu : find(window, JMenu.class)) {
			// Menu items live in each menu's popup, which is not among the menu's child
			// components, so they are gathered separately.
			buttons.addAll(find(menu.getPopupMenu(), AbstractButton.class));
		}
		for (AbstractButton button : buttons) {
			if (button.getText().equals(text)) {
				SwingUtilities.invokeLater(button::doClick);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}
}
