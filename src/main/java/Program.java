import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;

/**
 * Program graphical program main panel
 */
public class Program extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Menu bar.
     */
    private JMenuBar jJMenuBar = null;

    /**
     * File menu.
     */
    private JMenu fileMenu = null;

    /**
     * Save menu item.
     */
    private JMenuItem saveMenuItem = null;

    /**
     * Exit menu item.
     */
    private JMenuItem exitMenuItem = null;

    /**
     * Open project menu item.
     */
    private JMenuItem openProjectItem = null;

    /**
     * Save project menu item.
     */
    private JMenuItem saveProjectItem = null;

    /**
     * Open menu item.
     */
    private JMenuItem openMenuItem = null;

    /**
     * Main content pane.
     */
    private JPanel jContentPane1 = null;

    /**
     * Apply button.
     */
    private JButton applyButton = null;

    /**
     * Scroll pane.
     */
    private JScrollPane scrollpane = null;

    /**
     * Image panel for displaying graphics.
     */
    private Imagepanel jPanel = null;

    /**
     * Loaded image.
     */
    private BufferedImage img = null;

    /**
     * Panel for buttons.
     */
    private JPanel buttonPanel = null;

    /**
     * Exit button.
     */
    private JButton exitButton = null;

    /**
     * Settings panel.
     */
    private JPanel settingsPanel = null;

    /**
     * Grid settings label.
     */
    private JLabel gridSettingText = null;

    /**
     * Grid show choose panel.
     */
    private JPanel choosePanel = null;

    /**
     * Show option 1 button.
     */
    private static JRadioButton showOption1 = null;

    /**
     * Show option 2 button.
     */
    private static JRadioButton showOption2 = null;

	private JPanel fill = null; 

    /**
     * Enable to draw the grid.
     */
    private boolean isShowGrid = true;

    /**
     * Options of grid color.
     */
    private static JComboBox gridColor = null;

    /**
     * Size of grid.
     */
    private static JSlider gridSize = null;

    /**
     * Current point settings text.
     */
    private JLabel gridPointSettingText = null;

    /**
     * Options of grid point color.
     */
    private static JComboBox gridPointColor = null;

    /**
     * Grid point in or out choose.
     */
    private JPanel gridPointShowChoose = null;

    /**
     * Grid points shown.
     */
    private static JRadioButton gridPointIn = null;

    /**
     * Grid points hidden.
     */
    private static JRadioButton gridPointOut = null;

    /**
     * Panel for modification type.
     */
    private JPanel modtype = null;

    /**
     * Panel for mod options.
     */
    private JPanel modchoose = null;

    /**
     * Linear option item.
     */
    private static JRadioButton linearOptionItem = null;

    /**
     * Gauss option item.
     */
    private static JRadioButton gaussOptionItem = null;

    /**
     * Size of Gauss.
     */
    private static JSlider gaussSize = null;

    /**
     * Sigma text.
     */
    private JLabel szigmaText = null;

    /**
     * Base state button.
     */
    private JButton baseState = null;

    /**
     * Previous grid size for undo.
     */
    private int previousGridSize;

    /**
     * Panel for Gauss slide options.
     */
    private JPanel gSlider = null;

    /**
     * Panel for linear slide options.
     */
    private JPanel lSlider = null;

    /**
     * Panel for common slide options.
     */
    private JPanel commonSlider = null;

    /**
     * Distance for linear.
     */
    private static JSlider linearSize = null;

    /**
     * Distance text.
     */
    private JLabel linearText = null;

    /**
     * Panel for sigma multiplier.
     */
    private JPanel szigmaMul = null;

    /**
     * Sigma multiplier text.
     */
    private JLabel szigmaMulLabel = null;

    /**
     * Sigma multiplier value.
     */
    private static JComboBox szigmaMulValue = null;

    /**
     * Enable or disable dragging.
     */
    private boolean leftMouseDragging = false;

    /**
     * Settings menu.
     */
    private JMenu setting = null;

    /**
     * Actual settings item.
     */
    private JMenuItem SettingsMenuItem = null;

    /**
     * Slider maximum value.
     */
    private static int sliderMax = 50;

    /**
     * Window X coordinate.
     */
    private int windowX;

    /**
     * Window Y coordinate.
     */
    private int windowY;

    /**
     * Program graphical constructor.
     */
    public Program() {
	// initialize builds every widget, including those held in static fields. The static getters
	// and setters below work only after this has returned. A second Program would find the static
	// widgets already made and share them, with their listeners still bound to the first
	// instance's panel.
	initialize();
	// Matches the maximum of 50 that getGridSize gives the grid slider.
	Program.sliderMax = 50;
    }

    /**
     * This method initializes main panel.
     */
    private void initialize() {
	this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	this.setContentPane(getJContentPane1());
	this.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	this.setJMenuBar(getJJMenuBar());
	// The settings column keeps its fixed 340 pixel width, leaving about 400 pixels for the image
	// view.
	this.setSize(740, 432);
	this.setTitle("Program");
    }

    /**
     * Stores the window's position on the screen.
     */
    private void rogzit() {
	// getLocationOnScreen throws IllegalComponentStateException unless the frame is showing. This
	// is called from a menu action, so the frame is on screen.
	windowX = this.getLocationOnScreen().x;
	windowY = this.getLocationOnScreen().y;
    }

    /**
     * Sets settings.
     * 
     * @param showGrid              Determinates that the grid is shown.
     * @param tempgridColor         Color of the grid.
     * @param tempgridPointColor    Color of the grid point.
     * @param showGridPoint         Determinates that the points are shown.
     * @param isSetGauss            Determinates that the modification is
     *                              gauss type.
     * @param tsmin                 Minimum size of the grid.
     * @param tsmax                 Maximum size of the grid.
     * @param tempRange             Range of the grid.
     * @param tlmin                 Minimum of linear modification.
     * @param tlmax                 Maximum of linear modification.
     * @param tempArea              Area of linear modification.
     * @param tgmin                 Minimum of gauss modification.
     * @param tgmax                 Maximum of gauss modification.
     * @param tempSzigma            Sigma factor of gauss modification.
     * @param tempSzigmaMul         Sigma multiplier of gauss modification.
     */
    public static void setSettings(boolean showGrid, int tempgridColor,
	    int tempgridPointColor, boolean showGridPoint, boolean isSetGauss,
	    int tsmin, int tsmax, int tempRange, int tlmin, int tlmax,
	    int tempArea, int tgmin, int tgmax, int tempSzigma,
	    int tempSzigmaMul) {
	// Each call fires that widget's own listener, so jPanel is updated just as by a user choice;
	// setting a value that is already current fires nothing. A radio button of a group is only
	// ever selected, so the one that stands for the saved state is. Colour indexes must lie in
	// 0..5, as setSelectedIndex rejects others with IllegalArgumentException.
	(showGrid ? showOption1 : showOption2).setSelected(true);
	gridColor.setSelectedIndex(tempgridColor);
	gridPointColor.setSelectedIndex(tempgridPointColor);
	(showGridPoint ? gridPointIn : gridPointOut).setSelected(true);
	(isSetGauss ? gaussOptionItem : linearOptionItem).setSelected(true);
	// Set the minimum, then the maximum, then the value. The slider model clamps the value into
	// the bounds in force at that moment, so setting the value last keeps it from being cut to the
	// old range.
	gridSize.setMinimum(tsmin);
	gridSize.setMaximum(tsmax);
	gridSize.setValue(tempRange);
	linearSize.setMinimum(tlmin);
	linearSize.setMaximum(tlmax);
	linearSize.setValue(tempArea);
	gaussSize.setMinimum(tgmin);
	gaussSize.setMaximum(tgmax);
	gaussSize.setValue(tempSzigma);
	// Selected by value, not by index. The list holds the Integers 3 to 9, and a value outside
	// them leaves the selection unchanged.
	szigmaMulValue.setSelectedItem(tempSzigmaMul);
    }

    /**
     * This method initializes jJMenuBar
     * 
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getJJMenuBar() {
	// Every getter of this kind creates its widget on the first call and returns the same one
	// afterwards. Calling a getter twice, as getModChoose does, adds no second widget.
	if (jJMenuBar == null) {
	    jJMenuBar = new JMenuBar();
	    jJMenuBar.add(getFileMenu());
	    jJMenuBar.add(getSettings());
	}
	return jJMenuBar;
    }

    /**
     * This method initializes fileMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() {
	if (fileMenu == null) {
	    fileMenu = new JMenu();
	    fileMenu.setText("Fájl");
	    fileMenu.add(getOpenMenuItem());
	    fileMenu.add(getSaveMenuItem());
	    fileMenu.add(getOpenProjectItem());
	    fileMenu.add(getSaveProjectItem());
	    fileMenu.add(getExitMenuItem());
	}
	return fileMenu;
    }

    /**
     * This method initializes exitMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitMenuItem() {
	if (exitMenuItem == null) {
	    exitMenuItem = new JMenuItem();
	    exitMenuItem.setText("Kilépés");
	    exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    System.exit(0);
		}
	    });
	}
	return exitMenuItem;
    }

    /**
     * This method initializes openProjectItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getOpenProjectItem() {
	if (openProjectItem == null) {
	    openProjectItem = new JMenuItem();
	    openProjectItem.setText("Projekt megnyitása");
	    openProjectItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The file chooser starts in the working directory.
		    JFileChooser chooser = new JFileChooser(".");
		    SaveProjectFilter filter = new SaveProjectFilter();
		    chooser.setFileFilter(filter);
		    int returnVal = chooser.showOpenDialog(saveProjectItem);

		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			File openedFile = chooser.getSelectedFile();

			// openProject reports success only through its return value; either outcome just shows
			// a message.
			if (jPanel.openProject(openedFile)) {
			    JOptionPane.showInternalMessageDialog(jContentPane1,
				    "A projekt betöltése sikeres", "Megnyitás",
				    JOptionPane.INFORMATION_MESSAGE);
			} else {
			    JOptionPane.showInternalMessageDialog(jContentPane1,
				    "Sikertelen a projekt betöltése",
				    "Megnyitás",
				    JOptionPane.INFORMATION_MESSAGE);
			}
		    }
		}
	    });
	}
	return openProjectItem;
    }

    /**
     * This method initializes saveProjectItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getSaveProjectItem() {
	if (saveProjectItem == null) {
	    saveProjectItem = new JMenuItem();
	    saveProjectItem.setText("Projekt mentése");
	    saveProjectItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JFileChooser chooser = new JFileChooser(".");
		    SaveProjectFilter filter = new SaveProjectFilter();
		    chooser.setFileFilter(filter);
		    int returnVal = chooser.showSaveDialog(saveProjectItem);

		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			File savedFile = chooser.getSelectedFile();

			if (jPanel.saveProject(savedFile)) {
			    JOptionPane.showInternalMessageDialog(jContentPane1,
				    "A projekt mentése sikeres", "Mentés",
				    JOptionPane.INFORMATION_MESSAGE);
			} else {
			    JOptionPane.showInternalMessageDialog(jContentPane1,
				    "Nem sikerült a projekt mentése",
				    "Mentés",
				    JOptionPane.INFORMATION_MESSAGE);
			}
		    }
		}
	    });

	}
	return saveProjectItem;
    }

    /**
     * This method initializes saveMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getSaveMenuItem() {
	if (saveMenuItem == null) {
	    saveMenuItem = new JMenuItem();
	    saveMenuItem.setText("Mentés");
	    saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    JFileChooser chooser = new JFileChooser(".");
		    SaveMenuFilter filter = new SaveMenuFilter();
		    chooser.setFileFilter(filter);
		    int returnVal = chooser.showSaveDialog(saveMenuItem);

		    if (returnVal == JFileChooser.APPROVE_OPTION) {
			File savedFile = chooser.getSelectedFile();
			try {
			    // Falls back to default.jpg in the working directory. A chosen name is used as is,
			    // with no extension added.
			    if (savedFile == null) {
				savedFile = new File("default.jpg");
			    }
			    // Written as JPEG whatever the file name's extension. An image that no JPEG writer
			    // takes (one with alpha) gives false, and is reported like a write error.
			    if (!ImageIO.write(jPanel.getImage(), "jpg", savedFile)) {
				throw new IOException();
			    }
			} catch (IOException hiba) {
			    System.out.println("Hiba a kép mentésekor!");
			    JOptionPane.showInternalMessageDialog(jContentPane1,
				    "Hiba a kép mentésekor!", "Mentés",
				    JOptionPane.INFORMATION_MESSAGE);
			}
		    }
		}
	    });
	}
	return saveMenuItem;
    }

    /**
     * This method initializes openMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getOpenMenuItem() {
	if (openMenuItem == null) {
	    openMenuItem = new JMenuItem();
	    openMenuItem.setText("Megnyitás");
	    openMenuItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    JFileChooser chooser = new JFileChooser(".");
		    OpenMenuFilter filter = new OpenMenuFilter();
		    chooser.setFileFilter(filter);
		    int returnVal = chooser.showOpenDialog(openMenuItem);

		    if (returnVal == JFileChooser.APPROVE_OPTION) {

			File openedFile = chooser.getSelectedFile();

			if (openedFile != null) {
			    try {
				img = ImageIO.read(openedFile);
				// A file that no image reader takes gives null; it is reported like a read error.
				if (img == null) {
				    throw new IOException();
				}
				// The new image goes to jPanel before the sliders are resized. Every bound or
				// value change below fires a slider listener that works on jPanel's grid.
				jPanel.resetImage(img);

				// Initializes all panel settings
				int smax = Math.round(img.getWidth() / 6);
				// Bounds follow the image width, using integer division before rounding, so only
				// lmax is really rounded. For a 900 pixel wide image: smax 150, svalue 50, lmin
				// 128, lmax 360, gmax 150. The maximum is raised before the value so svalue is not
				// clamped to the old maximum of 50.
				Program.setSliderMax(smax);

				int svalue = Math.round(img.getWidth() / 18);
				Program.setSliderValue(svalue);

				int lmin = Math.round(img.getWidth() / 7);
				Program.setLinearMin(lmin);

				int lmax = (int) Math.round(img.getWidth() / 2.5);
				Program.setLinearMax(lmax);

				// For images narrower than 60 pixels, smax and gmax fall below 10, and the slider
				// models then lower their minimum to match.
				setGaussMin(10);
				int gmax = Math.round(img.getWidth() / 6);
				setGaussMax(gmax);

				// Hands jPanel the same ranges just put on the grid, linear and Gauss sliders.
				jPanel.setPanelSettings(10, smax, lmin, lmax,
					10, gmax);

				// Same order as after every grid size change: countPoints, then updateGridPoint,
				// then the repaint.
				jPanel.countPoints();
				jPanel.updateGridPoint();

				jPanel.updateRectangles();

				// The preferred size is what the scroll pane measures, so scroll bars appear once
				// the image is larger than the view.
				jPanel.setPreferredSize(new Dimension(img
					.getWidth(), img.getHeight()));
				jPanel.setSize(new Dimension(img.getWidth(), img
					.getHeight()));

				jPanel.repaint();
			    } catch (IOException exception) {
				System.out.println("Hiba a fájl olvasásakor");
				JOptionPane.showInternalMessageDialog(jContentPane1,
					"Hiba a fájl olvasásakor", "Megnyitás",
					JOptionPane.INFORMATION_MESSAGE);
			    }
			} else {
			    img = null;
			}
		    }
		}
	    });
	}
	return openMenuItem;
    }

    /**
     * This method initializes jContentPane1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane1() {
	if (jContentPane1 == null) {
	    jContentPane1 = new JPanel();
	    jContentPane1.setLayout(new BoxLayout(jContentPane1,
		    BoxLayout.X_AXIS));
	    // drawing_panel runs first and creates jPanel, which every listener in the settings panel
	    // calls when fired.
	    jContentPane1.add(drawing_panel());
	    jContentPane1.add(getSettingsPanel());
	}
	return jContentPane1;
    }

    /**
     * This method initializes applyButton.
     * 
     * @return javax.swing.JButton
     */
    private JButton getApplyButton() {
	if (applyButton == null) {
	    applyButton = new JButton();
	    applyButton.setText("Alapállás");
	    applyButton.setPreferredSize(new Dimension(86, 26));
	    // Acts on mouse press through a mouse listener, so keyboard activation of the button does
	    // nothing.
	    applyButton.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mousePressed(java.awt.event.MouseEvent e) {
		    // Resets the grid and calls saveChangeOnImg with false, while baseState calls it with
		    // true.
		    jPanel.resetGrid();
		    jPanel.saveChangeOnImg(false);
		    jPanel.repaint();
		}
	    });
	}
	return applyButton;
    }

    /**
     * This method initializes scrollpane.
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane drawing_panel() {
	if (scrollpane == null) {
	    jPanel = new Imagepanel();
	    jPanel.setBackground(new java.awt.Color(170, 170, 170));
	    // Starts in step with showOption1, which is selected by default.
	    jPanel.setShow(isShowGrid);
	    jPanel.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseReleased(java.awt.event.MouseEvent e) {
		    // Releasing the left button ends a drag started in mousePressed.
		    if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
			jPanel.setInside(false);
			jPanel.setdrag(false);
			jPanel.finalizeDif();
			leftMouseDragging = false;
		    }
		}

		public void mousePressed(java.awt.event.MouseEvent e) {
		    if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
			jPanel.countGridpoint(e.getX(), e.getY());
			jPanel.repaint();
			// Set only on a left press, so mouseDragged moves points only for drags begun with the
			// left button.
			leftMouseDragging = true;
		    }
		}

		public void mouseClicked(java.awt.event.MouseEvent e) {
		    // mouseClicked fires only when press and release happen at the same spot.
		    if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
			jPanel.countLockPoint(e.getX(), e.getY());
			jPanel.repaint();
		    }
		}
	    });
	    jPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
		public void mouseDragged(java.awt.event.MouseEvent e) {
		    // Motion events arrive for any held button; the flag limits them to left-button drags.
		    if (leftMouseDragging) {
			jPanel.updatePoint(e.getX(), e.getY());
			jPanel.setdrag(true);
			jPanel.repaint();
		    }
		}
	    });
	    scrollpane = new JScrollPane();
	    scrollpane.setViewportView(jPanel);
	    scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scrollpane
		    .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    scrollpane.setLocation(new java.awt.Point(12, 8));
	    scrollpane.setBackground(new java.awt.Color(170, 170, 170));
	    scrollpane.setVisible(true);
	}
	return scrollpane;
    }

    /**
     * This method initializes buttonPanel.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
	if (buttonPanel == null) {
	    buttonPanel = new JPanel();
	    buttonPanel.setLayout(new FlowLayout());
	    buttonPanel.setMaximumSize(new Dimension(400, 50));
	    buttonPanel.add(getBaseState(), null);
	    buttonPanel.add(getApplyButton(), null);
	    buttonPanel.add(getExitButton(), null);
	}
	return buttonPanel;
    }

    /**
     * This method initializes baseState.
     * 
     * @return javax.swing.JButton
     */
    private JButton getBaseState() {
	if (baseState == null) {
	    baseState = new JButton();
	    baseState.setText("Állapot mentése");
	    baseState.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mousePressed(java.awt.event.MouseEvent e) {
		    jPanel.saveChangeOnImg(true);
		}
	    });
	}
	return baseState;
    }

    /**
     * This method initializes exitButton.
     * 
     * @return javax.swing.JButton
     */
    private JButton getExitButton() {
	if (exitButton == null) {
	    exitButton = new JButton();
	    exitButton.setPreferredSize(new java.awt.Dimension(86, 26));
	    exitButton.setText("Kilépés");
	    exitButton.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseReleased(java.awt.event.MouseEvent e) {
		    System.exit(0);
		}
	    });

	}
	return exitButton;
    }

    /**
     * This method initializes settingsPanel.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getSettingsPanel() {
	if (settingsPanel == null) {
	    gridPointSettingText = new JLabel();
	    gridPointSettingText.setBounds(new java.awt.Rectangle(9, 85, 133, 26));
	    gridPointSettingText.setText("Aktuális pont beállítás:");
	    gridSettingText = new JLabel();
	    gridSettingText.setText("Rács beállítások:");
	    gridSettingText.setBounds(new java.awt.Rectangle(6, 6, 106, 16));
	    settingsPanel = new JPanel();
	    settingsPanel.setLayout(new BoxLayout(settingsPanel,
		    BoxLayout.Y_AXIS));
	    // Equal preferred, minimum and maximum widths of 340 fix the column width in the
	    // horizontal BoxLayout, so resizing the window only grows the image view.
	    settingsPanel.setPreferredSize(new java.awt.Dimension(340, 400));
	    settingsPanel.setMaximumSize(new Dimension(340, 1000));
	    settingsPanel.setMinimumSize(new Dimension(340, 400));
	    settingsPanel.add(gridSettingText);

	    JPanel gridPanel = new JPanel();
	    gridPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    gridPanel.setPreferredSize(new Dimension(200, 60));
	    gridPanel.setMaximumSize(new Dimension(32767, 400));
	    gridPanel.add(getChoosePanel());
	    gridPanel.add(getGridColor());
	    gridPanel.add(getGridSize());

	    JSeparator separator = new JSeparator();
	    separator.setPreferredSize(new java.awt.Dimension(400, 2));
	    separator.setMaximumSize(new java.awt.Dimension(32767, 5));
	    settingsPanel.add(gridPanel, gridPanel.getName());
	    settingsPanel.add(separator, null);
	    settingsPanel.add(gridPointSettingText, null);
	    
	    JPanel gridPointPanel = new JPanel();
	    gridPointPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    gridPointPanel.setMaximumSize(new java.awt.Dimension(400, 200));
	    gridPointPanel.setPreferredSize(new java.awt.Dimension(220, 70));
	    gridPointPanel.add(getGridPointColor());
	    gridPointPanel.add(getGridPointShowChoose());
	    settingsPanel.add(gridPointPanel, gridPointPanel.getName());	    

	    JSeparator separator2 = new JSeparator();
	    separator2.setPreferredSize(new java.awt.Dimension(400, 2));
	    separator2.setMaximumSize(new java.awt.Dimension(32767, 5));
	    settingsPanel.add(separator2);

	    JLabel modtext = new JLabel();
	    modtext.setBounds(new java.awt.Rectangle(6, 6, 106, 16));
	    modtext.setText("A mozgatás típusa:");
	    settingsPanel.add(modtext, null);
	    settingsPanel.add(getmodtype(), null);
	    
	    // This panel's large maximum size takes the spare height in the vertical BoxLayout,
	    // pushing the button panel to the bottom.
	    fill = new JPanel();
	    fill.setMaximumSize(new java.awt.Dimension(2000, 2000));
	    fill.setAlignmentX(JPanel.CENTER_ALIGNMENT);
	    settingsPanel.add(fill, null);
	    settingsPanel.add(getButtonPanel(), null);

	}
	return settingsPanel;
    }

    /**
     * This method initializes szigmaText.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getszigmaText() {
	if (szigmaText == null) {
	    szigmaText = new JLabel();
	    szigmaText.setText("Szigma:");
	}
	return szigmaText;
    }

    /**
     * This method initializes modtype.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getmodtype() {
	if (modtype == null) {
	    modtype = new JPanel();
	    modtype.setLayout(new FlowLayout(FlowLayout.LEFT));
	    modtype.add(getModChoose(), getModChoose().getName());
	    modtype.add(getcommonSlider());
	}
	return modtype;
    }

    /**
     * This method initializes commonSlider.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getcommonSlider() {
	if (commonSlider == null) {
	    commonSlider = new JPanel();
	    commonSlider.setLayout(new BoxLayout(commonSlider, BoxLayout.Y_AXIS));
	    commonSlider.setPreferredSize(new java.awt.Dimension(260, 141));
	    commonSlider.add(getLSlider());
	    commonSlider.add(getGSlider());
	    commonSlider.add(getszigmaMul());
	}
	return commonSlider;
    }

    /**
     * This method initializes lSlider.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getLSlider() {
	if (lSlider == null) {
	    lSlider = new JPanel();
	    lSlider.setLayout(new FlowLayout(FlowLayout.LEFT));
	    lSlider.add(getlinearText());
	    lSlider.add(getLinearSize());
	}
	return lSlider;
    }

    /**
     * This method initializes gSlider.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getGSlider() {
	if (gSlider == null) {
	    gSlider = new JPanel();
	    gSlider.setLayout(new FlowLayout(FlowLayout.LEFT));
	    gSlider.add(getszigmaText());
	    gSlider.add(getGaussSize());
	}
	return gSlider;
    }

    /**
     * This method initializes szigmaMulLabel.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getszigmaMulLabel() {
	if (szigmaMulLabel == null) {
	    szigmaMulLabel = new JLabel();
	    szigmaMulLabel.setText("Szigma szorzó:");
	}
	return szigmaMulLabel;
    }

    /**
     * This method sets sigma multiplier value.
     * 
     * @param item
     *            Value of sigma multiplier.
     */
    public static void setSzigmaMulValue(int item) {
	Program.szigmaMulValue.setSelectedItem(item);
    }

    /**
     * This method initializes szigmaMulValue.
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getszigmaMulValue() {
	if (szigmaMulValue == null) {
	    szigmaMulValue = new JComboBox();
	    // Items are the Integers 3 to 9, in order. The listener turns an index into a value by
	    // adding 3, so they must stay consecutive from 3; for example, index 4 gives 7.
	    for (int i = 3; i < 10; i++)
		szigmaMulValue.addItem(i);
	    szigmaMulValue.setSelectedItem(3);

	    // Added after the initial selection, so building the combo does not call jPanel.
	    szigmaMulValue.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    JComboBox cb = (JComboBox) e.getSource();
		    // Item events arrive for both the deselected and the selected item. Both read the
		    // current selection, so jPanel receives the same value twice.
		    jPanel.setSzigmaMul(cb.getSelectedIndex() + 3);
		}
	    });

	}
	return szigmaMulValue;
    }

    /**
     * This method initializes szigmaMul.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getszigmaMul() {
	if (szigmaMul == null) {
	    szigmaMul = new JPanel();
	    szigmaMul.setLayout(new FlowLayout(FlowLayout.LEFT));
	    szigmaMul.add(getszigmaMulLabel());
	    szigmaMul.add(getszigmaMulValue());
	}
	return szigmaMul;
    }

    /**
     * This method initializes modchoose.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getModChoose() {
	if (modchoose == null) {
	    modchoose = new JPanel();
	    ButtonGroup modGroup = new ButtonGroup();
	    modchoose.setBounds(new java.awt.Rectangle(4, 26, 67, 38));
	    modchoose.setLayout(new GridLayout(2, 1));
	    modchoose.setPreferredSize(new java.awt.Dimension(67, 98));
	    modchoose.add(getLinearOptionItem());
	    modchoose.add(getGaussOptionItem());

	    // The group makes the two modes mutually exclusive; adding the buttons to the panel alone
	    // would not.
	    modGroup.add(getLinearOptionItem());
	    modGroup.add(getGaussOptionItem());
	}
	return modchoose;
    }

    /**
     * This method gives linear option item state.
     * 
     * @return Linear option item state.
     */
    public static boolean getLinearOptionItemState() {
	return Program.linearOptionItem.isSelected();
    }

    /**
     * This method sets linear option item state.
     * 
     * @param state
     *            State of the linear option item.
     */
    public static void setLinearOptionItemState(boolean state) {
	Program.linearOptionItem.setSelected(state);
    }

    /**
     * This method initializes linearOptionItem.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getLinearOptionItem() {
	if (linearOptionItem == null) {
	    linearOptionItem = new JRadioButton();
	    linearOptionItem.setText("lineáris");
	    linearOptionItem.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    // Item events also fire on deselection; the isSelected check lets only the newly
		    // chosen button act.
		    if (linearOptionItem.isSelected()) {
			gaussSize.setEnabled(false);
			szigmaText.setEnabled(false);
			szigmaMulLabel.setEnabled(false);
			szigmaMulValue.setEnabled(false);
			linearText.setEnabled(true);
			linearSize.setEnabled(true);
			// true stands for linear mode and false for Gauss, as the two mode listeners pass it.
			jPanel.setmodType(true);
		    }
		}
	    });
	}
	return linearOptionItem;
    }

    /**
     * This method gives gauss option item state.
     * 
     * @return Gauss option item state.
     */
    public static boolean getGaussOptionItemState() {
	return Program.gaussOptionItem.isSelected();
    }

    /**
     * This method sets gauss option item state.
     * 
     * @param state
     *            Gauss option item state.
     */
    public static void setGaussOptionItemState(boolean state) {
	Program.gaussOptionItem.setSelected(state);
    }

    /**
     * This method initializes gaussOptionItem.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getGaussOptionItem() {
	if (gaussOptionItem == null) {
	    gaussOptionItem = new JRadioButton();
	    gaussOptionItem.setText("Gauss");
	    // Gauss is the starting mode, which is why the linear label and slider start disabled.
	    gaussOptionItem.setSelected(true);

	    gaussOptionItem.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    if (gaussOptionItem.isSelected()) {
			gaussSize.setEnabled(true);
			szigmaText.setEnabled(true);
			szigmaMulLabel.setEnabled(true);
			szigmaMulValue.setEnabled(true);
			linearSize.setEnabled(false);
			linearText.setEnabled(false);
			jPanel.setmodType(false);
		    }
		}
	    });

	}
	return gaussOptionItem;
    }

    /**
     * This method sets gauss area minimum value.
     * 
     * @param min
     *            Minimum value.
     */
    private void setGaussMin(int min) {
	Program.gaussSize.setMinimum(min);
    }

    /**
     * This method sets gauss area maximum value.
     * 
     * @param max
     *            Maximum value.
     */
    private void setGaussMax(int max) {
	Program.gaussSize.setMaximum(max);
    }

    /**
     * This method sets gauss area value.
     */
    private void setGaussValue() {
	Program.gaussSize.setValue(Math.round((Program.gaussSize.getMinimum() + Program.gaussSize
		.getMaximum()) / 2));
    }

    /**
     * This method sets gauss area minimum value.
     * 
     * @param min
     *            Minimum value.
     */
    public static void setGaussSizeMin(int min) {
	Program.gaussSize.setMinimum(min);
    }

    /**
     * This method sets gauss area maximum value.
     * 
     * @param max
     *            Maximum value.
     */
    public static void setGaussSizeMax(int max) {
	Program.gaussSize.setMaximum(max);
    }

    /**
     * This method sets gauss area value.
     * 
     * @param value
     *            Value of gauss area.
     */
    public static void setGaussSizeValue(int value) {
	Program.gaussSize.setValue(value);
    }

    /**
     * This method initializes gaussSize.
     * 
     * @return javax.swing.JSlider
     */
    private JSlider getGaussSize() {
	if (gaussSize == null) {
	    gaussSize = new JSlider();
	    gaussSize.setMinimum(10);
	    gaussSize.setMaximum(50);
	    gaussSize.setMajorTickSpacing(10);
	    gaussSize.setMinorTickSpacing(5);
	    gaussSize.setValue(30);
	    gaussSize.setPaintTicks(true);
	    gaussSize.setPaintLabels(true);
	    gaussSize.setPreferredSize(new java.awt.Dimension(150, 43));
	    gaussSize.setBounds(new java.awt.Rectangle(185, 16, 176, 47));
	    gaussSize.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent e) {
		    JSlider source = (JSlider) e.getSource();
		    jPanel.setSzigma(source.getValue());
		}
	    });
	}
	return gaussSize;
    }

    /**
     * This method initializes linearText.
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getlinearText() {
	if (linearText == null) {
	    linearText = new JLabel();
	    linearText.setText("Távolság:");
	    linearText.setEnabled(false);
	}
	return linearText;
    }

    /**
     * This method sets minimum value of linear distance.
     * 
     * @param min
     *            Minimum value of linear distance.
     */
    public static void setLinearMin(int min) {
	Program.linearSize.setMinimum(min);
    }

    /**
     * This method sets maximum value of linear distance.
     * 
     * @param max
     *            Maximum value of linear distance.
     */
    public static void setLinearMax(int max) {
	Program.linearSize.setMaximum(max);
    }

    /**
     * This method sets value of linear distance.
     */
    private void setLinearValue() {
	Program.linearSize.setValue(Program.linearSize.getMaximum());
    }

    /**
     * This method sets value of linear distance.
     * 
     * @param value
     *            Value of linear distance.
     */
    public static void setLinearValue(int value) {
	Program.linearSize.setValue(value);
    }

    /**
     * This method initializes linearSize.
     * 
     * @return javax.swing.JSlider
     */
    private JSlider getLinearSize() {
	if (linearSize == null) {
	    linearSize = new JSlider();
	    linearSize.setMinimum(60);
	    linearSize.setMaximum(210);
	    linearSize.setMajorTickSpacing(30);
	    linearSize.setMinorTickSpacing(15);
	    linearSize.setValue(50);
	    linearSize.setPaintTicks(true);
	    linearSize.setPaintLabels(true);
	    linearSize.setEnabled(false);
	    linearSize.setPreferredSize(new java.awt.Dimension(190, 43));
	    linearSize.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent e) {
		    JSlider source = (JSlider) e.getSource();
		    jPanel.setLinear(source.getValue());
		}
	    });
	}
	return linearSize;
    }

    /**
     * This method initializes choosePanel.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getChoosePanel() {
	if (choosePanel == null) {
	    choosePanel = new JPanel();
	    choosePanel.setLayout(new GridLayout(2, 1));
	    choosePanel.setBounds(new java.awt.Rectangle(4, 26, 67, 38));
	    ButtonGroup group = new ButtonGroup();
	    choosePanel.add(getShowOption1());
	    choosePanel.add(getShowOption2());

	    group.add(getShowOption1());
	    group.add(getShowOption2());
	}
	return choosePanel;
    }

    /**
     * This method gives show option1 state.
     * 
     * @return Show option1 state.
     */
    public static boolean getShowOption1State() {
	return Program.showOption1.isSelected();
    }

    /**
     * This method sets show option1 state.
     * 
     * @param state
     *            show option1 state.
     */
    public static void setShowOption1State(boolean state) {
	Program.showOption1.setSelected(state);
    }

    /**
     * This method initializes showOption1.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getShowOption1() {
	if (showOption1 == null) {
	    showOption1 = new JRadioButton();
	    showOption1.setText("látszik");
	    showOption1.setPreferredSize(new java.awt.Dimension(62, 12));
	    showOption1.setSelected(true);

	    showOption1.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    if (showOption1.isSelected()) {
			// Grid visibility is also kept in isShowGrid, which drawing_panel passes to jPanel at
			// start.
			isShowGrid = true;
			jPanel.setShow(isShowGrid);
			jPanel.repaint();
		    }
		}
	    });
	}
	return showOption1;
    }

    /**
     * This method sets show option 2 state.
     * 
     * @param state
     *            Show option 2 state.
     */
    public static void setShowOption2State(boolean state) {
	Program.showOption2.setSelected(state);
    }

    /**
     * This method gives show option 2 state.
     * 
     * @return Show option 2 state.
     */
    public static boolean getShowOption2State() {
	return Program.showOption2.isSelected();
    }

    /**
     * This method initializes showOption2.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getShowOption2() {
	if (showOption2 == null) {
	    showOption2 = new JRadioButton();
	    showOption2.setText("elrejt");
	    showOption2.setMinimumSize(new java.awt.Dimension(64, 24));
	    showOption2.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    if (showOption2.isSelected()) {
			isShowGrid = false;
			jPanel.setShow(isShowGrid);
			jPanel.repaint();
		    }
		}
	    });
	}
	return showOption2;
    }

    /**
     * This method gives grid color state.
     * 
     * @return Grid color state.
     */
    public static int getGridColorState() {
	return gridColor.getSelectedIndex();
    }

    /**
     * This method sets grid color state.
     * 
     * @param item
     *            Grid color state.
     */
    public static void setGridColor(int item) {
	gridColor.setSelectedIndex(item);
    }

    /**
     * This method initializes gridColor.
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getGridColor() {
	if (gridColor == null) {
	    gridColor = new JComboBox();
	    gridColor.addItem("Kék");
	    gridColor.addItem("Fehér");
	    gridColor.addItem("Szürke");
	    gridColor.addItem("Zöld");
	    gridColor.addItem("Piros");
	    gridColor.addItem("Fekete");
	    gridColor.setBounds(new java.awt.Rectangle(75, 29, 99, 20));
	    gridColor.setPreferredSize(new java.awt.Dimension(100, 25));
	    gridColor.setSelectedItem("Kék");

	    gridColor.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    JComboBox cb = (JComboBox) e.getSource();
		    // Index order must follow the item order above, 0 Kék to 5 Fekete. The default case
		    // repeats index 0, the starting choice.
		    switch (cb.getSelectedIndex()) {
		    case 0:
			jPanel.setColor(new java.awt.Color(0, 0, 170));
			break;
		    case 1:
			jPanel.setColor(new java.awt.Color(255, 255, 255));
			break;
		    case 2:
			jPanel.setColor(new java.awt.Color(170, 170, 170));
			break;
		    case 3:
			jPanel.setColor(new java.awt.Color(0, 170, 0));
			break;
		    case 4:
			jPanel.setColor(new java.awt.Color(170, 0, 0));
			break;
		    case 5:
			jPanel.setColor(new java.awt.Color(0, 0, 0));
			break;
		    default:
			jPanel.setColor(new java.awt.Color(0, 0, 170));
			break;
		    }
		    jPanel.repaint();
		}
	    });

	}
	return gridColor;
    }

    /**
     * This method sets slider maximum value.
     * 
     * @param max
     *            Maximum value of the slider range.
     */
    public static void setSliderMax(int max) {
	// Changing the maximum fires the grid slider's change listener, which recounts the grid points
	// in jPanel.
	Program.gridSize.setMaximum(max);
	Program.gridSize.repaint();
    }

    /**
     * This method sets slider value.
     * 
     * @param value
     *            Value of the slider range.
     */
    public static void setSliderValue(int value) {
	Program.gridSize.setValue(value);
	Program.gridSize.repaint();
    }

    /**
     * This method sets grid size minimum value.
     * 
     * @param min
     *            Minimum value of the grid size.
     */
    public static void setGridSizeMin(int min) {
	Program.gridSize.setMinimum(min);

    }

    /**
     * This method sets grid size maxium value.
     * 
     * @param max
     *            Maximum value of the grid size.
     */
    public static void setGridSizeMax(int max) {
	Program.gridSize.setMaximum(max);

    }

    /**
     * This method sets value of the grid size.
     * 
     * @param value
     *            Value of the grid size.
     */
    public static void setGridSizeValue(int value) {
	Program.gridSize.setValue(value);
    }

    /**
     * This method initializes gridSize.
     * 
     * @return javax.swing.JSlider
     */
    private JSlider getGridSize() {
	if (gridSize == null) {
	    gridSize = new JSlider();
	    gridSize.setMinimum(10);
	    gridSize.setMaximum(50);
	    gridSize.setMajorTickSpacing(10);
	    gridSize.setMinorTickSpacing(5);
	    gridSize.setValue(30);
	    gridSize.setPaintTicks(true);
	    gridSize.setPaintLabels(true);
	    gridSize.setPreferredSize(new java.awt.Dimension(150, 43));
	    gridSize.setBounds(new java.awt.Rectangle(185, 16, 176, 47));
	    gridSize.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent e) {
		    JSlider source = (JSlider) e.getSource();
		    // Runs on every value step while the knob is dragged, so the grid is recounted live.
		    // The save prompt waits for mouseReleased.
		    jPanel.setRange(source.getValue());
		    jPanel.countPoints();
		    jPanel.updateGridPoint();
		    jPanel.repaint();
		}
	    });

	    gridSize.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseReleased(java.awt.event.MouseEvent e) {
		    // showOptionDialog returns the index of the chosen option: 0 to save, 1 to continue
		    // without saving, 2 to go back.
		    Object[] options = { "Igen, mentem", "Nem, mentés nélkül tovább", "Mégsem, vissza" };
		    int choice = JOptionPane.showOptionDialog(null, "Szeretnéd menteni a aktuális állapotot?","Az aktuális állapot mentése", 
			     JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		    
		    switch(choice) {
		    // Closing the dialog returns CLOSED_OPTION (-1), which matches no case, so nothing is
		    // done.
		    case JOptionPane.YES_OPTION:
			jPanel.saveChangeOnImg(true);
			break;
		    case JOptionPane.NO_OPTION:
			jPanel.saveChangeOnImg(false);
			jPanel.repaint();
			break;
		    case JOptionPane.CANCEL_OPTION:
			// Restores the size captured on mouse press. setValue also fires the change listener,
			// so the recount runs twice.
			jPanel.setRange(previousGridSize);
			gridSize.setValue(previousGridSize);
			jPanel.countPoints();
			jPanel.updateGridPoint();
			jPanel.repaint();
			break;
		    }		 
		}

		public void mousePressed(java.awt.event.MouseEvent e) {
		    // The snapshot is taken on press, before the drag changes the size, so the go-back
		    // branch on release can return to it.
		    jPanel.saveGridPoint();
		    previousGridSize = gridSize.getValue();
		}
	    });
	}
	return gridSize;
    }

    /**
     * This method gives grid point color state.
     * 
     * @return grid point color state.
     */
    public static int getGridPointColorState() {
	return gridPointColor.getSelectedIndex();
    }

    /**
     * This method sets grid point color state.
     * 
     * @param state
     *            Color state of the grid point.
     */
    public static void setGridPointColorState(int state) {
	gridPointColor.setSelectedIndex(state);
    }

    /**
     * This method initializes gridPointColor.
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getGridPointColor() {
	if (gridPointColor == null) {
	    gridPointColor = new JComboBox();
	    gridPointColor.setBounds(new java.awt.Rectangle(187, 120, 106, 23));
	    gridPointColor.setPreferredSize(new java.awt.Dimension(100, 25));
	    gridPointColor.addItem("Kék");
	    gridPointColor.addItem("Fehér");
	    gridPointColor.addItem("Szürke");
	    gridPointColor.addItem("Zöld");
	    gridPointColor.addItem("Piros");
	    gridPointColor.addItem("Fekete");
	    gridPointColor.setSelectedItem("Piros");

	    gridPointColor.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    JComboBox cb = (JComboBox) e.getSource();
		    // Same index mapping as the grid colour. The default case repeats index 4, Piros, this
		    // combo's starting choice.
		    switch (cb.getSelectedIndex()) {
		    case 0:
			jPanel.setGridPointColor(new java.awt.Color(0, 0, 170));
			break;
		    case 1:
			jPanel.setGridPointColor(new java.awt.Color(255, 255, 255));
			break;
		    case 2:
			jPanel.setGridPointColor(new java.awt.Color(170, 170, 170));
			break;
		    case 3:
			jPanel.setGridPointColor(new java.awt.Color(0, 170, 0));
			break;
		    case 4:
			jPanel.setGridPointColor(new java.awt.Color(170, 0, 0));
			break;
		    case 5:
			jPanel.setGridPointColor(new java.awt.Color(0, 0, 0));
			break;
		    default:
			jPanel.setGridPointColor(new java.awt.Color(170, 0, 0));
			break;
		    }
		    jPanel.repaint();
		}
	    });
	}
	return gridPointColor;
    }

    /**
     * This method initializes gridPointShowChoose.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getGridPointShowChoose() {
	if (gridPointShowChoose == null) {
	    gridPointShowChoose = new JPanel();
	    gridPointShowChoose.setLayout(new GridLayout(2, 1));
	    gridPointShowChoose.setBounds(new java.awt.Rectangle(295, 109, 66,
		    54));
	    gridPointShowChoose.setPreferredSize(new java.awt.Dimension(100, 50));
	    gridPointShowChoose.add(getGridPointIn(), getGridPointIn().getName());
	    gridPointShowChoose.add(getGridPointOut(), null);
	    ButtonGroup gridPointGroup = new ButtonGroup();
	    gridPointGroup.add(getGridPointIn());
	    gridPointGroup.add(getGridPointOut());
	}
	return gridPointShowChoose;
    }

    /**
     * This method gives grid point in state.
     * 
     * @return Grid point in state.
     */
    public static boolean getGridPointInState() {
	return Program.gridPointIn.isSelected();
    }

    /**
     * This method sets grid point in state.
     * 
     * @param state
     *            Grid point in state.
     */
    public static void setGridPointInState(boolean state) {
	Program.gridPointIn.setSelected(state);
    }

    /**
     * This method initializes gridPointIn.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getGridPointIn() {
	if (gridPointIn == null) {
	    gridPointIn = new JRadioButton();
	    gridPointIn.setText("látszik");
	    gridPointIn.setPreferredSize(new java.awt.Dimension(100, 54));
	    gridPointIn.setSelected(true);

	    gridPointIn.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    if (gridPointIn.isSelected()) {
			jPanel.setShowGridPoint(true);
			jPanel.repaint();
		    }
		}
	    });
	}
	return gridPointIn;
    }

    /**
     * This method gives grid point out state.
     * 
     * @return Grid point out state.
     */
    public static boolean getGridPointOutState() {
	return Program.gridPointOut.isSelected();
    }

    /**
     * This method sets grid point out state.
     * 
     * @param state
     *            Grid point out state.
     */
    public static void setGridPointOutState(boolean state) {
	Program.gridPointOut.setSelected(state);
    }

    /**
     * This method initializes gridPointOut.
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getGridPointOut() {
	if (gridPointOut == null) {
	    gridPointOut = new JRadioButton();
	    gridPointOut.setText("elrejt");

	    gridPointOut.addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(java.awt.event.ItemEvent e) {
		    if (gridPointOut.isSelected()) {
			jPanel.setShowGridPoint(false);
			jPanel.repaint();
		    }
		}
	    });
	}
	return gridPointOut;
    }

    /**
     * This method initializes setting.
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getSettings() {
	if (setting == null) {
	    setting = new JMenu();
	    setting.setText("Egyéb");
	    setting.add(getSettingsItem());
	}
	return setting;
    }

    /**
     * This method initializes SettingsMenuItem.
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getSettingsItem() {
	if (SettingsMenuItem == null) {
	    SettingsMenuItem = new JMenuItem();
	    SettingsMenuItem.setText("Beállítások");
	    SettingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    // The dialog gets no owner. It is placed 300 pixels right of and 150 pixels below the
		    // frame's top-left corner, as read by rogzit.
		    Settings dlg = new Settings(null);
		    rogzit();
		    dlg.show();
		    dlg.setLocation(windowX + 300, windowY + 150);
		}
	    });
	}
	return SettingsMenuItem;
    }

    /**
     * This method is the main method.
     * 
     * @param args
     *            Command line arguments.
     */
    public static void main(String[] args) {
	Program application = new Program();
	application.show();
    }

}
