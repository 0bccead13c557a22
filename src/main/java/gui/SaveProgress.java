/*
 * Shows a modal dialog with an endless progress bar and a Cancel button while a SwingWorker runs
 * QbWriter.write on a background thread. execute starts the worker and then opens the dialog. The
 * worker's done step closes the dialog and reports any failure. Cancel interrupts the worker.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import lorvalia.QbWriter;

import res.StringVars;

/**
 * Modal dialog shown while a QbWriter saves a file off the Swing event thread.
 */
public class SaveProgress extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton jCancelButton = null;
	private QbWriter writer;
	private SwingWorker<Void, Void> worker = null;

	public SaveProgress(MainWindow owner, QbWriter writer) {
		super(owner, StringVars.SAVE_PROGRESS_DIALOG_TITLE, true);
		this.writer = writer;
		initialize();
	}

	private void initialize() {
		this.setContentPane(getJContentPane());
		this.pack();
		this.setLocationRelativeTo(getOwner());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel(new BorderLayout(5, 5));
			jContentPane.setBorder(new EmptyBorder(10, 10, 5, 10));
			jContentPane.add(new JLabel(StringVars.SAVE_PROGRESS_DIALOG_TEXT), BorderLayout.NORTH);
			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			jContentPane.add(progressBar, BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getJCancelButton());
			jContentPane.add(buttonPanel, BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton(StringVars.SAVE_PROGRESS_DIALOG_CANCEL);
			jCancelButton.addActionListener(this);
		}
		return jCancelButton;
	}

	/**
	 * Runs the writer in the background and shows this dialog until it is done. Being modal,
	 * the dialog blocks the caller until then.
	 */
	public void execute() {
		worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				writer.write();
				return null;
			}

			@Override
			protected void done() {
				// Disposing ends the modal setVisible call in execute. When execute runs on the
				// event thread, done can only run after that call has opened the dialog, so the
				// dialog is never closed before it appears.
				dispose();
				try {
					get();
				} catch (CancellationException e) {
					// Cancelled by the user: the writer stops before it writes the file.
				} catch (Exception e) {
					e.printStackTrace();
					// get wraps a failure of write in an ExecutionException, so its cause carries
					// the message, such as QbWriter's "Unknown word: ...".
					JOptionPane.showMessageDialog(getOwner(), e.getCause().getMessage(), StringVars.SAVE_PROGRESS_DIALOG_TITLE, JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// The worker must start before setVisible, as the modal dialog blocks this call until it
		// is disposed.
		worker.execute();
		this.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// true interrupts the background thread; QbWriter checks that flag before each line and
		// throws InterruptedException.
		worker.cancel(true);
	}
}
