/*
 * Main window of a desktop program that talks to a gas monitor over a serial port, stores its
 * readings through a database server object and shows them in internal frames on a scrollable
 * desktop. The constructor creates the database server, loads preferences, builds the menus and
 * toolbar, then disables every monitor function except the search, so finding a monitor has to
 * come first. Background threads started here (search, logging start, sensor info, downloads) call
 * back into public methods such as setMonitorFunctions, startLogging, closeProgressWindow,
 * updateDownloadProgress and addNewPointToGraph. State shared with other classes sits in static
 * fields: the serial port, monitor info, preferences, the database server and the loggingStarted
 * flag. Most serial actions pause the port's receiver while they use the port, and resume it
 * afterwards only if PC logging is on.
 */
package com.braratec.app;

import com.braratec.app.rs232.CommPortCreator;
import com.braratec.app.rs232.MonitorInfoRequester;
import com.braratec.app.rs232.RS232Receiver;
import com.braratec.app.rs232.SearchMonitorThread;
import com.braratec.app.rs232.SensorInfoRequester;
import com.braratec.app.rs232.SensorParameterUploadThread;
import com.braratec.app.util.ComponentHelper;
import com.braratec.app.util.FileZipTools;
import com.braratec.app.util.GraphConfigureDialog;
import com.braratec.app.util.MonitorCommand;
import com.braratec.app.util.PreferenceData;
import com.braratec.app.util.StartLoggingThread;
import com.braratec.app.util.ZipFileFilter;
import com.braratec.db.RMILocalServer;
import com.braratec.db.RMILocalServerImp;
import com.braratec.util.CommData;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorHeadProperty;
import com.braratec.util.SensorParameters;
import com.galtanex.scrollabledesktop.JScrollableDesktopPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Calendar;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * One instance is built in main; the static fields below are the shared state, and the instance
 * fields track the open frames and the progress windows.
 */
public class AeroqualMainFrame extends JFrame
{
    /**
     * Also written to in main and closeProgram to record the start and end of each run.
     */
    public static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(com.braratec.app.AeroqualMainFrame.class.getName());
    /**
     * Created by reconfigPort when still null and closed by closeProgram; testCommunication,
     * startLogging and stopLogging dereference it directly, so they rely on it having been set
     * first.
     */
    public static CommPortCreator CommPort;
    /**
     * Created when the class loads, so readers never see null here.
     */
    public static SensorHeadProperty SensorHead = new SensorHeadProperty();
    /**
     * Not assigned in this class; testCommunication reads its protocol, so it must be filled
     * before the test action is used.
     */
    public static MonitorInfoData monitorInfo;

    /**
     * Set by loadPreference and assigned again in initComponents from the same loader.
     */
    public static PreferenceData Parameter;
    private Action saveAsAction;
    private Action preferAction;
    private Action portAction;
    private Action aboutAction;
    private Action helpAction;
    private Action downloadDataAction;
    private Action currentViewAction;
    private Action historyAction;
    private Action dailyViewAction;
    private Action exportAction;
    private Action backupAction, restoreAction;
    private AbstractAction startLogingAction, stopLogingAction, monitorInfoAction, searchMonitorAction;
    private JMenuItem sensorInfoItem, realTimeMenuItem;
    /**
     * Toolbar label showing PC logging state; startLogging and stopLogging swap its text and icon.
     */
    private JLabel loggingItem;
    /**
     * startIcon and stopIcon decorate the two logging actions, while loggingIcon and
     * notLoggingIcon are swapped on the state label.
     */
    private ImageIcon startIcon, stopIcon, loggingIcon, notLoggingIcon, connectIcon;
    /**
     * Kept so closeProgressWindow can reset its tooltip after a search.
     */
    private JButton searchButton;
    
	/**
	 * Created first in the constructor; every reading goes through createOzoneData, and
	 * closeProgram calls shutdown before exit.
	 */
	public static RMILocalServer dbServerManager;
	
    /**
     * Holds all internal frames; the show methods add frames here and removeFrameFromWindowMenu
     * takes them out.
     */
    protected JScrollableDesktopPane scrollDeskTop;
    /**
     * Each view field holds at most one frame; the show methods build a new one only when the
     * field is null or the frame is closed, otherwise the open one is kept.
     */
    private CurrentViewFrame currentView;
    private HistoryGraphViewFrame historyView;
    private DailyViewFrame dailyView;
    private ExportFileFrame exportFrame;
    private RealTimeTableView realTimeTableView;
    /**
     * One chooser shared by backup and restore, so the folder from the last dialog is offered next
     * time.
     */
    private JFileChooser chooser;
    private HelpSet mainHSet;
    private HelpBroker mainHBroker;
    /**
     * Set only by initHelpSet; while it is null, addActionListener(null) registers nothing.
     */
    private ActionListener helpListener;
    /**
     * Created by showProgressBar; setDownloadProgressMaxvalue and updateDownloadProgress need it
     * to exist.
     */
    private JProgressBar downloadProgressBar;

