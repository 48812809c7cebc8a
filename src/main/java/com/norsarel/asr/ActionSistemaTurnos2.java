/*
 * Links the POS to an external turn (queue) system over HTTP. action1 logs the terminal in or out,
 * and the sistema-turno.dat file records the logged-in state across restarts. onEvent turns the
 * transaction lifecycle into BEGIN_TX and END_TX messages, which are sent at once through
 * sendQuery or queued for the "SistemaTurno" worker thread when UseThread is set. A
 * "CantidadTurnos" thread polls the pending-turn count, which drives the on-screen label and can
 * block checker logoff. action3 reads and validates a caller number, stores it in the persistent
 * PS status, and recoveryEvent restores that status.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XInvokeLater;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Level;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ActionSistemaTurnos2 extends ActionStub
   implements IEventAction, IEventListener, Runnable, IRecoveryEvent
{
	/**
	 * One queued request, holding the event code and caller number, that the SistemaTurno thread
	 * passes to sendQuery in arrival order.
	 */
	private class Data
	{
		final int evento;
		final String llamador;
		public Data(int evento, String llamador) {
			super();
			this.evento = evento;
			this.llamador = llamador;
		}
		
	}
	/**
	 * Shown through clearLink when the LOGOUT or LOGIN query is not accepted.
	 */
	private static final String MESSAGE_ERROR_BAJA = "SISTEMA TURNO, ERROR DE BAJA";
	private static final String MESSAGE_ERROR_ALTA = "SISTEMA TURNO, ERROR DE ALTA";

	/**
	 * Persistent status registered in the constructor with Transaction.subscribePersistent, so
	 * that recoveryEvent can hand back the caller number after a restart; save() persists the
	 * whole transaction persistent state, not only this object.
	 */
	private static class PS implements Serializable
   {
      private String llamadorNum = null;

	  @Override
	  public String toString()
      {
         return "LLAMADOR ="+llamadorNum;
      }

      void save()
      {
         RunTime.get().transaction.savePersistent();
      }
   }

	
	/**
	 * enabled mirrors whether FILE exists. startTx makes BEGIN_TX happen once per transaction,
	 * tenderTx does the same for BEGIN_TENDERS, and logoutRequested marks a logout the server
	 * accepted that waits for the pending count to reach zero.
	 */
	private boolean enabled = false;
	private boolean startTx = false;
	private boolean tenderTx = false;
	private boolean logoutRequested = false;
	
	/**
	 * Event codes put in the request; only BEGIN_TX and CONSULTA_LLAMADOR also carry the caller
	 * number (see sendQuery).
	 */
	private static final int LOGIN = 1;
	private static final int LOGOUT = 0;
	
	private static final int BEGIN_TX = 2;
	private static final int END_TX = 4;
	private static final int FORZAR_SIGUIENTE = 101;
	private static final int CANTIDAD_TURNOS = 100;
	private static final int CONSULTA_LLAMADOR = 104;
		
	/**
	 * Relative path whose existence at INIT_POS means the terminal is still logged in to the turn
	 * system.
	 */
	private static final File FILE = new File("sistema-turno.dat");

	
	/**
	 * Created at INIT_POS and shared between queueMessage callers and the SistemaTurno thread,
	 * always locked on itself. sendMessages is false for a transaction started with the wildcard
	 * caller and is reset at END_TRANSACTION. glosaRechazo holds the last GlosaRTA of a rejected
	 * reply.
	 */
	private List<Data> messageQueue = null;
	private Thread thread = null;
	private Thread threadCantidadTurnos = null;
	private boolean sendMessages=true;
	private PS status;
	private String glosaRechazo=null;
	
	// Configuracion por XML
	private boolean configUseThread;
	private int configDataEntry;
	private int configViperKeyCode;
	private boolean configSendTXAtEnd = true;
	private int configReadTimeOut=1000;
	private int configCantidadTurnosMilliSeconds=0;
	private String configUrl="";
	private String configViperComodin="";
	private String configViperDataEntryName="TURNO";
	private int configForzarSiguienteEstadoKey;
	private List<String> configBeginTrxMiscSubCodes = null;
	private String configErrorMessageLlamadorInvalido = "LLamador invalido (%s)#¿Atender de todos modos?";
	public boolean configDisableLogoffPendingClients=true;
	public boolean configShowCantidadTurnosOffline=true;
	private String configErrorMessageLogoffPendingClients="TIENE TURNOS PENDIENTES";
	private int configDisplayOnLabel=0;
	private boolean configShowAtencionTurno=false;
	private boolean configSaveComodinDC=false;
	
	/**
	 * isSistemaTurnos and the two fields below feed updateLabelSistemaTurnos; cantidadTurnos and
	 * atencionTurno are only written by CANTIDAD_TURNOS replies in sendQuery.
	 */
	private boolean isSistemaTurnos;
	private int cantidadTurnos;
	private String atencionTurno;

	/**
	 * Registers the status before any recovery can run, so recoveryEvent can replace it with the
	 * saved copy.
	 */
	public ActionSistemaTurnos2()
	{
		status = new PS();
		status.llamadorNum = null;
		Transaction.subscribePersistent(this, status);
	}

	private void updateLabelSistemaTurnos()
	{
		getTrx().paintDsp(configDisplayOnLabel==0);
        if (isSistemaTurnos) {
        	String msgCantidadTurnos="";
        	if (cantidadTurnos>0) {
        		msgCantidadTurnos = ": "+cantidadTurnos ;
        	}
        	String label="";
        	if (atencionTurno!=null && atencionTurno.length()>0) {
                label = "SISTEMA TURNOS "+atencionTurno+msgCantidadTurnos ;
        	}
        	else {
                label = "SISTEMA TURNOS"+msgCantidadTurnos;
        	}
    		if (configDisplayOnLabel>0) {
    			Action.gui.panel.dspNotes(configDisplayOnLabel, label);
    		}
    		else {
    			boolean eftExclusionDisabled = getTrx().isEftExclusionDisabled();
    			if (!eftExclusionDisabled) {
    				Action.gui.panel.dspStatus(0, label, true, true);
    			}
    		}
		}
        else {
    		if (configDisplayOnLabel>0) {
    			Action.gui.panel.dspNotes(configDisplayOnLabel, "");
        	}
        }
    }

	/**
	 * The label is repainted with the current fields before the recovered status replaces the one
	 * built in the constructor.
	 */
	public void recoveryEvent(Object object)
   {
		updateLabelSistemaTurnos();
      if (object instanceof PS)
      {
         status = (PS) object;
         if (status.llamadorNum!=null)
         {
            Log.group(getClass()).info("Recovering ActionSistemaTurnos2:"+status.toString());
         }
      }
      else
      {
         Log.group(getClass()).error("ActionSistemaTurnos2: Cannot recover from transaction event");
      }
   }
	
    /**
     * startTx is set even when nothing is sent (wildcard caller or no caller), so no later event
     * in the same transaction retries BEGIN_TX.
     */
    private void sendBeginTrxEvent(RunTime runtime) {
		startTx = true;
		Log.group(getClass()).info("Llamador = "+status.llamadorNum);
		if (sendMessages) {
			if (status.llamadorNum!=null) {
				if (configUseThread) {
					queueMessage(BEGIN_TX, status.llamadorNum);
				} else {
					sendQuery(runtime, BEGIN_TX, status.llamadorNum);
				}
			}
		}
	}
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
	{
		
		// The worker thread starts regardless of login state. The count poller starts only when
		// logged in and not already running, since action1 may have started it.
		if (name.equals(ActionEvent.INIT_POS))
		{
			messageQueue = new ArrayList<Data>();
			if (configUseThread)
        	{
        		thread = new Thread(this,"SistemaTurno");
        		thread.start();
        	}
			enabled = FILE.exists();
			if (configCantidadTurnosMilliSeconds>0 && enabled && threadCantidadTurnos==null) {
				threadCantidadTurnos = new Thread(this, "CantidadTurnos");
				threadCantidadTurnos.start();
			}
		}
        // Every event, not only INIT_POS, resyncs isSistemaTurnos with enabled and repaints the
        // label.
        isSistemaTurnos=enabled;
		updateLabelSistemaTurnos();
		if (enabled && name.equals(ActionEvent.FINALIZED_TRANSACTION))
		{
			// Completes a deferred logout by asking for the count synchronously. Only a count of
			// zero or less removes the file and stops the poller; otherwise the logout stays
			// pending until a later FINALIZED_TRANSACTION.
			if (logoutRequested) {
				sendQuery(runtime, CANTIDAD_TURNOS, null);
				if (cantidadTurnos<=0) {
					logoutRequested=false;
					FILE.delete();
					enabled = !enabled;
					isSistemaTurnos=false;
					updateLabelSistemaTurnos();
					if (threadCantidadTurnos!=null) {
						threadCantidadTurnos.interrupt();
						threadCantidadTurnos=null;
					}
				}
			}
			// Posts the configured key so the next caller entry starts, except while a recovery
			// file exists.
			if (enabled && !RunTime.get().isRecoveryFilePresent()){
				Engine.getInstance().postKey(configViperKeyCode);
			}
		}
		// On a rejected LOGOUT the file and enabled stay as they are, so the terminal remains
		// logged in.
		if (enabled && name.equals(ActionEvent.CHECKER_LOGOUT))
		{
			Log.group(getClass()).info("Checker Logout");
			boolean ok = sendQuery(runtime, LOGOUT, status.llamadorNum);
			if (!ok) {
				runtime.panel.clearLink(MESSAGE_ERROR_BAJA, 1);
			} else {
				FILE.delete();
				enabled = false;
				isSistemaTurnos=false;
				updateLabelSistemaTurnos();
			}
		}
		if (name.equals(ActionEvent.CANCEL_TRANSACTION)
				|| name.equals(ActionEvent.BEGIN_TENDERS)
				|| name.equals(ActionEvent.END_TRANSACTION)
				|| name.equals(ActionEvent.SALE_ITEM)
				) {
			Log.group(getClass()).info("Sistema Turno: enabled="+enabled+", startx="+startTx);
		}
		// A resumed transaction counts as its begin. Unlike sendBeginTrxEvent this path does not
		// check for a caller; sendQuery sends a null caller as "".
		if (name.equals(ActionEvent.BEGIN_RESUME_TRANSACTION)
		    && !startTx) {
			startTx = true;
			if (sendMessages) {
				if (configUseThread) {
					queueMessage(BEGIN_TX, status.llamadorNum);
				} else {
					sendQuery(runtime, BEGIN_TX, status.llamadorNum);
				}
			}
		}
		
		// Cancelling always sends END_TX and clears both flags, even if BEGIN_TX was never sent.
		if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
			startTx=false;
			tenderTx = false;
			if (sendMessages) {
					if (configUseThread) {
						queueMessage(END_TX, status.llamadorNum);
					} else {
						sendQuery(runtime, END_TX, status.llamadorNum);
					}
			}
		}	   
		
		// When SendEventEndTXAtEndTX is false, END_TX goes out when tendering starts instead of at
		// END_TRANSACTION; tenderTx limits this to once per transaction.
		if (name.equals(ActionEvent.BEGIN_TENDERS)
				&& !tenderTx) {
			tenderTx = true;
			if (sendMessages) {
				if (!configSendTXAtEnd) {
					if (configUseThread) {
						queueMessage(END_TX, status.llamadorNum);
					} else {
						sendQuery(runtime, END_TX, status.llamadorNum);
					}
				}
			}
		}
        
		// Code 8 is only logged. END_TX is sent only when a begin was marked, and sendMessages is
		// then re-enabled, so wildcard suppression lasts one transaction.
		if (name.equals(ActionEvent.END_TRANSACTION))
		{
			if (runtime.transaction.getCode()==8) {
				Log.group(getClass()).info("Terminal En Espera");
			}
			if (startTx) {
				startTx = false;
				tenderTx = false;
				if (sendMessages) {
					if (status.llamadorNum!=null) {
						if (configSendTXAtEnd) {
							if (configUseThread) {
								queueMessage(END_TX, status.llamadorNum);
							} else {
								sendQuery(runtime, END_TX, status.llamadorNum);
							}
						}
					}
				}
			}
			sendMessages = true;
		}
		
		// A recovered transaction's items would otherwise trigger a second BEGIN_TX, so only the
		// flag is set.
		if (name.equals(ActionEvent.SALE_ITEM)
			&& !startTx) {
			if (getTrx().isRecoveringTransaction()) {
				startTx=true;	// para que no vuelva avisar
			} else {
				sendBeginTrxEvent(runtime);
			}
		}
		
		// For misc transactions, BEGIN_TX is sent only when the transaction number matches a
		// configured subCode; the first match sends it and ends the search.
		if (name.equals(ActionEvent.BEGIN_TRANSACTION)
		    && !startTx) {
			if  (configBeginTrxMiscSubCodes != null && configBeginTrxMiscSubCodes.size()>0
				&& runtime.transaction.isMiscTransaccion()) {
				for (String subCode:configBeginTrxMiscSubCodes) {
					if (runtime.transaction.isTransactionNumber(subCode)) {
						sendBeginTrxEvent(runtime);
						break;
					}
				}
			}
		}
		
		// Forgets the caller and persists that, so a recovery after this point restores no caller.
		if (name.equals(ActionEvent.TRX_CLEAR))
		{
			status.llamadorNum = null;
			status.save();
		}

		// Vetoes checker logoff or pause with code 7 while logged in with pending turns, using the
		// count last set by a CANTIDAD_TURNOS reply.
		if (configDisableLogoffPendingClients 
				&& (
					name.equals(ActionEvent.VALIDATE_CHECKER_LOGOFF)
					|| name.equals(ActionEvent.VALIDATE_CHECKER_PAUSE)) 
				&& isSistemaTurnos && cantidadTurnos>0)
		{
			return EventResponse.failed(7, configErrorMessageLogoffPendingClients);
		}
		    
		return SimpleEventResponse.ok();
	}
	
	/**
	 * Toggles the login state. Login sends LOGIN and, on success, creates the file, posts the
	 * caller-entry key and starts the poller. Logout first sends END_TX for any open transaction,
	 * then LOGOUT. With ShowCantidadTurnosOffline and pending turns, the logout is deferred to
	 * onEvent and the poller keeps updating the count.
	 */
	public ErrorCode action1(Event event, RunTime runtime, int argument) {
		Log.group(getClass()).info("action1");
		if (!enabled) {
			boolean ok = sendQuery(runtime, LOGIN, status.llamadorNum);
			if (!ok) {
				runtime.panel.clearLink(MESSAGE_ERROR_ALTA, 1);
			} else {
			// If createNewFile throws, the state changes below are skipped and only the error is
			// logged.
			try {
					FILE.createNewFile();
					enabled = !enabled;
					isSistemaTurnos=true;
					updateLabelSistemaTurnos();
					Engine.getInstance().postKey(configViperKeyCode);
					if (configCantidadTurnosMilliSeconds>0 && threadCantidadTurnos==null) {
						threadCantidadTurnos = new Thread(this,"CantidadTurnos");
						threadCantidadTurnos.start();
					}
				} catch (IOException e) {
					Log.group(getClass()).error(e);
				}
			}
		} else {
			if (startTx) {
				startTx=false;
				if (configUseThread) {
					queueMessage(END_TX, status.llamadorNum);
				} else {
					sendQuery(runtime, END_TX, status.llamadorNum);
				}
			}
			boolean ok = sendQuery(runtime, LOGOUT, status.llamadorNum);
			if (!ok) {
				runtime.panel.clearLink(MESSAGE_ERROR_BAJA, 1);
			} else {
				if (configShowCantidadTurnosOffline
				  && cantidadTurnos>0) {				
					logoutRequested=true;
					// Inside a transaction the key is left for FINALIZED_TRANSACTION to post.
					if (!runtime.transaction.isActive()) {
						Engine.getInstance().postKey(configViperKeyCode);
					}
				}
				else {
					FILE.delete();
					enabled = !enabled;
					isSistemaTurnos=false;
					updateLabelSistemaTurnos();
					if (threadCantidadTurnos!=null) {
						threadCantidadTurnos.interrupt();
						threadCantidadTurnos=null;
					}
				}
			}
		}
		return ErrorCode.ok();
	}
	
	/**
	 * Assumes the runtime transaction is a TransactionCla; another type fails with
	 * ClassCastException.
	 */
	public TransactionCla getTrx() {
		return (TransactionCla) RunTime.get().transaction;
	}
	
	/**
	 * Does nothing while logged out; otherwise sends FORZAR_SIGUIENTE through the same direct or
	 * queued path as the other events.
	 */
	public ErrorCode action2(Event event, RunTime runtime, int argument) {
		Log.group(getClass()).info("Forzar Siguiente");
		if (enabled) {
			if (configUseThread) {
				queueMessage(FORZAR_SIGUIENTE, status.llamadorNum);
			} else {
				sendQuery(runtime, FORZAR_SIGUIENTE, status.llamadorNum);
			}	
		}
		return ErrorCode.ok();
	}

	/**
	 * Repeats the data entry until a caller is accepted, because execute only becomes false in the
	 * accepted branch. The wildcard value skips validation and silences messages for this
	 * transaction. Any other value is checked with CONSULTA_LLAMADOR, and on rejection the
	 * operator sees the message with glosaRechazo; answer 1 re-prompts, any other answer accepts.
	 * A cancelled entry whose last key is ForzarSiguienteEstadoKey runs action2, then prompts
	 * again.
	 */
	public ErrorCode action3(Event event, RunTime runtime, int argument) {
		Log.group(getClass()).info("action3");
		DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntry);
		if (de != null) {
			boolean execute = true;
			while (execute) {
				// create empty item
				Item itemTmp = Item.create();
				// execute data entry
				if (de.execute(itemTmp)) {
					String llamadorNum = itemTmp.getDataEntry("VIPER"); //$NON-NLS-1$
					
					boolean validLlamador = false;
					if (llamadorNum.equals(configViperComodin)) {
						sendMessages = false;
						validLlamador = true;
					} else {
						sendMessages = true;
						boolean ok = sendQuery(runtime, CONSULTA_LLAMADOR, llamadorNum);
						if (!ok) {
							int ret;
							ret = runtime.panel.showMessage(String.format(configErrorMessageLlamadorInvalido, glosaRechazo), 3, true);
							if (ret == 1) {
								validLlamador = false;
							} else {
								validLlamador = true;
							}
						} else {
							validLlamador = true;
						}
					}					
					if (validLlamador) {
						status.llamadorNum = llamadorNum;
						status.save();
						if (configSaveComodinDC) {
							runtime.transaction.addDataEntryValue(new InputResult(configViperDataEntryName,llamadorNum));
						}
						execute = false;
						event.setGotoNext();
					}
				} else {
					Log.group(getClass()).info("Last Key: " + Action.input.getKey());
					if (configForzarSiguienteEstadoKey == Action.input.getKey()) {
						action2(event, runtime, argument);
					}
				}
			}
		}

		return ErrorCode.ok();

	}
	
	/**
	 * Needs INIT_POS to have created messageQueue, and the lock must match the one in run.
	 */
	private void queueMessage(int event, String llamador) {
		Log.group(getClass()).info("Queue event:"+event+" llamador="+llamador);
		synchronized (messageQueue) {
			messageQueue.add(new Data(event,llamador));
		}
	}

	/**
	 * Synchronized on this, so direct calls and both threads send one at a time and write
	 * glosaRechazo and the counters under the same lock. The terminal number is padded to three
	 * digits (7 becomes "007") and turned into XML by SistemaTurnos. The result is true only when
	 * CodigoRTA is 0; a non-zero code, an I/O error or any parse failure gives false, and the HTTP
	 * status is only logged.
	 */
	private synchronized boolean sendQuery(RunTime runtime, int event, String llamador) {
		String terminalNo = String.valueOf( runtime.terminal.getTerminalNumber());
		Object[] args;
		if (event==BEGIN_TX || event==CONSULTA_LLAMADOR) {
			args = new Object[]{Util.padLeft(terminalNo,3,'0'),new Integer(event), llamador==null?"":llamador};
		}
		else {
			args = new Object[]{Util.padLeft(terminalNo,3,'0'),new Integer(event)};
		}
		SistemaTurnos msg = new SistemaTurnos();
		Object obj = msg.create(runtime, args);
		String stringXml = msg.toString(obj);

		// A new client is created on every call and is closed when the call ends.
		CloseableHttpClient httpclient = HttpClients.createDefault();
	    HttpPost httppost = new HttpPost( configUrl );
        // One value bounds connecting, reading and waiting for a pooled connection, so a dead
        // server stalls the caller for about that many milliseconds per phase.
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(configReadTimeOut)
                .setConnectTimeout(configReadTimeOut)
                .setConnectionRequestTimeout(configReadTimeOut)
                .build();
        httppost.setConfig(requestConfig);
	    try
	    {
	        StringEntity reqEntity = new StringEntity( stringXml,"UTF-8");

	        reqEntity.setContentType("text/xml; charset=UTF-8");
	        httppost.setEntity(reqEntity);
	        Log.group(getClass()).info("Send event:"+event+" to "+configUrl);
	        HttpResponse response = httpclient.execute(httppost);
	        int respCode = response.getStatusLine().getStatusCode();
	        String responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
	        Log.group(getClass()).info("Resp Code:"+respCode);
	        Log.group(getClass()).info("Resp Message:"+responseString);
	        
	        // Procesa respuesta
	        try
			{
				// External entities are switched off and any entity resolves to empty input, so a
				// DOCTYPE in the reply never causes a fetch.
				SAXBuilder sb = new SAXBuilder();
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				sb.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document =sb.build(new StringReader(responseString));
				if (document==null)
				{
					Log.group(getClass()).info("Is Null");
					return false;
				}
				Element root = document.getRootElement();
				Element informa = root.getChild("Informa_Evento");
				Element rta = informa.getChild("CodigoRTA");
				// The count is parsed only when polling is configured; it is the number of
				// Asignacion children, and 0 when the list is absent. The repaint is posted
				// through XInvokeLater because this can run on a background thread.
				if (configCantidadTurnosMilliSeconds>0
					&& event==CANTIDAD_TURNOS) {
					int cantidad = 0;
					Element cantidadAsignaciones = informa.getChild("AsignacionesDeTurnos");
					if (cantidadAsignaciones!=null) {
						List cantidadTurnos = cantidadAsignaciones.getChildren("Asignacion");
						if (cantidadTurnos!=null) {
							cantidad = cantidadTurnos.size();
						}
					}
					Element atencionTurno = informa.getChild("AtencionTurno");
					if (atencionTurno!=null && configShowAtencionTurno) {
						String value = atencionTurno.getValue();
						this.atencionTurno=value;
						Log.group(getClass()).info("ATENCION TURNO = "+this.atencionTurno);
					}
					this.cantidadTurnos = cantidad;
					Log.group(getClass()).info("CANTIDAD TURNOS = "+this.cantidadTurnos);
					new XInvokeLater(new Runnable() {
						@Override
						public void run() {
							updateLabelSistemaTurnos();
						}
					} ).invoke();
				}
				// A missing or non-numeric CodigoRTA throws, and the catch below turns that into
				// false.
				int codigoRTA = Integer.valueOf(rta.getValue());
				if (codigoRTA==0) {
					return true;
				}
				else {
					// glosaRechazo is left unchanged when the reply has no GlosaRTA, so the last
					// reason can be shown again.
					Element glosa = informa.getChild("GlosaRTA");
					if (glosa!=null) {
						glosaRechazo = glosa.getValue();
					}
					return false;
				}
			}
		    catch (Exception e)
			{
		    	Log.stackTrace(Level.ERROR, getClass(), e);
				return false;
			}        
	    }
		catch (IOException e) {
			Log.group(getClass()).error(e);
			return false;
		}
		finally {
			try {
				httpclient.close();
			} catch (IOException e) {
				Log.group(getClass()).error(e);
			}
		}
		
	}

	/**
	 * Both threads share this method and are told apart by the name given at creation.
	 * SistemaTurno drains the queue first in, first out, and sleeps 2 s only when it is empty.
	 * CantidadTurnos asks for the count every configCantidadTurnosMilliSeconds. Either loop ends
	 * when interrupted; an interrupt that arrives during sendQuery leaves the flag set, so the
	 * next sleep throws at once.
	 */
	public void run() {
		RunTime runtime = RunTime.get();

		Thread currentThread = Thread.currentThread();
		String threadName = currentThread.getName();
		if (threadName.equals("SistemaTurno")) {
			Data event = null;
			boolean execute = true;
			while (execute) {
				
				// Espera datos
				synchronized (messageQueue) {
					if (messageQueue.size()>0) {
						event = messageQueue.get(0);
						messageQueue.remove(0);
					}
					else {
						event=null;
					}
				}
				if (event!=null) {
					sendQuery(runtime, event.evento, event.llamador);
				}
				else {
					try
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						execute=false;
					}
				}
			} 
		}
		else {
			if (threadName.equals("CantidadTurnos")) {
				boolean execute = true;
				while (execute) {
					if (configUseThread) {
						queueMessage(CANTIDAD_TURNOS, null);
					} else {
						sendQuery(runtime, CANTIDAD_TURNOS, null);
					}				
					try
					{
						Thread.sleep(configCantidadTurnosMilliSeconds);
					}
					catch (InterruptedException e)
					{
						execute=false;
					}
				}
			}
		}
	}

	public boolean isEnable()
	{
		return this.enabled;
	}
	   
	/**
	 * UseThread, DataEntry and ViperKeyCode match case-sensitively, the other names ignore case.
	 * Numeric values go through Integer.parseInt, so bad text throws NumberFormatException. A
	 * boolean is true only for "true" in any case. SendEventMiscTransactions may repeat, each
	 * adding its subCode attribute; an entry without one is ignored.
	 */
	public void configure(String name, Attributes attrs, String elementValue)
	{
		if (name.equals("UseThread"))
		{
			this.configUseThread = Boolean.valueOf(elementValue);
		}
		else if (name.equals("DataEntry"))
		{
			this.configDataEntry = Integer.parseInt(elementValue);
		}
		else if (name.equalsIgnoreCase("SendEventEndTXAtEndTX"))
		{
			this.configSendTXAtEnd = Boolean.parseBoolean(elementValue);
		}
		else if (name.equalsIgnoreCase("url"))
		{
			this.configUrl = elementValue;
		}
		else if (name.equalsIgnoreCase("timeout"))
		{
			this.configReadTimeOut = Integer.parseInt(elementValue);
		}
		else if (name.equals("ViperKeyCode")) {
			this.configViperKeyCode=Integer.parseInt(elementValue);
		}
		else if (name.equalsIgnoreCase("ViperComodin"))
		{
			this.configViperComodin = elementValue;
		}
		else if (name.equalsIgnoreCase("CantidadTurnosMilliSeconds"))
		{
			this.configCantidadTurnosMilliSeconds = Integer.parseInt(elementValue);
		}
		else if (name.equalsIgnoreCase("ForzarSiguienteEstadoKey"))
		{
			this.configForzarSiguienteEstadoKey = Integer.parseInt(elementValue);
		}
		else if (name.equalsIgnoreCase("ViperDataEntryName"))
		{
			this.configViperDataEntryName = elementValue;
		}
		else if (name.equalsIgnoreCase("SendEventMiscTransactions")) //$NON-NLS-1$
		{
			if (attrs.getValue("subCode") != null) { //$NON-NLS-1$
				String subCode = attrs.getValue("subCode"); //$NON-NLS-1$
				if (configBeginTrxMiscSubCodes == null) {
					configBeginTrxMiscSubCodes = new ArrayList<String>();
				}
				configBeginTrxMiscSubCodes.add(subCode);
			}
		}
		else if (name.equalsIgnoreCase("ErrorMessageLlamadorInvalido")) {
			this.configErrorMessageLlamadorInvalido = elementValue;
		}
		else if (name.equalsIgnoreCase("DisableLogoffPendingClients")) {
			this.configDisableLogoffPendingClients = Boolean.parseBoolean(elementValue);
		}
		else if (name.equalsIgnoreCase("ShowCantidadTurnosOffline")) {
			this.configShowCantidadTurnosOffline  = Boolean.parseBoolean(elementValue);
		}
		else if (name.equalsIgnoreCase("ErrorMessageLogoffPendingClients")) {
			this.configErrorMessageLogoffPendingClients = elementValue;
		}
		else if (name.equalsIgnoreCase("ShowAtencionTurno")) {
			this.configShowAtencionTurno = Boolean.parseBoolean(elementValue);
		}
		else if (name.equalsIgnoreCase("SaveComodinDC")) {
			this.configSaveComodinDC = Boolean.parseBoolean(elementValue);
		}
		else if (name.equalsIgnoreCase("DisplayOnLabel")) {
			this.configDisplayOnLabel = Integer.parseInt(elementValue);
		}
	}

}
