/*
 * Exports the terminal's state as plain-text files whose fields are joined by a configurable
 * separator. It writes a static data file, a dynamic data file, a JPOS device status file, five
 * authorization-service files, an append-only fiscal error file and numbered trap files. One
 * shared instance is configured through the setters, and the writing entry points return at once
 * while the enabled flag is false. saveAll clears the fiscal error file and writes the static
 * data, then calls updateDynamicData, which rewrites the dynamic, device and authorization files
 * no more often than the configured wait allows. Trap values are collected by index through
 * addTrapVariable and flushed together by writeTraps.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.as_config.Connection;
import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpos.BaseJposControl;
import jpos.JposException;

import org.apache.log4j.Level;

/**
 * FileSnmp is responsible to write the contents of Management Objects to files.
 */
class FileSnmp {
    /**
     * Index for the array traps to set the variable where the connection error will be saved.
     */
    final static int TRAP_CONNECTION_ERROR = 0;
    /**
     * Index for the array traps to set the variable where the xml parser error name will be saved.
     */
    final static int TRAP_PARSE_XML_ERROR_NAME = 1;
    /**
     * Index for the array traps to set the variable where the xml parser error message will be saved.
     */
    final static int TRAP_PARSE_XML_ERROR_MESSAGE = 2;

    /**
     * Created lazily by getInstance on first use and then reused for every later call.
     */
    private static FileSnmp instance;
    /**
     * Master switch, false until setEnabled(true). While it is false, saveAll, updateDynamicData,
     * addTrapVariable, writeTraps and addFiscalError return without touching any file or the trap
     * list.
     */
    private boolean enabled;
    /**
     * Put between the fields of every line written by this class. It is joined by plain string
     * concatenation, so it must be set before the first save.
     */
    private String fieldSeparator;
    /**
     * The file paths below are all optional: a null or empty value makes the matching save method
     * return without creating that file.
     */
    private String staticDataFilePath;
    private String dynamicDataFilePath;
    private String jposStatusFilePath;
    private String authorizationGeneralFilePath;
    private String authorizationComponentsFilePath;
    private String authorizationConnectionsFilePath;
    private String authorizationPersistentFilePath;
    private String authorizationStatisticsFilePath;
    private String fiscalErrorFilePath;
    /**
     * Command line run through Runtime.exec when the static data is saved; its first output line
     * becomes the MAC address field, and a null or empty command gives an empty field.
     */
    private String macAddressCmd;
    private String serialNumberCmd;
    /**
     * Minimum gap between two dynamic writes. Zero or a negative value lets every call write.
     */
    private int millisecondsToWait;
    /**
     * Time of the last dynamic write that passed the wait check. It starts at 0, so the first
     * updateDynamicData call writes as long as the wait is shorter than the current epoch time.
     */
    private long previousTimeMillus;
    /**
     * Trap values, indexed by the TRAP_* constants. Gaps are filled with empty strings, and the
     * list is emptied after each writeTraps that reaches the folder.
     */
    private List<String> traps = new ArrayList<String>();
    private String trapFolderPath;
    /**
     * Number used in the next trap file name. It starts at 0 in each process, so an existing
     * trap.0.dat from an earlier run in the same folder is overwritten.
     */
    private int trapIndex = 0;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private FileSnmp() {
    }

    static FileSnmp getInstance() {
        if (instance == null) {
            instance = new FileSnmp();
        }
        return instance;
    }

