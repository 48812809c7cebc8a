/*
 * On each clock event from the GUI, re-reads a ".reboot" file in the working directory and
 * restarts when its command and optional restriction are met. The file holds comma-separated
 * tokens: NOW, IDLE or CLOSED, plus optionally TIME=HH:mm:ss or DATETIME=dd/MM/yy HH:mm:ss. load
 * fills the fields and onGuiEvent tests idle or closed state. checkRestriction then compares the
 * clock, and reboot deletes the file before running reboot.sh, else reboot.bat, else stopping the
 * engine. Deleting the file first keeps the next clock event from firing again.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Shell;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Level;

public class RebootHandler implements IGuiListener {

    private static enum Type {
        NOW,
        IDLE,
        CLOSED,
    }
    
    private static enum Restriction {
        TIME,
        DATETIME,
    }

    private static final File REBOOT_FILE = new File(".reboot");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    private Type type;
    private Restriction restriction;
    private String restrictionParameter;


    /**
     * Fields are cleared first, so a missing or emptied file leaves type null and disables
     * rebooting. Each token is tried both as a type and as a restriction, and the failing
     * conversion throws and is ignored. Tokens are not trimmed and later tokens overwrite earlier
     * ones, so "IDLE,TIME=23:00:00" gives IDLE restricted to 23:00:00.
     */
    private void load() {
        type = null;
        restriction = null;
        restrictionParameter = null;
        if (REBOOT_FILE.exists()) {
            try {
                String rebootCommands = Util.readAsciiFile(REBOOT_FILE).toString().trim();
                if (rebootCommands != null) {
                    for (String s : rebootCommands.split(",")) {
                        // Leo el tipo (NOW,CLOSED,IDLE)
                        try {
                            Type tryType = Type.valueOf(s);
                            if (tryType != null) {
                                type = tryType;
                            }
                        } catch (RuntimeException e) {
                            // No se pudo convertir al enumerado
                        }
                        
                        // Leo el tipo de restriccion (TIME,DATETIME)
                        try {
                            String[] split = s.split("=");
                            Restriction tryRestriction = Restriction.valueOf(split[0]);
                            // A restriction name with no "=value", such as "TIME" alone, is
                            // skipped.
                            if (tryRestriction != null && split.length > 1) {
                                restriction = tryRestriction;
                                restrictionParameter = split[1];
                            }
                        } catch (RuntimeException e) {
                            // No se pudo convertir al enumerado
                        }
                    }
                }
                
                // Si hay restriccion y no hay tipo de reboot asumo que es un NOW
                if (restriction != null && type == null) {
                    type = Type.NOW;
                }
                
            } catch (IOException e) {
                Log.group(getClass()).error(e);
            } catch (RuntimeException e) {
                Log.group(getClass()).error(e);
            }
        }
    }

    @Override
    public void onGuiEvent(final GuiEvent event) {
        // Only the clock event is handled, so the file is read at that event's rate and every
        // other GUI event is ignored.
        if ("Gui.StateClock".equals(event.getGuiEventId())) {
            load();
            if ((type == Type.NOW) 
              || ((type == Type.IDLE) && isIdle())
              || ((type == Type.CLOSED) && isClosed())) {
                if (checkRestriction()) {
                    reboot();
                }
            }
        }
    }
    
    private boolean isIdle() {
        return !RunTime.get().transaction.isActive();
    }
    
    private boolean isClosed() {
        return Engine.getInstance().getEvent().getName().equals("closedState");
    }

    /**
     * Dice si se cumple la restrccion. Devuelve <b>TRUE</b> si:
     * - No hay restriccion
     * 
     * - En caso de ser de tipo TIME y la restriccion se cumple (que ya sea pasada la hora indicada)
     * - En caso de ser de tipo DATETIME y la restriccion se cumple (que ya se haya pasado la fecha
     *      y hora indicada)
     * - No se pudo interpretar la restriccion
     */
    private boolean checkRestriction() {
        if (restriction != null) {
            try {
                if (restriction == Restriction.TIME) {

                    // Only the hour, minute and second of the parsed time are copied onto today's
                    // date, so the check passes once today's clock reaches it. With "22:30:00" it
                    // is false at 21:00 and true at 22:31.
                    Calendar timeOnly = GregorianCalendar.getInstance();
                    timeOnly.setTime(timeFormat.parse(restrictionParameter));
                    Calendar calendar = GregorianCalendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, timeOnly.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, timeOnly.get(Calendar.MINUTE));
                    calendar.set(Calendar.SECOND, timeOnly.get(Calendar.SECOND));
                    
                    Calendar now = GregorianCalendar.getInstance();
                    
                    if (now.before(calendar)) {
                        return false;
                    } else {
                        return true;
                    }
                    
                } else if (restriction == Restriction.DATETIME) {
                    
                    Date date = dateTimeFormat.parse(restrictionParameter);
                    if (new Date().before(date)) {
                        return false;
                    }
                    
                }
                
            } catch (ParseException e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            } catch (RuntimeException e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }

        }
        return true;
    }

    private void reboot() {
        // Borramos el archivo
        boolean rta = REBOOT_FILE.delete();
        if (rta) {
            String message = "Rebooting fired by reboot file: " + REBOOT_FILE.getAbsolutePath() + ", command:" + type;
            if (restriction != null) {
                message += " with " + restriction + " restriction: " + restrictionParameter;
            }
            Log.group(getClass()).info(message);
            
            // Si existe el reboot.sh lo ejecuto, sino reboot.bat y sino engine.stop.
            if (new File("reboot.sh").exists()) {
                try {
                    // Script output and errors go to log/reboot.log, replacing earlier content; if
                    // the file cannot be opened, the IOException is only logged and nothing else
                    // runs.
                    FileOutputStream stream = new FileOutputStream(new File("log/reboot.log"));
                    Shell.execBackground(new String[] {"./reboot.sh"}, null, null, stream, stream);
                } catch (IOException e) {
                    Log.group(getClass()).error(e);
                }
                
            } else {
                if (new File("reboot.bat").exists()) {
                    try {
                        FileOutputStream stream = new FileOutputStream(new File("log/reboot.log"));
                        Shell.execBackground(new String[] {"reboot.bat"}, null, null, stream, stream);
                    } catch (IOException e) {
                        Log.group(getClass()).error(e);
                    }
                    
                } else {
                    // no existe el reboot.sh ni el bat
                    // Ejecuto el engine.stop
                    Engine.getInstance().eventStop(1);
                    
                }
                
            }
        } else {
            Log.group(getClass()).error("Could not delete file");
        }
    }

}
