/*
 * Shows a Swing window for choosing a model file, a generator and its options, and for connecting
 * to a database. Generate builds the chosen generator from the check boxes and runs it on a new
 * thread, with this window as its observer. The progress and message methods each queue their
 * change on the event dispatch thread through SwingUtilities.invokeLater, so calls from the
 * generation thread never touch components directly.
 */
package view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import fileAndDatabaseServices.Database;
import fileAndDatabaseServices.FileManagement;
import selbeRex.Generator;
import selbeRex.GeneratorConstants;
import selbeRex.GeneratorException;
import selbeRex.GeneratorObserver;
import selbeRex.HierarchyGenerator;
import selbeRex.MetaGenerator;

/**
 * The main window: model file, generator and its options, database connection, and the generation's progress,
 * messages and errors.
 */
public class View extends JFrame implements GeneratorObserver {

	private static final long serialVersionUID = 1L;

	static final String HierarchyGeneratorName = "HierarchyGenerator";

	static final String MetaGeneratorName = "MetaGenerator";

	final JTextField modelFile = new JTextField(40);

	/**
	 * Any selection other than MetaGeneratorName makes generate build a HierarchyGenerator.
	 */
	final JComboBox<String> generator = new JComboBox<String>(new String[] { HierarchyGeneratorName,
			MetaGeneratorName });

	final JCheckBox withGWT = new JCheckBox("withGWT");
	/**
	 * fake starts selected; fake and forDebug reach only the HierarchyGenerator constructor, so
	 * they change nothing when MetaGenerator is chosen.
	 */
	final JCheckBox fake = new JCheckBox("fake", true);
	final JCheckBox forDebug = new JCheckBox("forDebug");
	final JCheckBox secure = new JCheckBox("secure");
	final JCheckBox incrementalGeneration = new JCheckBox("incrementalGeneration");
	final JCheckBox priorBasetypes = new JCheckBox("priorBasetypes");
	final JCheckBox withErrorService = new JCheckBox("withErrorService");
	final JCheckBox test = new JCheckBox("test");
	final JCheckBox withDatabase = new JCheckBox("withDatabase");
	final JCheckBox clip = new JCheckBox("clip");
	final JCheckBox staticOperationsAsTools = new JCheckBox("staticOperationsAsTools");
	final JCheckBox useIconVisitor = new JCheckBox("useIconVisitor");
	final JCheckBox allParametersFinal = new JCheckBox("allParametersFinal");
	final JCheckBox allClassesInvokers = new JCheckBox("allClassesInvokers");
	final JCheckBox messagesForEventsOnly = new JCheckBox("messagesForEventsOnly");

	final JTextField connectionName = new JTextField(25);
	final JTextField user = new JTextField(10);
	final JPasswordField password = new JPasswordField(10);
	final JButton connect = new JButton("Connect");

	final JButton generate = new JButton("Generate");
	final JProgressBar progress = new JProgressBar();
	final JLabel currentStep = new JLabel(" ");
	final DefaultListModel<String> messages = new DefaultListModel<String>();