    /**
     * Runs the full export in a fixed order: clear the fiscal errors, write the static data, then
     * the throttled dynamic update. All three failure types are logged, not thrown. An error while
     * writing the static file therefore skips updateDynamicData for this call.
     */
    void saveAll() {
        RunTime runtime = RunTime.get();
        if (!enabled) {
            return;
        }
        try {
            // The fiscal error file is deleted here, so afterwards it holds only errors added
            // after the latest saveAll.
            clearFiscalErrorFile();
            saveStaticDataFile(runtime);
            // Still subject to the wait check. On the very first call previousTimeMillus is 0, so
            // the dynamic files are written together with the static one.
            updateDynamicData();
        } catch (IOException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        } catch (InterruptedException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * Rewrites the dynamic, JPOS and authorization files when enabled and the wait has passed. It
     * can be called often: calls inside the wait window return without doing anything.
     */
    void updateDynamicData() {
        if (!enabled) {
            return;
        }
        RunTime runtime = RunTime.get();

        { // check if the milliseconds to wait have been reached
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with a wait of 5000, a last write at 10000 and a call at 13000, the elapsed
        // time is 3000, so the call returns. A call at 15000 writes and stores 15000.
        long elapsedMillis = currentTimeMillis - previousTimeMillus;
        if (elapsedMillis < millisecondsToWait) {
            return; // waiting time isn't over yet
        }
        // The time is stored before any file is written. A write that then fails still waits a
        // full interval before the next try.
        previousTimeMillus = currentTimeMillis; // set previous time
        }

        // The three groups run in this order. An exception in one is logged and skips the groups
        // after it for this call only.
        try {
            saveDynamicDataFile(runtime);
            saveJposStatusFile(runtime);
            saveAuthorizationFiles(runtime);
        } catch (IOException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * Writes the five authorization files from the running service's configuration. It returns
     * silently when there is no service or no configuration. Each file then checks its own path,
     * so any subset can be enabled.
     */
    private void
    saveAuthorizationFiles(RunTime runtime)
    throws IOException {
        AuthorizationService authorizationService = AuthorizationService.get();
        if (authorizationService == null) {
            return;
        }
        com.norsarel.asr.xml.as_config.AuthorizationService
            config = authorizationService.getConfig();
        if (config == null) {
            return;
        }
        saveAuthorizationGeneralFile(runtime, config);
        saveAuthorizationComponentsFile(runtime, config);
        saveAuthorizationConnectionsFile(runtime, config);
        saveAuthorizationPersistentFile(runtime, config);
        saveAuthorizationStatisticsFile(runtime, config);
    }

    /**
     * Rewrites the file with one line per configured connection. Each line has 14 fields: name,
     * total, failed, time spent, five totals per type and five failure counts per type.
     */
    private void
    saveAuthorizationStatisticsFile(
            RunTime runtime,
            com.norsarel.asr.xml.as_config.AuthorizationService config)
    throws IOException {
        if (authorizationStatisticsFilePath == null ||
            authorizationStatisticsFilePath.length() == 0)
        {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(authorizationStatisticsFilePath));
            // A raw list from the configuration object; each element is cast to Connection, so any
            // other element type would throw ClassCastException.
            List connectionList = config.getConnections().getConnection();
            for (Iterator it = connectionList.iterator(); it.hasNext();) {
                Connection connection = (Connection) it.next();
                String name = connection.getName();
                // Counters are looked up by the connection name, so this file has the same lines,
                // in the same order, as the connections file.
                Statistics stat = StatisticsMgr.get().getStatisticsByConnection(name);
                int total = stat.getTotal();
                int failed = stat.getFailed();
                long timeSpent = stat.getTimeSpent();
                // Type indexes 0 to 4 are read into the locals named after them. The columns
                // follow these locals, all per-type totals first and then all per-type failures.
                int authorization = stat.getTotalPerType(0);
                int cancellation = stat.getTotalPerType(1);
                int reverse = stat.getTotalPerType(2);
                int saf = stat.getTotalPerType(3);
                int query = stat.getTotalPerType(4);
                int authorizationFailed = stat.getFailedPerType(0);
                int cancellationFailed = stat.getFailedPerType(1);
                int reverseFailed = stat.getFailedPerType(2);
                int safFailed = stat.getFailedPerType(3);
                int queryFailed = stat.getFailedPerType(4);

                // Each line ends in a literal "\n" instead of the platform line separator, and the
                // last field has no separator after it.
                String line =
                    name + fieldSeparator +
                    total + fieldSeparator +
                    failed + fieldSeparator +
                    timeSpent + fieldSeparator +
                    authorization + fieldSeparator +
                    cancellation + fieldSeparator +
                    reverse + fieldSeparator +
                    saf + fieldSeparator +
                    query + fieldSeparator +
                    authorizationFailed + fieldSeparator +
                    cancellationFailed + fieldSeparator +
                    reverseFailed + fieldSeparator +
                    safFailed + fieldSeparator +
                    queryFailed +
                    "\n";

                writer.write(line);

            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Rewrites the file with one line per persistent queue in the configuration. The five fields
     * are name, pending file, historical file, historical flag as 1 or 0, and the current queue
     * size from StatisticsMgr.
     */
    private void
    saveAuthorizationPersistentFile(
            RunTime runtime,
            com.norsarel.asr.xml.as_config.AuthorizationService config)
    throws IOException {
        if (authorizationPersistentFilePath == null ||
            authorizationPersistentFilePath.length() == 0)
        {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(authorizationPersistentFilePath));
            List queueList = config.getPersistentQueues().getQueue();
            for (Iterator it = queueList.iterator(); it.hasNext();) {
                Queue queue = (Queue) it.next();
                String name = queue.getName();
                String pendingFileName = queue.getPendingFileName();
                String historicalFileName = queue.getHistoricalFileName();
                int enableHistorical = queue.isEnableHistorical() ? 1 : 0;
                // The size comes from StatisticsMgr by queue name, not from the configuration, so
                // it reflects the queue at write time.
                int size = StatisticsMgr.get().getSize(name);

                String line =
                    name + fieldSeparator +
                    pendingFileName + fieldSeparator +
                    historicalFileName + fieldSeparator +
                    enableHistorical + fieldSeparator +
                    size +
                    "\n";

                writer.write(line);

            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Rewrites the file with one line per configured connection: name, host, port, timeout and
     * encoding, all copied straight from the configuration.
     */
    private void
    saveAuthorizationConnectionsFile(
            RunTime runtime,
            com.norsarel.asr.xml.as_config.AuthorizationService config)
    throws IOException {
        if (authorizationConnectionsFilePath == null ||
            authorizationConnectionsFilePath.length() == 0)
        {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(authorizationConnectionsFilePath));
            List connectionList = config.getConnections().getConnection();
            for (Iterator it = connectionList.iterator(); it.hasNext();) {
                Connection connection = (Connection) it.next();
                String name = connection.getName();
                String host = connection.getHost();
                int port = connection.getPort();
                int timeout = connection.getTimeout();
                String encoding = connection.getEncoding();

                String line =
                    name + fieldSeparator +
                    host + fieldSeparator +
                    port + fieldSeparator +
                    timeout + fieldSeparator +
                    encoding +
                    "\n";

                writer.write(line);

            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Rewrites the file with one line for each enabled component. Disabled ones are skipped, so
     * the line count matches getEnabledComponentSize.
     */
    private void
    saveAuthorizationComponentsFile(
            RunTime runtime,
            com.norsarel.asr.xml.as_config.AuthorizationService config)
    throws IOException {
        if (authorizationComponentsFilePath == null ||
            authorizationComponentsFilePath.length() == 0)
        {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(authorizationComponentsFilePath));
            List authorizationComponentList = config.getAuthorizationComponent();
            for (Iterator it = authorizationComponentList.iterator(); it.hasNext();) {
                com.norsarel.asr.xml.as_config.AuthorizationComponent
                    authorizationComponent =
                        (com.norsarel.asr.xml.as_config.AuthorizationComponent) it.next();

                if (!authorizationComponent.isEnabled()) {
                    continue;
                }

                String name = authorizationComponent.getName();
                // A component without a persistent queue gets the literal text "no persistent" in
                // this field instead of an empty value.
                String persistent =
                    authorizationComponent.getPersistens() != null ?
                    authorizationComponent.getPersistens().getName() :
                    "no persistent";

                // The name of the connection instance linked to the component, which is the key
                // used in the connections and statistics files.
                String connection =
                    authorizationComponent.getConnectionInstance().getName();
                // 1 when the component has an approval element and 0 when it has none.
                int hasApproval =
                    authorizationComponent.getApproval() != null ?
                    1 : 0;

                String line =
                    name + fieldSeparator +
                    persistent + fieldSeparator +
                    connection + fieldSeparator +
                    hasApproval +
                    "\n";

                writer.write(line);

            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Writes one summary line without a trailing newline. The five fields are enabled components,
     * connections, persistent queues, statistics entries and a pending-queue flag.
     */
    private void
    saveAuthorizationGeneralFile(RunTime runtime,
            com.norsarel.asr.xml.as_config.AuthorizationService config)
    throws IOException {
        if (authorizationGeneralFilePath == null ||
            authorizationGeneralFilePath.length() == 0)
        {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(authorizationGeneralFilePath));
            // Counts only enabled components, matching the number of lines the components file
            // gets.
            int componentSize = getEnabledComponentSize(config);
            int connectionSize = config.getConnections().getConnection().size();
            int persistentSize = config.getPersistentQueues().getQueue().size();
            // The statistics file writes one line per connection, so its size is the connection
            // count.
            int statisticsSize = connectionSize;
            // 1 if StatisticsMgr reports any pending queue, otherwise 0.
            int anyPendingQueue =
                StatisticsMgr.get().hasAnyPendingQueue() ? 1 : 0;

            String line =
                    componentSize + fieldSeparator +
                    connectionSize + fieldSeparator +
                    persistentSize + fieldSeparator +
                    statisticsSize + fieldSeparator +
                    anyPendingQueue;

            writer.write(line);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Counts the components whose isEnabled is true. An empty list gives 0.
     */
    private int getEnabledComponentSize(
            com.norsarel.asr.xml.as_config.AuthorizationService config) {
        int enabledConnectionSize = 0;
        List authorizationComponentList = config.getAuthorizationComponent();
        for (Iterator it = authorizationComponentList.iterator(); it.hasNext();) {
            com.norsarel.asr.xml.as_config.AuthorizationComponent
                authorizationComponent =
                    (com.norsarel.asr.xml.as_config.AuthorizationComponent) it.next();
            if (authorizationComponent.isEnabled()) {
                ++enabledConnectionSize;
            }
        }
        return enabledConnectionSize;
    }

    /**
     * Rewrites the device status file with one eight-field line per device from getJposDevices.
     * Null entries, such as an absent device, produce no line.
     */
    private void saveJposStatusFile(RunTime runtime)
    throws IOException {
        if (jposStatusFilePath == null || jposStatusFilePath.length() == 0) {
            return;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(jposStatusFilePath));
            List<BaseJposControl> jposDevices = getJposDevices();
            for (Iterator<BaseJposControl> it = jposDevices.iterator(); it.hasNext();) {
                BaseJposControl jposControl = it.next();
                if (jposControl == null) {
                    continue;
                }

                // These three values are read before the try block, so they reach the line even
                // when a later getter fails.
                String controlDescription = jposControl.getDeviceControlDescription();
                int controlVersion = jposControl.getDeviceControlVersion();
                int state = jposControl.getState();
                // Placeholder values kept when a getter below throws. The getters run in sequence,
                // so a JposException from getDeviceServiceVersion keeps deviceEnabled and
                // serviceDescription, but leaves serviceVersion at 0 and the text placeholders in
                // the last two fields.
                int deviceEnabled = 0;
                String serviceDescription = "serviceDescription";
                int serviceVersion = 0;
                String physicalDescription = "physicalDescription";
                String checkHealthText = "checkHealthText";
                try {
                    deviceEnabled = jposControl.getDeviceEnabled() ? 1 : 0;
                    serviceDescription = jposControl.getDeviceServiceDescription();
                    serviceVersion = jposControl.getDeviceServiceVersion();
                    physicalDescription = jposControl.getPhysicalDeviceDescription();
                    checkHealthText = jposControl.getCheckHealthText();
                } catch (JposException jex) {
                    // just ignore 
                }

                String jposStatusLine =
                    controlDescription + fieldSeparator +
                    controlVersion + fieldSeparator +
                    state + fieldSeparator +
                    deviceEnabled + fieldSeparator +
                    serviceDescription + fieldSeparator +
                    serviceVersion + fieldSeparator +
                    physicalDescription + fieldSeparator +
                    checkHealthText +
                    "\n";

                writer.write(jposStatusLine);
            }

        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Builds the device list in a fixed order, and that order becomes the line order in the status
     * file. Entries may be null; saveJposStatusFile skips them.
     */
    private List<BaseJposControl> getJposDevices() {
        List<BaseJposControl> jposDevices = new ArrayList<BaseJposControl>();

        // some devices are not statically typed as BaseJposControl, so they are added through the raw list
        jposDevices.add(DevIo.billAcceptor.getJposControl());
        jposDevices.add(DevIo.billDispenser.getJposControl());
        ((List) jposDevices).add(DevIo.getIDevIo().getCashDrawer1());
        ((List) jposDevices).add(DevIo.getIDevIo().getCashDrawer2());
        jposDevices.add(DevIo.getIDevIo().getPrinter1());
        jposDevices.add(DevIo.getIDevIo().getPrinter2());
        ((List) jposDevices).add(DevIo.getWedge().lock);
        ((List) jposDevices).add(DevIo.getIDevIo().getLineDisplay());
        ((List) jposDevices).add(DevIo.getWedge().micr);
        ((List) jposDevices).add(DevIo.getWedge().imsr);
        ((List) jposDevices).add(DevIo.pinpad.co);
        ((List) jposDevices).add(DevIo.keyboard.getJposControl());
        // Added only when the scale object exists, because its field is read through sca1.
        if (WghIo.sca1 != null) {
            ((List) jposDevices).add(WghIo.sca1.co);
        }
        ((List) jposDevices).add(DevIo.getWedge().scan);
        ((List) jposDevices).add(DevIo.getIDevIo().getScanner1());
        ((List) jposDevices).add(DevIo.getIDevIo().getScanner2());
        ((List) jposDevices).add(DevIo.getWedge().tone);

        return jposDevices;
    }

    /**
     * Rewrites the static data file with one line and no trailing newline. The six fields are
     * version, terminal, server, store, MAC address and serial number. Both external commands run
     * on every saveAll.
     */
    private void saveStaticDataFile(RunTime runtime)
    throws IOException, InterruptedException
    {
        if (staticDataFilePath == null || staticDataFilePath.length() == 0) {
            return;
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(staticDataFilePath);
            String version = getVersion();
            int terminalNumber = runtime.terminal.getTerminalNumber();
            int server = runtime.terminal.getSrv_nbr();
            int store = runtime.terminal.getSto_nbr();
            String macAddress = getResultFromCommand(macAddressCmd);
            // Serial number from the second configured command; like the MAC address, it is an
            // empty field when no command is set.
            String serialNumber = getResultFromCommand(serialNumberCmd);

            String staticDataLine =
                version +
                fieldSeparator +
                terminalNumber +
                fieldSeparator +
                server +
                fieldSeparator +
                store +
                fieldSeparator +
                macAddress +
                fieldSeparator +
                serialNumber;
            fileWriter.write(staticDataLine);
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    /**
     * Runs a command and returns the first line of its standard output. If stdout is empty, it
     * returns the first line of standard error instead. Other lines are only logged at debug
     * level. When both streams are empty the result is null, which the caller writes as the text
     * "null". Example: empty stdout with stderr "a" then "b" gives "a".
     */
    private String getResultFromCommand(String cmd)
    throws InterruptedException, IOException
    {
        if (cmd == null || cmd.length() == 0) {
            return "";
        }
        Log.group(getClass()).info("Executing " + cmd);
        BufferedReader stdout = null;
        BufferedReader stderr = null;
        try {
            // Runtime.exec(String) splits the command at whitespace and starts it without a shell,
            // so pipes, redirections and quotes are not interpreted.
            Process process = Runtime.getRuntime().exec(cmd);
            stdout =
                new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = stdout.readLine(); // read just the first line
            // Reads the rest of stdout to its end, only to log it, so only the first line becomes
            // the result.
            if (result != null) {
                String line;
                while ((line = stdout.readLine()) != null) {
                    Log.group(getClass()).debug("Ignoring stdout: " + line);
                }
            }
            stderr =
                new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = stderr.readLine()) != null) {
                // The first stderr line is kept only when stdout gave nothing.
                if (result == null) {
                    result = line;
                } else {
                    Log.group(getClass()).debug("Ignoring stderr: " + line);
                }
            }

            return result;

        } finally {
            if (stdout != null) {
                stdout.close();
            }
            if (stderr != null) {
                stderr.close();
            }
        }
    }

    /**
     * Rewrites the dynamic file with one 13-field line and no trailing newline. It covers fiscal
     * counter, transaction status, current event, operators, date and time, JVM memory and a
     * record number.
     */
    private void saveDynamicDataFile(RunTime runtime)
    throws IOException
    {
        if (dynamicDataFilePath == null || dynamicDataFilePath.length() == 0) {
            return;
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(dynamicDataFilePath);
            int zFiscal = runtime.transaction.zFiscal;
            // 1 while a transaction is active, otherwise 0.
            int status = runtime.transaction.isActive() ? 1 : 0;
            String event = Action.event.getName();
            int checker = runtime.terminal.getCkr_nbr();
            int supervisor = runtime.terminal.getSup_nbr();
            long employeeNumber = runtime.terminal.getEmployeeNumber();
            String employeeName = runtime.terminal.getEmployeeName();
            int date = runtime.terminal.getDate();
            int time = runtime.terminal.getTime();
            // Free, total and maximum JVM heap sizes in bytes, as reported by java.lang.Runtime at
            // write time.
            long freeMemory = Runtime.getRuntime().freeMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            long maxMemory = Runtime.getRuntime().maxMemory();
            long recno = 0;
            // The record number comes from a different table depending on the compatibility mode.
            if (Engine.isVersionCompatibility2()) {
                recno = Table.lUpdateLAN.mnt;
            } else {
                recno = Table.cntLine.recno;
            }

            String dynamicDataLine =
                zFiscal +  fieldSeparator +
                status +  fieldSeparator +
                event +  fieldSeparator +
                checker +  fieldSeparator +
                supervisor +  fieldSeparator +
                employeeNumber +  fieldSeparator +
                employeeName +  fieldSeparator +
                date +  fieldSeparator +
                time +  fieldSeparator +
                freeMemory +  fieldSeparator +
                totalMemory +  fieldSeparator +
                maxMemory +  fieldSeparator +
                recno;

            fileWriter.write(dynamicDataLine);

        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    /**
     * Returns "core - customer". The customer part comes from an IVersion class named by the
     * VERSION system property. When Util.createInstance returns null, the result ends in " - "
     * with nothing after it.
     */
    private String getVersion() {
        Version core = new Version();
        String coreVersion = core.get();

        String versionClassName = System.getProperty("VERSION", "");
        IVersion iVersion = (IVersion) Util.createInstance(versionClassName);
        String customerVersion = iVersion != null ? iVersion.get() : "";

        return coreVersion + " - " + customerVersion;
    }

    /**
     * Stores a trap value at the given index, padding the list with empty strings first. Example:
     * on an empty list, index 2 adds three empty entries and then sets the third. A negative index
     * reaches List.set and throws IndexOutOfBoundsException.
     */
    void addTrapVariable(int index, String value) {
        if (!enabled) {
            return;
        }
        while (traps.size() <= index) {
            traps.add("");
        }
        traps.set(index, value);
    }

    /**
     * Writes the collected trap values to a new numbered file in the trap folder, one line per
     * index, and then empties the list. A null folder or a path that is not a directory is logged
     * and returns early. In that case the values are kept and the counter is not advanced.
     */
    void writeTraps() {
        if (!enabled) {
            return;
        }
        if (trapFolderPath == null) {
            Log.group(getClass()).error("trapFolderPath is null");
            return;
        }
        File trapFolder = new File(trapFolderPath);
        if (!trapFolder.isDirectory()) {
            Log.group(getClass()).error(
                    "trapFolderPath is not a folder: " +
                    trapFolder.getAbsolutePath());
            return;
        }
        // Example: the first successful folder check writes trap.0.dat, the next writes
        // trap.1.dat.
        String trapFileName = "trap." + trapIndex + ".dat";
        // The number is taken before writing, so a failed write still uses it up.
        ++trapIndex;
        File trapFile = new File(trapFolder, trapFileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(trapFile));
            for (int i = 0; i < traps.size(); ++i) {
                String variable = traps.get(i);
                // Null entries are written as empty lines so that each value keeps its position by
                // index.
                if (variable == null) {
                    variable = "";
                }
                writer.write(variable + "\n");
            }
        } catch (IOException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.stackTrace(Level.ERROR, getClass(), e);
                }
            }
        }
        // Runs after the write attempt whether or not it succeeded, so values from a failed write
        // are dropped.
        traps.clear();
    }

    /**
     * Deletes the fiscal error file if it exists. A failed delete is only logged, and the old
     * lines then stay for addFiscalError to append to.
     */
    private void clearFiscalErrorFile()
    {
        if (fiscalErrorFilePath == null || fiscalErrorFilePath.length() == 0) {
            return;
        }
        File fiscalErrorFile = new File(fiscalErrorFilePath);
        if (fiscalErrorFile.exists()) {
            boolean success = fiscalErrorFile.delete();
            if (!success) {
                Log.group(getClass()).error(
                        "Couldn't delete " + fiscalErrorFile.getAbsolutePath());
            }
        }
    }

    /**
     * Appends one five-field line: error code, extended code, message, and the terminal's date and
     * time. Errors are logged, not thrown, so a failure here never stops the caller.
     */
    void addFiscalError(int errorCode, int errorCodeExtended, String errorMessage)
    {
        if (!enabled) {
            return;
        }
        if (fiscalErrorFilePath == null || fiscalErrorFilePath.length() == 0) {
            return;
        }
        FileWriter writer = null;
        try {
            RunTime runtime = RunTime.get();
            // Opened in append mode, so errors build up between the deletions done by saveAll.
            writer = new FileWriter(fiscalErrorFilePath, true);
            int date = runtime.terminal.getDate();
            int time = runtime.terminal.getTime();

            String fiscalErrorLine =
                errorCode + fieldSeparator +
                errorCodeExtended + fieldSeparator +
                errorMessage + fieldSeparator +
                date + fieldSeparator +
                time +
                "\n";

            writer.write(fiscalErrorLine);

        } catch (IOException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.stackTrace(Level.ERROR, getClass(), e);
                }
            }
        }
    }

    /**
     * Has no effect on other settings; the paths and the separator must still be set for files to
     * be written.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setStaticDataFilePath(String staticDataFilePath) {
        this.staticDataFilePath = staticDataFilePath;
    }

    void setDynamicDataFilePath(String dynamicDataFilePath) {
        this.dynamicDataFilePath = dynamicDataFilePath;
    }

    void setJposStatusFilePath(String jposStatusFilePath) {
        this.jposStatusFilePath = jposStatusFilePath;
    }

    void setAuthorizationGeneralFilePath(String authorizationGeneralFilePath) {
        this.authorizationGeneralFilePath = authorizationGeneralFilePath;
    }

    void setAuthorizationComponentsFilePath(
            String authorizationComponentsFilePath) {
        this.authorizationComponentsFilePath = authorizationComponentsFilePath;
    }

    void setAuthorizationConnectionsFilePath(
            String authorizationConnectionsFilePath) {
        this.authorizationConnectionsFilePath = authorizationConnectionsFilePath;
    }

    void setAuthorizationPersistentFilePath(
            String authorizationPersistentFilePath) {
        this.authorizationPersistentFilePath = authorizationPersistentFilePath;
    }

    void setAuthorizationStatisticsFilePath(
            String authorizationStatisticsFilePath) {
        this.authorizationStatisticsFilePath = authorizationStatisticsFilePath;
    }

    void setFiscalErrorFilePath(String fiscalErrorFilePath) {
        this.fiscalErrorFilePath = fiscalErrorFilePath;
    }

    /**
     * Used by every file; there is no default separator.
     */
    void setFieldSeparator(String fieldSeparator) {
        this.fieldSeparator = fieldSeparator;
    }

    void setMacAddressCmd(String macAddressCmd) {
        this.macAddressCmd = macAddressCmd;
    }

    void setSerialNumberCmd(String serialNumberCmd) {
        this.serialNumberCmd = serialNumberCmd;
    }

    /**
     * Read on each updateDynamicData call, so a change takes effect from the next call.
     */
    void setMillisecondsToWait(int millisecondsToWait) {
        this.millisecondsToWait = millisecondsToWait;
    }

    /**
     * Unlike the other paths, an empty value is not skipped here. writeTraps rejects it because an
     * empty path is not a directory.
     */
    void setTrapFolderPath(String trapFolderPath) {
        this.trapFolderPath = trapFolderPath;
    }
}
