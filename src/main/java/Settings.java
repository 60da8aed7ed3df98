import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings dialog: the bounds of the grid size, linear distance and Gauss sigma sliders.
 */
public class Settings extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Minimum and maximum fields, in pairs: grid size, linear distance, Gauss sigma.
     */
    private JTextField[] fields = new JTextField[6];

    /**
     * Settings dialog constructor.
     * 
     * @param owner
     *            Owner frame, or null.
     */
    public Settings(Frame owner) {
	super(owner, "Beállítások");
	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	JPanel boundsPanel = new JPanel(new GridLayout(4, 3, 5, 5));
	boundsPanel.add(new JLabel(""));
	boundsPanel.add(new JLabel("Minimum"));
	boundsPanel.add(new JLabel("Maximum"));
	String[] names = { "Rács mérete:", "Távolság:", "Szigma:" };
	for (int i = 0; i < 6; i++) {
	    if (i % 2 == 0) {
		boundsPanel.add(new JLabel(names[i / 2]));
	    }
	    fields[i] = new JTextField(6);
	    boundsPanel.add(fields[i]);
	}
	JButton okButton = new JButton("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		apply();
	    }
	});
	JPanel buttonPanel = new JPanel(new FlowLayout());
	buttonPanel.add(okButton);
	this.getContentPane().add(boundsPanel, BorderLayout.CENTER);
	this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	this.pack();
    }

    /**
     * Applies the filled fields to the sliders and closes the dialog. An empty field leaves its
     * bound; if any field is not a whole number, nothing is applied.
     */
    private void apply() {
	Integer[] values = new Integer[6];
	try {
	    for (int i = 0; i < 6; i++) {
		String text = fields[i].getText().trim();
		values[i] = text.length() == 0 ? null : Integer.valueOf(text);
	    }
	} catch (NumberFormatException exception) {
	    JOptionPane.showMessageDialog(this, "A határok csak egész számok lehetnek!",
		    "Beállítások", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	this.dispose();
	if (values[2] != null)
	    Program.setLinearMin(values[2]);
	if (values[3] != null)
	    Program.setLinearMax(values[3]);
	if (values[4] != null)
	    Program.setGaussSizeMin(values[4]);
	if (values[5] != null)
	    Program.setGaussSizeMax(values[5]);
	// The grid size listener rebuilds the grid on the open image, so it comes last.
	if (values[0] != null)
	    Program.setGridSizeMin(values[0]);
	if (values[1] != null)
	    Program.setGridSizeMax(values[1]);
    }
}
