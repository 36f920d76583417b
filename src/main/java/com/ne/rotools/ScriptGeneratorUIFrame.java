/*
 * Shows a small Swing window for choosing a source XML file, a target SQL file and an import mode,
 * then builds the script with SQLScriptGenerator. jbInit places all widgets at fixed coordinates
 * and wires each button to a private handler; the create handler checks that both paths are
 * filled, builds a new generator from the current field texts and combo selection, and reports its
 * boolean result in a dialog. The two browse buttons share one file chooser.
 */
package com.ne.rotools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ScriptGeneratorUIFrame extends JFrame {
	private JButton jBtnTargetXMLFIle = new JButton();
	private JButton jBtnTargetSQLFile = new JButton();
	private JButton jBtnCreateScript = new JButton();
	private JButton jBtnCancel = new JButton();
	private JTextField jTextFieldSQLFile = new JTextField();
	private JTextField jTextFieldXMLFile = new JTextField();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	/**
	 * One chooser serves both browse buttons, so it opens in the folder last used for either file.
	 */
	private JFileChooser fc;
	/**
	 * Holds ImportMode values themselves; their toString supplies the visible labels, and the
	 * create handler casts the selection back.
	 */
	private JComboBox jCBoxImportMode = new JComboBox();
	private JLabel jLabel3 = new JLabel();

	public ScriptGeneratorUIFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		ScriptGeneratorUIFrame frame = new ScriptGeneratorUIFrame();
		// DISPOSE_ON_CLOSE releases the window on close, the same as the Cancel button does.
		frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		frame.setVisible(true);
	}

	private void jbInit() throws Exception {
		// With a null layout every component needs explicit bounds, and the frame is not
		// resizable, so these fixed positions stay within the 400 by 164 window.
		getContentPane().setLayout(null);
		setSize(new Dimension(400, 164));
		setTitle("System Config SQL Script Generator");
		setResizable(false);
		jBtnCancel.setText("Cancel");
		jBtnCancel.setBounds(new Rectangle(220, 100, 70, 25));
		jBtnCancel.setToolTipText("null");
		jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnCancel_actionPerformed(e);
			}
		});
		jBtnCreateScript.setText("Create SQL script");
		jBtnCreateScript.setBounds(new Rectangle(95, 100, 120, 25));
		jBtnCreateScript.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnCreateScript_actionPerformed(e);
			}
		});
		jBtnTargetSQLFile.setText("...");
		jBtnTargetSQLFile.setBounds(new Rectangle(360, 40, 25, 20));
		jBtnTargetSQLFile.setToolTipText("null");
		jBtnTargetSQLFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnTargetSQLFile_actionPerformed(e);
			}
		});
		jTextFieldSQLFile.setBounds(new Rectangle(75, 40, 280, 20));
		jLabel2.setText("SQL File");
		jLabel2.setBounds(new Rectangle(10, 40, 55, 20));
		jLabel2.setToolTipText("null");
		jCBoxImportMode.setBounds(new Rectangle(75, 70, 280, 20));
		jLabel3.setText("Import Mode");
		jLabel3.setBounds(new Rectangle(10, 70, 70, 20));
		jLabel3.setToolTipText("null");
		jBtnTargetXMLFIle.setText("...");
		jBtnTargetXMLFIle.setBounds(new Rectangle(360, 10, 25, 20));
		jBtnTargetXMLFIle.setToolTipText("null");
		jBtnTargetXMLFIle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnTargetXMLFIle_actionPerformed(e);
			}
		});
		jTextFieldXMLFile.setBounds(new Rectangle(75, 10, 280, 20));
		jLabel1.setText("XML File");
		jLabel1.setBounds(new Rectangle(10, 10, 70, 20));
		jLabel1.setToolTipText("null");
		getContentPane().add(jLabel3, null);
		getContentPane().add(jCBoxImportMode, null);
		getContentPane().add(jLabel1, null);
		getContentPane().add(jTextFieldXMLFile, null);
		getContentPane().add(jBtnTargetXMLFIle, null);
		getContentPane().add(jLabel2, null);
		getContentPane().add(jTextFieldSQLFile, null);
		getContentPane().add(jBtnTargetSQLFile, null);
		getContentPane().add(jBtnCreateScript, null);
		getContentPane().add(jBtnCancel, null);
		fc = new JFileChooser();
		// The first mode added, DEFAULT, becomes the combo's initial selection.
		populateImportModeCombo();
	}

	private void populateImportModeCombo() {

		for (final ImportMode mode : ImportMode.values()) {
			jCBoxImportMode.addItem(mode);
		}
		
	}

	private void jBtnTargetSQLFile_actionPerformed(ActionEvent e) {
		// Only copies the chosen absolute path into the field; a cancelled dialog leaves the field
		// unchanged.
		int returnVal = fc.showOpenDialog(ScriptGeneratorUIFrame.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			jTextFieldSQLFile.setText(file.getAbsolutePath());
		}
		
	}

	private void jBtnTargetXMLFIle_actionPerformed(ActionEvent e) {
		int returnVal = fc.showOpenDialog(ScriptGeneratorUIFrame.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			jTextFieldXMLFile.setText(file.getAbsolutePath());
		}
		
	}

	private void jBtnCancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	private void jBtnCreateScript_actionPerformed(ActionEvent e) {
		// Blank or whitespace-only paths are rejected, but the generator receives the untrimmed
		// text.
		if (jTextFieldXMLFile.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(ScriptGeneratorUIFrame.this,
					"Please select System Config XML file and try again.");
			return;
		}
		
		if (jTextFieldSQLFile.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(ScriptGeneratorUIFrame.this,
					"Please select target SQL file and try again.");
			return;
		}
		
		// A new generator per click, because each instance closes its streams after one run; its
		// constructor already creates or truncates the target file.
		SQLScriptGenerator scriptGenerator = new SQLScriptGenerator(
											jTextFieldXMLFile.getText(),
											jTextFieldSQLFile.getText(),
											((ImportMode) jCBoxImportMode.getSelectedItem()));
		
		// Generation runs inside the button listener, so the window does not respond until the
		// whole file is compressed and written.
		if (scriptGenerator.processConfigFile()) {
			JOptionPane.showMessageDialog(ScriptGeneratorUIFrame.this,
					"SQL script file created successfully.");
		} else {
			JOptionPane.showMessageDialog(ScriptGeneratorUIFrame.this,
					"Unable to create SQL script file.");
		}
		
	}
}
