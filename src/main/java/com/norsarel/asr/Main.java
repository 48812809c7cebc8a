/*
 * Starts the point-of-sale application: system properties are loaded from GdPos.env, then logging,
 * the Engine singleton and library version checks run before the GUI, the optional customer
 * display, configuration, device drivers and the main window are brought up in a fixed order. The
 * static fields are shared with createCID and initCID. createCID must run before the Gui is built,
 * because the Gui receives panelCID. initCID runs after, because it needs the frame size. The
 * VERSION_COMPATIBILITY_2 flag selects the parameter, device I/O and configuration variants
 * throughout.
 */
package com.norsarel.asr;

import com.norsarel.idcreader.DcVersion;
import com.norsarel.jutils.Log;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class Main
{
    private static final com.norsarel.jutils.Version REQUIRED_LIBUTILS_VERSION =
            new com.norsarel.jutils.Version(1, 0, 2);

    private static final com.norsarel.jutils.Version REQUIRED_IDCR_DC_VERSION =
            new com.norsarel.jutils.Version(4, 2, 1);
    
    /**
     * Shared between main and the CID helpers; panelCID stays null unless createCID builds a
     * display.
     */
    private static Gui     gui   = null;
    private static IGdPosCid panelCID   = null;
    private static EngineEvents  listener   = null;
    private static Engine engine  = null;


    public static void main(String[] args)
    {
        // Загрузка системных свойств из GdPos.env
        try {
            // Loading into the system properties makes every later System.getProperty call see
            // these values. A missing file exits with 255 before the log exists, hence System.out.
            System.getProperties().load(new FileInputStream("GdPos.env"));
        } catch(IOException ex) {
            System.out.println(ex.toString());
            System.exit(255);
        }

        // Only "yes", in any letter case, enables compatibility mode; any other value or an absent
        // property disables it.
        boolean versionComp = System.getProperty("VERSION_COMPATIBILITY_2", "no").equalsIgnoreCase("yes");

        // Инициализация лога
        Log.init();
        // Инициализация версии
        String className = System.getProperty("VERSION", "");
        // The optional VERSION class only extends the version string; when the instance is null,
        // posVersion stays the base version.
        IVersion version = (IVersion) com.norsarel.jutils.Util.createInstance(className);
        String posVersion    = new Version().get(versionComp);
        if(version != null)
            posVersion = new Version().get(versionComp)+" "+version.get();

        Log.group(Engine.class).info("---------------------------------------------");
        Log.group(Engine.class).info("Logger Initialized");
        // инициализация Engine
        engine  = Engine.getInstance(posVersion);
        Log.group(Engine.class).info("GdPos "+engine.getVersion());
        Log.group(Engine.class).info("Current Theme: "+ThemeMgr.getInstance().getCurrentTheme().getName());
        Log.group(Engine.class).info("Theme Description: "+ThemeMgr.getInstance().getCurrentTheme().getDescription());
        Log.group(Engine.class).info("Theme Directory: "+ThemeMgr.getInstance().getCurrentTheme().getDirectory());

        /* Проверка версии "jutils" */
        {
            com.norsarel.jutils.Version libutilsVersion = com.norsarel.jutils.Version.JUTILS_VERSION;
            Log.group(Engine.class).info("Libutils Version: " + libutilsVersion.toString() +
                                                                 " (required " + REQUIRED_LIBUTILS_VERSION + ")");

            // A negative comparison means the library is older than required, and startup aborts
            // with an exception before any window exists.
            if(libutilsVersion.compareTo(REQUIRED_LIBUTILS_VERSION) < 0)
            {
                throw new RuntimeException("Required libutils version is: " + REQUIRED_LIBUTILS_VERSION.toString());
            }
        }

        /* Проверка версии "idcreader-dc" */
        {
            com.norsarel.jutils.Version idcrDcVersion = DcVersion.IDCR_DC_VERSION;
            Log.group(Engine.class).info("idcreader-dc version: " + idcrDcVersion.toString() +
                                                                    " (required " + REQUIRED_IDCR_DC_VERSION + ")");

            if(idcrDcVersion.compareTo(REQUIRED_IDCR_DC_VERSION) < 0)
            {
                throw new RuntimeException("Required idcreader-dc version is: " + REQUIRED_IDCR_DC_VERSION.toString());
            }
        }

        // Инициализация графической части
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // A non-numeric POS_DEVICE throws NumberFormatException here.
        int deviceNumber             = new Integer(System.getProperty("POS_DEVICE","0"));
        
        // The flag must be set before createCla, Param initialisation and the later branches, all
        // of which read Engine.isVersionCompatibility2().
        Engine.setVersionCompatibility2(versionComp);
        engine.createCla(); 
        if(Engine.isVersionCompatibility2())
          Param.init();
        else
          Param_v3.init();

        String defaultDevIo = Engine.isVersionCompatibility2() ? "com.norsarel.asr.DevIoFiscal" : "com.norsarel.asr.DevIoBase";
        DevIo.init(System.getProperty("DEVIO_CLASSNAME", defaultDevIo));
        
        createCID();

        // Only indexes from 1 to gs.length-1 select a screen; for example, POS_DEVICE=2 with two
        // screens, or the default 0, passes null.
        gui   = new Gui( deviceNumber>0 && deviceNumber<gs.length
                         ? gs[deviceNumber].getDefaultConfiguration()         
                         : null, panelCID);
        // The main frame size is handed on so the customer display can match it when both share a
        // screen.
        initCID(deviceNumber, gui.panel.getFrame().getSize());
        
        listener = new EngineEvents(gui);

        engine.init(gui.panel.getFrame(), gui);

        Log.group(Engine.class).info("Screen devices: "+gs.length);
        // Добавление в Gui обработчика событий открытия и закрытия окна
        gui.panel.getFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent event) {
              Engine.getInstance().eventInit();
            }

            @Override
            public void windowClosing(WindowEvent event) {
                Engine.getInstance().eventStop(1);
            }
        });
        
        XmlOverrideHierarchy xml= null;
        String posConfigFileName = Engine.isVersionCompatibility2() ? "POSConfigurations" : "P_REGCONF";
        xml = new XmlOverrideHierarchy(posConfigFileName);
        
        // When create() returns true, configuration is read from its merged output file. A failure
        // stops with EXITCODE_ON_CONFIG_ERROR (default 1) and returns, skipping drivers and window
        // display.
        if(xml.create()==true)
        {
          if (POSConfigurations.getInstance().initialize(xml.getFileNameOutput()) == false)
            { // ошибка инициализации
              Engine.getInstance().eventStop(Integer.parseInt(System.getProperty("EXITCODE_ON_CONFIG_ERROR","1")));
              return;
            }
            POSConfigurations.getInstance().configurationManager();
        }
        else
        { // один файл конфигурации
          POSConfigurations.getInstance().log();
          // In the single-file case a failed initialise stops startup only in compatibility-2
          // mode; otherwise configurationManager still runs.
          if (POSConfigurations.getInstance().initialize() == false && Engine.isVersionCompatibility2())
            { // ошибка инициализации
              Engine.getInstance().eventStop(Integer.parseInt(System.getProperty("EXITCODE_ON_CONFIG_ERROR","1")));
              return;
            }
            POSConfigurations.getInstance().configurationManager();
        }

        // Any value other than "true", ignoring case, turns this off.
        engine.setUseXInvokerAndWait(System.getProperty("asr.UseXInvokerAndWait", "true").equalsIgnoreCase("true"));

        // Инициализация драйверов
        DPMgr.getInstance().create();
        // Установка слушателей
        DPMgr.getInstance().addPropertyListener(listener);
        // Инициализация источника PLU
        GdPrice.initSrcPlu();
        // Показ главного окна

        gui.panel.show();
        gui.panel.getFrame().toFront(); // Выводит окно на передний план

        // Insets are subtracted to log the client area. For example, a 1024x768 window with a
        // 30-pixel top inset gives 1024x738.
        Dimension d = gui.panel.getActualSize();
        Insets    insets = gui.panel.getFrame().getInsets();
        Log.group(Engine.class).info("Window "+d.width+"x"+d.height);
        d.width  -= insets.left + insets.right;
        d.height -= insets.top  + insets.bottom;

        {  // Открытие станции печати, если она настроена
          // The printing station is optional, so it is opened only when one was set.
          if (ValidationMgr.getInstance().customPrintingStation != null)
            ValidationMgr.getInstance().customPrintingStation.open();
        }

        Log.group(Engine.class).info("Client "+d.width+"x"+d.height);

        // Подписка на события перезагрузки на уровне приложения
        GuiEventManager.get().addListener(new RebootHandler());
    }
    
    /**
     * A customer display is built only when CID_CLA or CID_ENABLE equals 1 and screen CID_DEVICE
     * (default 1) exists. A native theme loads GdPosCID by class name; other themes use XGdPosCid.
     */
    private static void createCID()
    {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = ge.getScreenDevices();
      int deviceNumberCID = Integer.parseInt(System.getProperty("CID_DEVICE", "1")); 
      boolean enableCid = Integer.parseInt(System.getProperty("CID_CLA", "0")) == 1 
              || Integer.parseInt(System.getProperty("CID_ENABLE","0"))   == 1;
      if (gs.length > deviceNumberCID && enableCid)
      {
        if (ThemeMgr.getInstance().getCurrentTheme().isNative())
          panelCID = (IGdPosCid) com.norsarel.jutils.Util.createInstance("com.norsarel.asr.GdPosCID");
        else
          panelCID = new XGdPosCid();
        Log.group( Engine.class ).info("Default: " + gs[deviceNumberCID].getDefaultConfiguration().getBounds().width + " x " + gs[deviceNumberCID].getDefaultConfiguration().getBounds().height);     
      }
    }
    
    /**
     * The frame size is kept only when the main window is on the CID screen; with the defaults
     * (POS_DEVICE 0, CID_DEVICE 1) pos becomes null. Nothing happens when createCID built no
     * panel.
     */
    private static void initCID(int deviceNumber, Dimension pos)
    {
      if (deviceNumber != new Integer(System.getProperty("CID_DEVICE", "1")))
      	pos = null;
      if (panelCID != null)
      {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        int deviceNumberCID = Integer.parseInt(System.getProperty("CID_DEVICE", "1")); 
    	// The index is within range here because createCID created the panel only after checking
    	// gs.length against the same property.
    	panelCID.init("JPos++ CID  " + engine.getVersion(), gs[deviceNumberCID].getDefaultConfiguration(), new HashMap<String, Object>(), pos);
      }
    }
}
