/*
 * Decides whether a ticket passes a bulletin check kept in a database, using a select query taken
 * from configuration. create registers with the shared connection manager, and configure must
 * supply the query before valido runs. valido binds type, variety and the ticket twice, then reads
 * the first matching row's range, indicator and date. It accepts the ticket when no row matches,
 * when the ticket lies outside the range, or when an indicator-2 row's date is today or later.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class BoletinTicket implements IBoletin, ISqlConnection
{ private final SqlConnectionMgr sqlMgr;
  private String select;
  private int selectSize = 0;

  public BoletinTicket()
  { RunTime runtime=RunTime.get();
    sqlMgr=runtime.sqlMgr; }

  public boolean valido(int tipo, int variedad, String ticket)
  { Sql sql = sqlMgr.getConnection(this);
    PreparedStatement pst = null;
    if (sql != null)
    { try
      { pst = sql.createPrepareStatement(select);
        int index = 1;
        pst.setInt(index++, tipo);
        pst.setInt(index++, variedad);
        pst.setString(index++, ticket);
        pst.setString(index++, ticket);
        // A null result counts as a failure and rejects the ticket; an empty one means no bulletin
        // covers it, so it is accepted.
        List rows = sql.select(selectSize, pst, 1);
        if (rows == null) return false;
        if (rows.size() == 0) return true;
        long num = Long.parseLong(ticket);
        long inicio=Long.parseLong((String)((Object[])rows.get(0))[2]);
        long fin=Long.parseLong((String)((Object[])rows.get(0))[3]);
        int indicador=((BigDecimal)((Object[])rows.get(0))[4]).intValue();
        String fecha=(String)((Object[])rows.get(0))[5];
        Log.group(getClass()).info("BoletinTicket::"+"Indicador = "+indicador
                                   +" Fecha = "+fecha);
        Log.group(getClass()).info("BoletinTicket::"+"Rango "+inicio+" <= "+num+" <= "+fin+" == "+(inicio <= num && num <= fin));
        if (!(inicio <= num && num <= fin)) return true;
        if (indicador != 2) return false;
        if (fecha.equals("00000000")) return false;
        try
        { Calendar cal = GregorianCalendar.getInstance();
          Date hoy=cal.getTime();
          // Formatting and reparsing drops the time of day, so a bulletin dated today compares
          // equal and counts as not expired.
          hoy=new SimpleDateFormat("ddMMyyyy").parse(new SimpleDateFormat("ddMMyyyy").format(hoy));
          Date boletin=new SimpleDateFormat("ddMMyyyy").parse(fecha);
          if (boletin.getTime() >= hoy.getTime())
          { Log.group(getClass()).info("BoletinTicket::"+"No esta vencido");
            return true; }
          return false;
         }catch (ParseException pe)
        { Log.group(getClass()).error(pe); return true; } }
      catch (SQLException sqle)
      { Log.group(getClass()).error(sqle); }
      finally
      { sqlMgr.release(this, sql); 
        if (pst!=null) try{ pst.close(); }catch (SQLException sqle){ Log.group(getClass()).error(sqle); } } }
    else
    { Log.group(getClass()).error("Cannot connect to db"); }
    return false; }

  public void create(Map options)
  { sqlMgr.register(this); }

  public void configure(Map options)
  { select = (String)options.get("select");
    selectSize = Sql.getColumnSize(select); }

  public void init()
  { } }