    /**
     * Builds the window in a fixed order: database server, preferences, components, size,
     * position, then the enabled state of the actions.
     */
    public AeroqualMainFrame()
    {
        try{
			// Created before anything else; if it throws, the catch below shuts the program down
			// before any window is shown.
			dbServerManager = new RMILocalServerImp();

		loadPreference();
        initComponents();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Leaves a 50 pixel margin on each side: on a 1920x1080 screen the frame is 1820x980 at
        // (50, 50).
        setBounds(50, 50, (screenSize.width) - 100, (screenSize.height) - 100);
        // Centres the frame; for the example above (1920 - 1820) / 2 = 50, so the position stays
        // the same.
        setComponentLocation(this);
        // Disables every monitor action, including the search, since no port is known yet.
        setMonitorFunctions(false);
        // Turns the search back on so it is the only monitor action available at start.
        searchMonitorAction.setEnabled(true);
        }catch(Exception e){
        	e.printStackTrace();
        	logger.error(e);
        	// A frame that could not be built is never shown: the user is told and the program ends
        	// the way Exit ends it.
        	JOptionPane.showMessageDialog(this, "Exception occured, the software will shutdown.\n"+e.getMessage());
        	closeProgram();
        }

    }

    /**
     * Loads saved preferences and forces four limits to 100000; any failure while loading falls
     * back to built-in defaults with the unit "ppm".
     */
    private void loadPreference()
    {
        try
        {
            Parameter = PreferenceDialog.loadPreference();
            Parameter.setExtAlarmHi(100000.f);
            Parameter.setExtAlarmLo(100000.f);
            Parameter.setBottomLimited(100000.f);
            Parameter.setUpLimited(100000.f);
        }
        catch (Exception E)
        {
            // Fallback used when no preferences can be loaded, with red as the colour argument.
            Parameter = new PreferenceData(100.f, 50.f, 200.f, 0, Color.red);
            Parameter.setUnitName("ppm");
        }

    }

