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
			SplashScreen splash = new SplashScreen(true);
			splash.setVisible(true);
			new MainWindow().setVisible(true);
			// keeps the splash in front of the main window where no window manager does
			splash.toFront();
		});
	}
}
