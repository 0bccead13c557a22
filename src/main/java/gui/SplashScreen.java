/*
 * Builds an undecorated window of centred text labels. A mouse click closes it, and when asked it
 * also closes itself two seconds after it is created.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import res.StringVars;

/**
 * Window with the program's name, version and credits. At the start it closes itself after a
 * short moment; as the About window it stays until it is clicked.
 */
public class SplashScreen extends JWindow {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	public SplashScreen(boolean closeItself) {
		initialize();
		if (closeItself) {
			// One-shot Swing timer, so dispose runs on the event thread 2000 ms after
			// construction, whether or not the window has been shown.
			Timer timer = new Timer(2000, e -> dispose());
			timer.setRepeats(false);
			timer.start();
		}
	}

	private void initialize() {
		this.setContentPane(getJContentPane());
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				dispose();
			}
		});
		// Keeps the window above the main window, which Main opens right after the splash.
		this.setAlwaysOnTop(true);
		this.pack();
		// null centres the window on the screen; pack has to run first so its size is known.
		this.setLocationRelativeTo(null);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Zero rows and one column give each label its own row of equal height.
			jContentPane = new JPanel(new GridLayout(0, 1));
			jContentPane.setBorder(new CompoundBorder(new LineBorder(Color.GRAY), new EmptyBorder(15, 40, 15, 40)));
			JLabel name = new JLabel(StringVars.WINDOW_NAME, SwingConstants.CENTER);
			name.setFont(name.getFont().deriveFont(Font.BOLD, 24f));
			jContentPane.add(name);
			jContentPane.add(new JLabel(StringVars.SPLASH_VERSION, SwingConstants.CENTER));
			jContentPane.add(new JLabel(StringVars.SPLASH_DESCRIPTION, SwingConstants.CENTER));
			jContentPane.add(new JLabel(StringVars.SPLASH_WRITTEN_BY, SwingConstants.CENTER));
			jContentPane.add(new JLabel(StringVars.SPLASH_HELP_OF, SwingConstants.CENTER));
		}
		return jContentPane;
	}
}
