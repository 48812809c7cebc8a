/*
 * Singleton that owns the EFT backend and the handlers built on it. configure creates the IEft
 * implementation and card handler and subscribes to POS events. On INIT_POS the backend is
 * initialised for this store and terminal, creating the Banelco handler on success or dropping all
 * references on failure. On STOP_POS the backend is shut down. The getters return null until
 * configuration, and again after a failed init.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

public class EftManager implements IEventListener {
  private IEft eft;
  private EftHandler eftHandler;
  private EftBanelco eftBanelco;

  private static final EftManager INSTANCE = new EftManager();

  public static EftManager get() {
    return INSTANCE;
  }

  private EftManager() {

  }

  void configure(boolean enable, String className) {
    // System property EFT_SIMULATOR=YES replaces the configured class with the simulator.
    boolean eftSimulator = System.getProperty("EFT_SIMULATOR", "NO").equals("YES");
    // When disabled, nothing is created and no listener is added, so all getters keep returning
    // null.
    if (enable) {
      if (eftSimulator) {
        eft = new EftSimulator();
      } else {
        Log.group(getClass()).debug("EftManager::Init Eft Object: " + className);
        eft = (IEft)Util.createInstance(className);
      }
      Log.group(getClass()).debug("Eft: " + eft);
      this.eftHandler = new EftHandler(eft);
      Action.addEventListener(this);
    }
  }

  public EftBanelco getBanelco() {
    return eftBanelco;
  }

  public IEft getRawEft() {
    return eft;
  }

  public EftHandler getEft() {
    return eftHandler;
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object subject, ActionEvent actionEvent, Object caller) {
    if (eft != null) {
      if (actionEvent.equals(ActionEvent.INIT_POS)) {
        Log.group(getClass()).info("Eft::Init");
        if (eft.Init(RunTime.get().terminal.getSto_nbr(), RunTime.get().terminal.getTerminalNumber()) == false) {
          Log.group(getClass()).info("Eft::Disabilitado");
          runtime.panel.clearLink("FALLO DE CONEXI\u00d3N CON TEF", 1);
          // Clearing the references makes later events skip the backend, and EftConnection
          // instances created afterwards get null handlers.
          eft = null;
          eftHandler = null;
          eftBanelco = null;
        } else {
          // BANELCO_OFF=YES leaves getBanelco returning null, while the card handler stays
          // available.
          boolean eftBanelcoOff = System.getProperty("BANELCO_OFF", "NO").equals("YES");
          if (!eftBanelcoOff) {
            eftBanelco = new EftBanelco(eft);
          }
        }
      }

      // Reached only while the backend is still present, because of the enclosing null check.
      if (actionEvent.equals(ActionEvent.STOP_POS)) {
        Log.group(getClass()).info("Eft Shutdown");
        eft.Shutdown();
      }
    }

    // Always returns null, whatever the event.
    return null;
  }
}