	public View() {
		super("Back end");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel north = new JPanel(new GridLayout(0, 1));

		JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton choose = new JButton("...");
		choose.addActionListener(e -> chooseModelFile());
		filePanel.add(new JLabel("Model file"));
		filePanel.add(modelFile);
		filePanel.add(choose);
		filePanel.add(new JLabel("Generator"));
		filePanel.add(generator);
		north.add(filePanel);

		// Four columns filled row by row, so the fifteen boxes below take four rows, the last
		// holding three.
		JPanel options = new JPanel(new GridLayout(0, 4));
		options.setBorder(BorderFactory.createTitledBorder("Options"));
		for (JCheckBox option : new JCheckBox[] { withGWT, fake, forDebug, secure, incrementalGeneration,
				priorBasetypes, withErrorService, test, withDatabase, clip, staticOperationsAsTools, useIconVisitor,
				allParametersFinal, allClassesInvokers, messagesForEventsOnly }) {
			options.add(option);
		}

		JPanel databasePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		databasePanel.setBorder(BorderFactory.createTitledBorder("Database"));
		databasePanel.add(new JLabel("Connection"));
		databasePanel.add(connectionName);
		databasePanel.add(new JLabel("User"));
		databasePanel.add(user);
		databasePanel.add(new JLabel("Password"));
		databasePanel.add(password);
		databasePanel.add(connect);
		connect.addActionListener(e -> connect());
		generate.addActionListener(e -> generate());

		JPanel top = new JPanel(new BorderLayout());
		top.add(north, BorderLayout.NORTH);
		top.add(options, BorderLayout.CENTER);
		top.add(databasePanel, BorderLayout.SOUTH);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(currentStep, BorderLayout.NORTH);
		bottom.add(progress, BorderLayout.CENTER);
		bottom.add(generate, BorderLayout.EAST);

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList<String>(messages)), BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setSize(1000, 650);
	}

	private void chooseModelFile() {
		// The chooser starts in the folder that contains the typed path; with an empty field that
		// path is the working directory itself, so it starts one level above it.
		JFileChooser chooser = new JFileChooser(new File(modelFile.getText()).getAbsoluteFile().getParentFile());
		// substring(1) drops the constant's first character before it goes to the filter, which
		// matches the text after a file name's last dot.
		chooser.setFileFilter(new FileNameExtensionFilter("Model files", GeneratorConstants.ModelExtension
				.substring(1)));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			modelFile.setText(chooser.getSelectedFile().getPath());
		}
	}

	/** Runs the chosen generator with the options shown on the model file chosen, on its own thread. */
	Thread generate() {
		// Called from the button's handler this runs on the event dispatch thread, so the list is
		// cleared directly rather than through invokeLater.
		messages.clear();
		FileManagement.setTheModelFile(new File(modelFile.getText()));
		Generator chosen = MetaGeneratorName.equals(generator.getSelectedItem()) ? new MetaGenerator(this, withGWT
				.isSelected(), secure.isSelected(), incrementalGeneration.isSelected(), priorBasetypes.isSelected(),
				withErrorService.isSelected(), test.isSelected()) : new HierarchyGenerator(this, withGWT.isSelected(),
				fake.isSelected(), forDebug.isSelected(), secure.isSelected(), incrementalGeneration.isSelected(),
				priorBasetypes.isSelected(), withErrorService.isSelected(), test.isSelected());
		// Options that neither constructor takes go through setters; all are set before the thread
		// starts, so the run sees them.
		chosen.setWithDatabase(withDatabase.isSelected());
		chosen.setClip(clip.isSelected());
		chosen.setStaticOperationsAsTools(staticOperationsAsTools.isSelected());
		chosen.setUseIconVisitor(useIconVisitor.isSelected());
		chosen.setAllParametersFinal(allParametersFinal.isSelected());
		chosen.setAllClassesInvokers(allClassesInvokers.isSelected());
		chosen.setMessagesForEventsOnly(messagesForEventsOnly.isSelected());
		// The thread is returned so a caller can wait for it; the button's handler ignores it.
		Thread generation = new Thread(chosen);
		generation.start();
		return generation;
	}

	void connect() {
		try {
			Database.connect(connectionName.getText(), user.getText(), new String(password.getPassword()));
			sendMessage("Connected to " + connectionName.getText());
		} catch (Exception e) {
			sendMessage("Connection failed: " + e.getMessage());
		}
	}

	public void setAim(int steps) {
		SwingUtilities.invokeLater(() -> {
			progress.setMaximum(steps);
			progress.setValue(0);
		});
	}

	public void addAim(int steps) {
		// Reading the maximum inside the queued task lets several calls add up in order:
		// setAim(10) then addAim(5) gives a maximum of 15.
		SwingUtilities.invokeLater(() -> progress.setMaximum(progress.getMaximum() + steps));
	}

	public void step() {
		step(1);
	}

	public void step(int steps) {
		SwingUtilities.invokeLater(() -> progress.setValue(progress.getValue() + steps));
	}

	/**
	 * Both updates are queued in order, so the bar advances by one before the description shows.
	 */
	public void step(String description) {
		step();
		SwingUtilities.invokeLater(() -> currentStep.setText(description));
	}

	public void sendMessage(String message) {
		SwingUtilities.invokeLater(() -> messages.addElement(message));
	}

	public void sendError(GeneratorException error) {
		// Without a file only "Error: " and the message are shown; with one the text reads "Error:
		// <path>:2:2: <message>", and a file that cannot be read gives "?" instead of line and
		// column.
		String where = error.getFile() == null ? "" : error.getFile().getPath() + ":" + lineAndColumn(error) + ": ";
		sendMessage("Error: " + where + error.getMessage());
	}

	/** Returns "line:column" (both counted from 1) of the error's position in its file. */
	static String lineAndColumn(GeneratorException error) {
		String text;
		try {
			text = FileManagement.openFile(error.getFile());
		} catch (Exception e) {
			return "?";
		}
		// The position is clamped to 0..length, so a negative one counts as the start of the text
		// and one past the end as its end.
		int position = Math.min(Math.max(error.getPosition(), 0), text.length());
		// lineStart lies just after the last newline before the position, or is 0 when there is
		// none. In "ab\ncd" position 4 gives lineStart 3 with one newline before it, so "2:2";
		// position 2, the newline itself, gives "1:3".
		int lineStart = text.lastIndexOf('\n', position - 1) + 1;
		int line = 1;
		for (int i = 0; i < lineStart; i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return line + ":" + (position - lineStart + 1);
	}
}