    /**
     * Centres a component on the screen; the clamping only changes the size copy used for the
     * position, not the component itself.
     */
    public static void setComponentLocation(Component comp)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a new Dimension, so clamping it below does not resize comp.
        Dimension compSize = comp.getSize();
        int h = compSize.height;
        int w = compSize.width;
        if (h > screenSize.height)
        {
            compSize.height = screenSize.height;
        }
        if (w > screenSize.width)
        {
            compSize.width = screenSize.width;
        }
        // Example: a 300x60 window on a 1280x1024 screen goes to (490, 482); a 2000x900 one is
        // clamped to width 1280, so it goes to (0, 62).
        comp.setLocation((screenSize.width - compSize.width) / 2,
                (screenSize.height - compSize.height) / 2);
    }

    /**
     * Builds the menu bar, toolbar and desktop pane; exceptions other than an unsupported look and
     * feel reach the constructor, which shuts the program down.
     */
    private void initComponents()throws Exception
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (UnsupportedLookAndFeelException exp)
        {
            logger.error(exp);
        }

        setTitle(SplashWindow.resources.getString("main.frame.title"));
        // ImageIcon throws on a null URL, so a missing image resource stops the startup.
        ImageIcon image = new ImageIcon(getClass().getResource("/resources/BaseIcon.gif"));
        loggingIcon = new ImageIcon(getClass().getResource("/resources/start16.gif"));
        notLoggingIcon = new ImageIcon(getClass().getResource("/resources/stop16.gif"));
        startIcon = new ImageIcon(getClass().getResource("/resources/datalogging.gif"));
        connectIcon = new ImageIcon(getClass().getResource("/resources/connect_16x16.png"));
        stopIcon = new ImageIcon(getClass().getResource("/resources/stoplogging.gif"));
        this.setIconImage(image.getImage());
        try {
			// On failure the previous Parameter object stays in place and the error is only
			// logged.
			this.Parameter = PreferenceDialog.loadPreference();
		} catch (Exception e) {
			logger.error(e);
		}

        chooser = new JFileChooser();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        saveMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        setMenu = new JMenu();
        preferenceMenuItem = new JMenuItem();
        portMenuItem = new JMenuItem();
        importMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
        // The actions must exist before the menu items and toolbar buttons below are bound to
        // them.
        createAction();

        fileMenu.setText(SplashWindow.resources.getString("main.frame.menu.file"));
        fileMenu.setMnemonic('F');
        // Menu items and toolbar buttons share these Action objects, so setEnabled on an action
        // updates both places at once.
        fileMenu.add(searchMonitorAction);
        fileMenu.add(monitorInfoAction);
        fileMenu.add(startLogingAction);
        fileMenu.add(stopLogingAction);
        fileMenu.addSeparator();
        saveMenuItem.setAction(saveAsAction);
        saveMenuItem.setMnemonic('S');
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke("control S"));
        importMenuItem.setAction(downloadDataAction);
        importMenuItem.setAccelerator(KeyStroke.getKeyStroke("control D"));
        importMenuItem.setMnemonic('D');
        fileMenu.add(importMenuItem);
        JMenuItem exportMenuItem = new JMenuItem();
        exportMenuItem.setAction(exportAction);
        exportMenuItem.setMnemonic('E');
        exportMenuItem.setAccelerator(KeyStroke.getKeyStroke("control E"));
        fileMenu.add(exportMenuItem);
        fileMenu.addSeparator();
        JMenuItem backupItem = new JMenuItem();
        backupItem.setAction(backupAction);
        fileMenu.add(backupItem);
        JMenuItem restoreItem = new JMenuItem();
        restoreItem.setAction(restoreAction);
        fileMenu.add(restoreItem);
        fileMenu.addSeparator();
        exitMenuItem.setText(SplashWindow.resources.getString("main.frame.menu.file.exit"));
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setAccelerator(KeyStroke.getKeyStroke("control X"));
        exitMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);
        setMenu.setText(SplashWindow.resources.getString("main.frame.menu.setting"));
        setMenu.setMnemonic('M');
        preferenceMenuItem.setAction(preferAction);
        preferenceMenuItem.setMnemonic('p');
        // Stays off until setMonitorFunctions(true) runs once a monitor has been found.
        preferAction.setEnabled(false);

        preferenceMenuItem.setAccelerator(KeyStroke.getKeyStroke("control P"));
        setMenu.add(preferenceMenuItem);
        portMenuItem.setAction(portAction);
        portMenuItem.setMnemonic('m');
        portMenuItem.setAccelerator(KeyStroke.getKeyStroke("control M"));
        setMenu.add(portMenuItem);
        setMenu.addSeparator();
        ImageIcon sicon = new ImageIcon(getClass().getResource(
                "/resources/sensorhead.gif"));
        sensorInfoItem = new JMenuItem(SplashWindow.resources.getString("main.frame.menu.sensor.property"));
        sensorInfoItem.setIcon(sicon);
        // Runs the sensor info request on its own thread so the event thread is not blocked by
        // serial I/O.
        sensorInfoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SensorInfoRequester(AeroqualMainFrame.this, false).start();

			}
		});
        setMenu.add(sensorInfoItem);
        menuBar.add(setMenu);

        JMenu viewMenu = new JMenu(SplashWindow.resources.getString("main.frame.menu.view"));
        viewMenu.setMnemonic('D');
        JMenu graphMenu = new JMenu(SplashWindow.resources.getString("GRAPH"));
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/graph_16x16.gif"));
        graphMenu.setIcon(icon);

        JMenuItem currentItem = new JMenuItem();
        currentItem.setAction(currentViewAction);
        currentItem.setMnemonic('R');
        currentItem.setAccelerator(KeyStroke.getKeyStroke("control R"));
        graphMenu.add(currentItem);
        JMenuItem historyItem = new JMenuItem();
        historyItem.setAction(historyAction);
        historyItem.setMnemonic('G');
        historyItem.setAccelerator(KeyStroke.getKeyStroke("control G"));
        graphMenu.add(historyItem);
        graphMenu.addSeparator();

        JMenuItem graphSetItem = new JMenuItem(SplashWindow.resources.getString("main.frame.menu.setting.graph.style"));
        graphSetItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				showGraphConfig();
			}
        });
        graphMenu.add(graphSetItem);
        viewMenu.add(graphMenu);
        viewMenu.addSeparator();

        JMenu logMenu = new JMenu(SplashWindow.resources.getString("main.frame.menu.view.log"));
        icon = new ImageIcon(getClass().getResource("/resources/table_16x16.png"));
        logMenu.setIcon(icon);
        viewMenu.add(logMenu);
        JMenuItem dailyViewItem = new JMenuItem();
        dailyViewItem.setAction(dailyViewAction);
        viewMenu.addSeparator();
        viewMenu.add(dailyViewItem);

        realTimeMenuItem = new JMenuItem(SplashWindow.resources.getString("MENU_REAL_TIME"));
        realTimeMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				showRealTimeTableView();
			}
        });
        logMenu.add(realTimeMenuItem);
        JMenuItem tableItem = new JMenuItem(SplashWindow.resources.getString("main.frame.menu.view.log.graph"));
        tableItem.setMnemonic('e');
        tableItem.setAccelerator(KeyStroke.getKeyStroke("control E"));
        tableItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
                doExportData();
			}
        });
        logMenu.add(tableItem);
        menuBar.add(viewMenu);
        helpMenu.setText(SplashWindow.resources.getString("main.frame.menu.help"));
        helpMenu.setMnemonic('H');
        contentsMenuItem.setText(SplashWindow.resources.getString("main.frame.menu.help.content"));
        icon = new ImageIcon(getClass().getResource("/resources/Help16.gif"));
        contentsMenuItem.setIcon(icon);
        // F1 opens help with no modifier key; the item itself stays disabled here.
        contentsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        contentsMenuItem.addActionListener(helpListener);
        contentsMenuItem.setEnabled(false);
        aboutMenuItem.setAction(aboutAction);
        helpMenu.add(aboutMenuItem);
        menuBar.add(helpMenu);
        // Closing the window runs the same shutdown as File > Exit, which ends the process.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                exitForm(evt);
            }
        });

        setJMenuBar(menuBar);
        getContentPane().setLayout(new BorderLayout());
        buildToolBar();
        scrollDeskTop = new JScrollableDesktopPane();
        scrollDeskTop.registerMenuBar(menuBar);
        scrollDeskTop.setDesktopBackground(Color.gray);
        // Moves Help to the last position, so it ends up after any menu the desktop pane added
        // when registering the menu bar.
        menuBar.setComponentZOrder(helpMenu, menuBar.getMenuCount()-1);
        getContentPane().add(scrollDeskTop, BorderLayout.CENTER);

    }

    /**
     * Builds the toolbar from the same actions as the File menu, with the logging state label at
     * the right.
     */
    private void buildToolBar(){
        JToolBar tool = new JToolBar();
        tool.setFloatable(false);
        tool.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        // The search button is kept in a field because closeProgressWindow resets its tooltip.
        searchButton = tool.add(searchMonitorAction);
        searchButton.setToolTipText("Search for connected monitor");
        
        JButton button = tool.add(downloadDataAction);
        button.setRolloverEnabled(true);
        button.setToolTipText(SplashWindow.resources.getString("main.frame.menu.file.download.tooltip"));
        tool.add(Box.createRigidArea(new Dimension(2, 2)));

        button = tool.add(monitorInfoAction);
        button.setToolTipText(SplashWindow.resources.getString("TEST COMMUNICATION WITH MONITOR"));

        button = tool.add(startLogingAction);
        button.setToolTipText(SplashWindow.resources.getString("main.frame.menu.file.start"));

        button = tool.add(stopLogingAction);
        button.setToolTipText(SplashWindow.resources.getString("main.frame.menu.file.stop"));
        // Logging is off at start, so only the start action may be enabled.
        stopLogingAction.setEnabled(false);

        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/Help16.gif"));
        button = new JButton(icon);
        button.addActionListener(helpListener);
        button.setEnabled(false);
        button.setToolTipText(SplashWindow.resources.getString("main.frame.menu.help.content.tooltip"));

        loggingItem = new JLabel(SplashWindow.resources.getString("main.frame.logging.indicator.stopped"));
        loggingItem.setIcon(notLoggingIcon);
        // A wide separator pushes the logging label away from the buttons.
        tool.addSeparator(new Dimension(100, 1));
        tool.add(loggingItem);
        button.setRolloverEnabled(true);
        tool.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        getContentPane().add(tool, BorderLayout.NORTH);
    }

    /**
     * Creates the shared actions; each wraps one private method, so changing a behaviour means
     * changing that method, not the menu or toolbar.
     */
    private void createAction()
    {
        ImageIcon icon = new ImageIcon(getClass().getResource("/resources/SaveAs16.gif"));
        saveAsAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.file.saveas"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveGraphics(evt);
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/Preferences16.gif"));
        preferAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.setting.configure"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showPreferenceDialog();
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/Properties16.gif"));
        portAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.setting.commport"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showSettingDialog();
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/About16.gif"));
        aboutAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.help.about"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showAboutDialog();
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/Help16.gif"));
        helpAction = new AbstractAction(SplashWindow.resources.getString("CONTENTS"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/Import16.gif"));
        downloadDataAction = new AbstractAction(SplashWindow.resources.getString("DOWNLOAD LOGGED DATA"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                downloadData();
            }
        };

        icon = new ImageIcon(getClass().getResource("/resources/Export16.gif"));
        exportAction= new AbstractAction(SplashWindow.resources.getString("main.frame.menu.file.export"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
                doExportData();
            }
        };

        currentViewAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.view.real"), null)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showCurrentView();
            }
        };
        icon = new ImageIcon(getClass().getResource("/resources/History16.gif"));
        historyAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.view.log.graph"), null)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showHistoryView();
            }
        };
        dailyViewAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.view.daily"), null)
        {
            public void actionPerformed(ActionEvent evt)
            {
                showDailyView();
            }
        };
        backupAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.tools.zip"), null)
        {
            public void actionPerformed(ActionEvent evt)
            {
                doBackupData();
            }
        };
        restoreAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.tools.unzip"), null)
        {
            public void actionPerformed(ActionEvent evt)
            {
                doRestoreData();
            }
        };
        
        icon = new ImageIcon(getClass().getResource("/resources/binocular--arrow_16x16.png"));
        searchMonitorAction = new AbstractAction(SplashWindow.resources.getString("search.port"), icon)
        {
            public void actionPerformed(ActionEvent evt)
            {
               doSearchMonitor();
            }
        };
        
        monitorInfoAction = new AbstractAction(SplashWindow.resources.getString("TEST COMMUNICATION"), connectIcon)
        {
            public void actionPerformed(ActionEvent evt)
            {
               testCommunication();
            }
        };
        
        startLogingAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.file.start"), startIcon){
            public void actionPerformed(ActionEvent evt)
            {
                startDataLogging();
            }
        };
        // Calls the same toggle as the start action; while logging is on the toggle goes to
        // doStoping.
        stopLogingAction = new AbstractAction(SplashWindow.resources.getString("main.frame.menu.file.stop"), stopIcon){
            public void actionPerformed(ActionEvent evt)
            {
                startDataLogging();
            }
        };

    }

    /**
     * Enables or disables the actions that need a live monitor; actions on stored data only
     * (export, backup, restore, history, daily view) are left as they are.
     */
    public void setMonitorFunctions(boolean able){
        searchMonitorAction.setEnabled(able);
        portAction.setEnabled(able);
        monitorInfoAction.setEnabled(able);
        preferAction.setEnabled(able);
        // While logging is on the start action stays off, even when able is true, so logging
        // cannot be started twice; the stop action is not touched here.
        if(loggingStarted)
        	startLogingAction.setEnabled(false);
        else
        	startLogingAction.setEnabled(able);
        downloadDataAction.setEnabled(able);
        sensorInfoItem.setEnabled(able);
        currentViewAction.setEnabled(able);
        realTimeMenuItem.setEnabled(able);
        
        validate();
        repaint();
    }


    /**
     * Asks the user for a new gain, writes it into the parameter array at index 11, where the
     * dialog's current value is also read, and uploads the parameters on a background thread.
     */
    public void setSensorParams(SensorParameters param){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        JLabel label = new JLabel(SplashWindow.resources.getString("SENSOR GAIN"));
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(5, 5, 5, 5), 0, 0));
        JTextField field = new JTextField(6);
        // Index 11 is read here and written below, so both must keep pointing at the same field.
        field.setText(""+param.getParameters()[11]);
        panel.add(field, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                  new Insets(5, 5, 5, 5), 0, 0));
        int option = JOptionPane.showConfirmDialog(this, panel,
            SplashWindow.resources.getString("CALIBRATE GAIN"), JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE);
        if(option == JOptionPane.OK_OPTION){

            try{
                // Example: "1.25" becomes 1.25f; an empty field or "abc" throws
                // NumberFormatException, the message below is shown and nothing is uploaded.
                float gain = Float.parseFloat(field.getText().trim());
                param.setFieldValue(11, gain);

                new SensorParameterUploadThread(this, param).start();
            }catch(Exception e){
                JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("THE INPUT GAIN VALUE WAS NOT CORRECT"));
            }
        }

    }

    /**
     * Disposes whichever window progressWin holds, a search ProgressWindow or the download window,
     * without changing the state of any action.
     */
    public void downloadFinish(){
        if(progressWin != null){
            progressWin.dispose();
        }
    }

    /**
     * Closes the live views so they stop taking new points; after dispose, isClosed returns true,
     * so addNewPointToGraph skips them.
     */
    public void  disposeRealTimeWindows(){
        if(realTimeTableView != null && realTimeTableView.isClosable()){
            realTimeTableView.performClose();
            realTimeTableView.dispose();
        }
        if(currentView != null && currentView.isClosable()){
            currentView.performClose();
            currentView.dispose();
        }

    }
    /**
     * Static so that other classes can ask through isDataLoggingStarted; startLogging sets it and
     * stopLogging clears it.
     */
    public static boolean loggingStarted = false;
    private SearchMonitorThread searchThread;
    /**
     * Clears the live views and the logging state, disables the monitor actions, then starts the
     * search thread behind a progress window.
     */
    private void doSearchMonitor(){
        disposeRealTimeWindows();
        // Cleared before setMonitorFunctions runs so that call does not keep the start action tied
        // to an old logging state.
        loggingStarted = false;
        stopLogingAction.setEnabled(false);
        setMonitorFunctions(false);
        // Kept in progressWin, so closeProgressWindow, downloadFinish or closeAnyProgress can
        // dispose it.
        progressWin = new ProgressWindow(this, SplashWindow.resources.getString("searching.monitor.message"));
        searchThread = new SearchMonitorThread(this);

        searchThread.start();
    }

    /**
     * Checks that the monitor answers: for any protocol other than S500_V6_x it queries the port
     * directly, otherwise a MonitorInfoRequester thread does the work.
     */
    private void testCommunication(){
        if(monitorInfo.getS500Protocal() != MonitorInfoData.S500_V6_x){
            try{
            	// Pauses the receiver so this method, not the receiver, reads the reply.
            	CommPort.hangOnReceiver();
                InputStream in = CommPort.getInputStream();
                // Throws away bytes already waiting, so an old frame is not read as the reply.
                in.skip(in.available());
	            MonitorCommand.sendCommand(MonitorCommand.SENSOR_VERSION, CommPort.getOutputStream());
	            // Gives the monitor half a second to answer before the reply is read.
	            try{Thread.sleep(500);}catch(Exception e){}
	            CommData commData = RS232Receiver.getCommData(in, 16);
	            // A reply whose data does not pass processSensorInfoData shows no dialog; the
	            // method still resumes the receiver and returns.
	            if(!commData.isTimeOut()){
	            	byte []rep = commData.getBuffer();
	            	if(SearchMonitorThread.processSensorInfoData(rep)){
	            		String message = SplashWindow.resources.getString(" MONITOR NAME")+"S500"+
	                        SplashWindow.resources.getString("MONITOR VERSION")+"5.x"+"\n "+SplashWindow.resources.getString("MONITOR_ID")+": 1";
	            		String title = SplashWindow.resources.getString("MONITOR INFO");
	            		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
	            	}
	            	// Each exit path resumes the receiver, but only when PC logging is on, because
	            	// logging depends on it.
	            	if(isDataLoggingStarted())
	            		CommPort.contReceiver();
	            	return;
	            }
          	  JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("MONITOR NOT REPLY PLEASE CHECK CONNECTION"));
          	  if(isDataLoggingStarted())
          		  CommPort.contReceiver();
            }catch(Exception e){
            	logger.error(e);
            	JOptionPane.showMessageDialog(this, "Exception occured, please check serial port.\n"+e.getMessage());
            	if(isDataLoggingStarted())
            		CommPort.contReceiver();
            }
        }else{
            new MonitorInfoRequester(this).start();
        }

    }

    /**
     * Toggles on loggingStarted: off starts monitoring, on asks how to stop.
     */
    private void startDataLogging()
    {
        if (!loggingStarted)
        {
            doMonitoring();
        }
        else
        {
            doStoping();
        }

    }
    private StartLoggingThread startLoggingThread = null;
    /**
     * Starts logging on a StartLoggingThread, once the port has been created.
     */
    private void doMonitoring()
    {

        // isCommPortCreated already tells the user when the port is missing, so this just returns.
        if(!isCommPortCreated()){
            return;
        }
        if(startLoggingThread != null)
        	System.out.println("startLoggingThread.isAlive(): " +startLoggingThread.isAlive());
        // Starts a new thread only when none exists or the last one has finished, so two starts
        // cannot overlap; the flag and buttons change in startLogging, not here.
        if(startLoggingThread == null || !startLoggingThread.isAlive()){
        	startLoggingThread = new StartLoggingThread(this, CommPort);
        	startLoggingThread.start();
        }
    }

    /**
     * Resumes the receiver before setting the flag, then swaps the buttons and the state label.
     */
    public void startLogging()
    {
    	CommPort.startReceiver();
        loggingStarted = true;
        startLogingAction.setEnabled(false);
    	stopLogingAction.setEnabled(true);
        loggingItem.setText(SplashWindow.resources.getString("main.frame.logging.indicator.started"));
        loggingItem.setIcon(loggingIcon);
    }


    public static boolean isDataLoggingStarted()
    {
        return loggingStarted;
    }

    /**
     * Yes stops PC logging and sends the stop command to the monitor; No stops PC logging only;
     * Cancel or closing the dialog leaves everything running.
     */
    public void doStoping()
    {
        if (loggingStarted)
        {
            String message = SplashWindow.resources.getString("real.frame.stop.option.message");
            String title = SplashWindow.resources.getString("real.frame.stop.option.title");
            int option = JOptionPane.showConfirmDialog(this, message, title,
                                                       JOptionPane.YES_NO_CANCEL_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.CANCEL_OPTION ||
                option == JOptionPane.CLOSED_OPTION)
            {
                return;
            }
            // PC logging stops before the command is sent, so a serial error below leaves the
            // program stopped even if the monitor keeps logging.
            stopLogging();
            if(option == JOptionPane.NO_OPTION)
                return;
            try{
            	MonitorCommand.sendStopDataLoggingCMD(CommPort.getOutputStream());
            }catch(Exception e){
            	logger.error(e.getMessage());
            	JOptionPane.showMessageDialog(this, "Serial port exception occured, please check serial port.\n"+e.getMessage());
            }
        }

    }

    /**
     * Pauses the receiver and resets the buttons; clearing startLoggingThread lets the next
     * doMonitoring start a fresh thread.
     */
    public void stopLogging()
    {
        CommPort.hangOnReceiver();
        loggingStarted = false;
        startLogingAction.setEnabled(true);
        stopLogingAction.setEnabled(false);
        loggingItem.setText(SplashWindow.resources.getString("PC LOGGING NOT STARTED"));
        loggingItem.setIcon(notLoggingIcon);
        startLoggingThread = null;
    }

    /**
     * Loads the help set named in the resource bundle; on any failure the error is logged and the
     * help fields stay null.
     */
    private void initHelpSet()
    {
        ClassLoader loader = getClass().getClassLoader();
        String helpSetFileName = SplashWindow.resources.getString(
                "main.frame.help.set.file.name");
        URL url = HelpSet.findHelpSet(loader, helpSetFileName);
        try
        {
            mainHSet = new HelpSet(loader, url);
            mainHBroker = new AeroqualHelpBroker(mainHSet);
            helpListener = new CSH.DisplayHelpFromSource(mainHBroker);
        }
        catch (Exception ex)
        {
            logger.error(ex);
        }
    }

    /**
     * Reopens or creates the serial port, then searches again for a monitor with the new setting.
     */
    public void reconfigPort(){
        // Set back to true only through setCommPortCreated, so logging and downloads refuse to
        // start until then.
        commPortCreated = false;
        // initComPort reopens the same port, so a running receiver would read the search replies.
        if(loggingStarted)
        	stopLogging();
        if(CommPort != null)
        	CommPort.initComPort();
        else
            CommPort = new CommPortCreator(this);
        // Waits half a second before the search starts.
        try{Thread.sleep(500);}catch(Exception e){}
        disposeRealTimeWindows();
        setMonitorFunctions(false);
        progressWin = new ProgressWindow(this, SplashWindow.resources.getString("searching.monitor.message"));
        // This search gets the port passed in, unlike doSearchMonitor, and its thread is not kept
        // in searchThread.
        new SearchMonitorThread(this, CommPort).start();
    }
    //variables
    public boolean commPortCreated = false;
    PreferenceDialog configureDialog;
    /**
     * Shared by the search ProgressWindow and the download window; a new one replaces the
     * reference without disposing the old one.
     */
    JWindow progressWin;
    private ProgressWindow exportProgress;
    private JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenuItem saveMenuItem;
    private JMenuItem exitMenuItem;
    private JMenu setMenu;
    private JMenuItem preferenceMenuItem;
    private JMenuItem portMenuItem;
    private JMenuItem importMenuItem;
    private JMenu helpMenu;
    private JMenuItem contentsMenuItem;
    private JMenuItem aboutMenuItem;

    public void setCommPortCreated(boolean create)
    {
        commPortCreated = create;
    }
    /**
     * Also shows a message when the port is missing, so call it only where the user should see
     * that; downloadData reads the field directly to show its own message.
     */
    public boolean isCommPortCreated(){
        if(!commPortCreated){
            String message = SplashWindow.resources.getString("serialport.not.created.message");
            JOptionPane.showMessageDialog(this, message);
        }
        return commPortCreated;
    }

    /**
     * Errors while removing are only printed, so the caller goes on either way.
     */
    public void removeFrameFromWindowMenu(JInternalFrame view)
    {
        try{
            scrollDeskTop.remove(view);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setSaveAsMenuItemEnabled(boolean able)
    {
        saveAsAction.setEnabled(able);
    }

    private void showPreferenceDialog()
    {
        // Kept in a field so refreshRealView can refresh it while it is showing.
        configureDialog = new PreferenceDialog(this, true);
        ComponentHelper.setComponentLocation(configureDialog);
    }
    private void showGraphConfig(){
        JDialog dialog = new GraphConfigureDialog(this, null);
        ComponentHelper.setComponentLocation(dialog);
    }

    private void showSettingDialog()
    {
        JDialog dialog = new PortSetupDialog(this, true);
        ComponentHelper.setComponentLocation(dialog);
    }

    /**
     * Opens the live table view, or keeps the open one; construction errors are logged and no
     * frame is added.
     */
    private void showRealTimeTableView(){
    	try{
            if (realTimeTableView == null || realTimeTableView.isClosed())
            {
            	realTimeTableView = new RealTimeTableView(this);
                scrollDeskTop.add(realTimeTableView);
                scrollDeskTop.validate();
            }
        }catch(Exception e){
        	logger.error(e);
        }
    }

    private void showCurrentView()
    {
    	try{
            if (currentView == null || currentView.isClosed())
            {
                currentView = new CurrentViewFrame(this);
                scrollDeskTop.add(currentView);
                scrollDeskTop.validate();
            }
        }catch(Exception e){
        	logger.error(e);
        }

    }

    /**
     * Unlike the two views above, exceptions from the constructor here propagate to the caller.
     */
    private void showHistoryView()
    {
        if (historyView == null || historyView.isClosed())
        {
        	historyView = new HistoryGraphViewFrame(this);
            scrollDeskTop.add(historyView);
            scrollDeskTop.validate();
        }
    }
    private void showDailyView()
    {
        if (dailyView == null || dailyView.isClosed())
        {
            dailyView = new DailyViewFrame(this);
            scrollDeskTop.add(dailyView);
            scrollDeskTop.validate();
        }
    }
    /**
     * Does nothing unless the preference dialog is on screen.
     */
    public void refreshRealView(){
    	if(configureDialog != null && configureDialog.isShowing())
    		configureDialog.refreshSettings();
    }
    /**
     * Zips the db folder under the working directory into a file the user picks, then reports
     * success; any error is logged and shown.
     */
    private void doBackupData(){
        try
        {
            chooser.setFileFilter(new ZipFileFilter());
            chooser.setDialogTitle(SplashWindow.resources.getString("main.frame.dialog.zipfile.title"));
            int value = chooser.showSaveDialog(this);
            if (value == JFileChooser.APPROVE_OPTION)
            {
                File file = chooser.getSelectedFile();
                File filetemp = new File(".");
                // Gives a relative path such as "./db", so the folder depends on the directory the
                // program was started in.
                String dir =  filetemp.getPath()+ System.getProperty("file.separator")+"db";

                // When ".zip" is missing, it is added to the chosen file, which is the one written.
                // Example: entering "backup" in C:\data writes C:\data\backup.zip.
                if (!file.getName().toLowerCase().endsWith(".zip"))
                {
                    file = new File(file.getPath() + ".zip");
                }
                String fileName = file.getPath();
                FileZipTools.zip(dir, fileName);
                String message = SplashWindow.resources.getString("main.frame.backup.option.message");
                String title = SplashWindow.resources.getString("main.frame.backup.option.title");
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (Exception e){
            logger.error(e);
            JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
        }

    }
    /**
     * Asks for confirmation first, then unzips the chosen file and ends the program.
     */
    private void doRestoreData(){
        String message = SplashWindow.resources.getString("main.frame.restore.option.message");
        String title = SplashWindow.resources.getString("title.warning");
        int option = JOptionPane.showConfirmDialog(this, message, title,
                     JOptionPane.OK_CANCEL_OPTION,
                     JOptionPane.WARNING_MESSAGE);
        if (option != JOptionPane.OK_OPTION)
        {
            return;
        }
        try
        {
            chooser.setFileFilter(new ZipFileFilter());
            chooser.setDialogTitle(SplashWindow.resources.getString("main.frame.dialog.unzip.title"));
            int value = chooser.showOpenDialog(this);
            if (value == JFileChooser.APPROVE_OPTION)
        	{
            	File file = chooser.getSelectedFile();
            	// The empty string is passed as is to the unzip helper.
            	FileZipTools.upzip(file, "");
            	message = SplashWindow.resources.getString("main.frame.restore.finish.message");
                title = SplashWindow.resources.getString("main.frame.restore.finish.title");
                JOptionPane.showMessageDialog(this, message);
                logger.info(message);

                // the restored database is only picked up on the next start
                System.exit(0);
        	}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
        }

    }

    private void showAboutDialog()
    {
        JDialog dialog = new AboutDialog(this, true);
        ComponentHelper.setComponentLocation(dialog);
    }
    /**
     * Sends a new reading to any open live view, then stores it; a SQLException reaches the caller
     * after the views have been updated.
     */
    public void addNewPointToGraph(ReadingData data) throws SQLException{
    	if(currentView != null && !currentView.isClosed())
    		currentView.addNewPointToGraph(data);
    	if(realTimeTableView != null && !realTimeTableView.isClosed())
    		realTimeTableView.addGasData(data);
    	dbServerManager.createOzoneData(data);
    }
    /**
     * Stores a downloaded reading without updating any view.
     */
    public void storeDownloadedData(ReadingData data) throws SQLException{
    	
    	dbServerManager.createOzoneData(data);
    } 

    private void saveGraphics(ActionEvent evt)
    {
        if (currentView != null && !currentView.isClosed())
        {
        }
    }

    /**
     * Pushes changed preferences to the open current, live table and history views; the daily view
     * and export frame are not updated here.
     */
    public void updatePreferenceData()
    {
        if (currentView != null && !currentView.isClosed())
        {
            currentView.updatePreferenceData();
        }
        if (realTimeTableView != null && !realTimeTableView.isClosed())
        {
            realTimeTableView.updatePreferenceData();
        }
        if (historyView != null && !historyView.isClosed())
        {
            historyView.updatePreferenceData();
        }
    }
    /**
     * Stops PC logging, shows the download window, disables the monitor actions and starts the
     * download on a SensorInfoRequester thread.
     */
    private void downloadData(){
        String message = SplashWindow.resources.getString("serialport.beenused.message");
        // Reads the field directly so the user gets this message, not the one from
        // isCommPortCreated.
        if(!commPortCreated)
        {
            JOptionPane.showMessageDialog(this, message);
            return;
        }
        stopLogging();

        message = SplashWindow.resources.getString("main.frame.download.progres.message");
        showProgressBar();
        setMonitorFunctions(false);
        new SensorInfoRequester(this, true, true).start();
    }
    /**
     * Builds an undecorated 300x60 window with a progress bar and stores it in progressWin, so the
     * close methods can dispose it.
     */
    private void showProgressBar(){
        JPanel panel = new JPanel();
        panel.setBackground(Color.lightGray);
        panel.setBorder(new LineBorder(Color.black));
        panel.setLayout(new GridBagLayout());
        JLabel label = new JLabel(SplashWindow.resources.getString("DOWNLOADING DATA"));
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(7, 7, 7, 7), 0, 0));
        // The maximum starts at 32752 / 4 = 8188 until setDownloadProgressMaxvalue replaces it.
        downloadProgressBar = new JProgressBar(0, 32752/4);
        downloadProgressBar.setStringPainted(true);
        downloadProgressBar.setValue(0);
        panel.add(downloadProgressBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                  GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                  new Insets(0, 7, 7, 7), 0, 0));
        progressWin = new JWindow(this);
        progressWin.getContentPane().setLayout(new BorderLayout());
        progressWin.getContentPane().add(panel, BorderLayout.CENTER);
        progressWin.setSize(300, 60);
        // On a 1920x1080 screen the window lands at (810, 510).
        setComponentLocation(progressWin);
        progressWin.setVisible(true);
    }
    /**
     * Sets the total used by the percentage text; call showProgressBar first or
     * downloadProgressBar is null.
     */
    public void setDownloadProgressMaxvalue(int count){
        downloadProgressBar.setMaximum(count);
        downloadProgressBar.validate();
        downloadProgressBar.repaint();
    }
    /**
     * Example: with maximum 8188 a value of 2047 shows 25%.
     */
    public void updateDownloadProgress(int value){
        downloadProgressBar.setValue(value);
        downloadProgressBar.validate();
        downloadProgressBar.repaint();
    }
    public void closeProgressWindow(){
        if(progressWin != null)
            progressWin.dispose();
        // The receiver is resumed only while PC logging is on; a search or a download stopped it,
        // and StartLoggingThread reads the monitor's reply itself.
        if(currentView != null && isDataLoggingStarted())
        	CommPort.contReceiver();
        // Only the search and port actions come back here; the other monitor actions wait for
        // setMonitorFunctions.
        searchMonitorAction.setEnabled(true);
        portAction.setEnabled(true);
        searchButton.setToolTipText("Search for connected monitor");
    }
    /**
     * Disposes both progress windows without resuming the receiver or enabling any action.
     */
    public void closeAnyProgress(){
        if(progressWin != null)
            progressWin.dispose();
        if(exportProgress != null)
            exportProgress.dispose();

    }

    /**
     * Opens one export frame at a time; the loading window is shown first and is disposed by
     * closeExportProgress or closeAnyProgress.
     */
    private void doExportData(){
       	if(exportFrame == null ||exportFrame.isClosed()){
       		String message = SplashWindow.resources.getString("main.frame.load.data.message");
            exportProgress = new ProgressWindow(this, message);
            exportFrame = new ExportFileFrame(this);
            scrollDeskTop.add(exportFrame);
            scrollDeskTop.validate();
        }
    }

    public void closeAllFrames(){
        // Lists every frame this window can open; each closes through its own default close
        // operation.
        JInternalFrame[] frames = {currentView, historyView, dailyView, exportFrame, realTimeTableView};
        for (int i = 0; i < frames.length; i++)
            if (frames[i] != null && !frames[i].isClosed())
                frames[i].doDefaultCloseAction();
    }

    public void closeExportProgress(){
        if(exportProgress != null)
            exportProgress.dispose();
    }
    public CommPortCreator getCommPort(){
        return CommPort;
    }

    /**
     * Both the Exit item and the window close button end up in closeProgram.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt)
    {
        closeProgram();
    }

    private void exitForm(WindowEvent evt){
    	closeProgram();
    }

    /**
     * Shuts down the database server, closes the port if there is one, logs the time and exits; on
     * an exception the rest is skipped, but the error and time are still logged and the process
     * still exits.
     */
    private void closeProgram(){
    	try{
    		dbServerManager.shutdown();
    		if(CommPort != null)
    			CommPort.closeSerialPort();
    		logger.info("S500 software Closed at: "+Calendar.getInstance().getTime());
    		System.exit(0);
    	}catch(Exception e){
    		logger.error(e);
    		logger.info("S500 software Closed at: "+Calendar.getInstance().getTime());
    		System.exit(0);
    	}
    }

    /**
     * Shows the splash window, sets up logging, builds and maximises the main frame, then removes
     * the splash.
     */
    public static void main(String[] args){
    	JWindow splash = new SplashWindow();
    	splash.setVisible(true);
    	try{
        	File file=new File(".");
            // The log configuration is read from the resources folder under the working directory.
            String dir=file.getAbsolutePath()+"/resources/";
    		// Example: started in /home/u/app this reads /home/u/app/./resources/S500.lcf, because
    		// getAbsolutePath keeps the "." part of the path.
    		PropertyConfigurator.configure(dir+"S500.lcf");
    		// Writes a blank line first so each run's entries start apart from the last run's.
    		logger.info("\n");
        	logger.info("S500 software started at: "+Calendar.getInstance().getTime());

    	}catch(Exception e){e.printStackTrace();}
        // The constructor exits the process itself when it fails, so the lines below run only with
        // a complete frame.
        AeroqualMainFrame aqFrame = new AeroqualMainFrame();

        aqFrame.setVisible(true);
        aqFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        splash.dispose();

    }

}
