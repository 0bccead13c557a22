package core;

import gui.MainWindow;
import gui.SplashScreen;

import javax.swing.SwingUtilities;

/**
 * Starts the editor: the splash screen, then the main window.
 */
public class Main {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			new SplashScreen(true).setVisible(true);
			new MainWindow().setVisible(true);
		});
	}
}
