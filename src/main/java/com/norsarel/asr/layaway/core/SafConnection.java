/*
 * Queues layaway writes for store-and-forward delivery and runs layaway queries through two
 * ILayaway endpoints held in static fields, which init must set first. Each saf method reads the
 * current RunTime, builds a Method that names one of the public forwarding methods, and hands it
 * to AuthorizationServiceTrx.authorizeSaf with a LayawayApproval. The Method carries the argument
 * values and, for most calls, a fresh RT. The forwarding methods pass their arguments to the
 * background endpoint. The query methods call the client endpoint, either directly or, once a
 * QueryDisplayMessage is configured, through XInvokeAndWait while a counter is shown on the first
 * display line.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Action;
import com.norsarel.asr.AuthorizationServiceTrx;
import com.norsarel.asr.IApprovalFactory;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.MethodConnection.Method;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.client.ILayaway;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.ErrorCode;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayResponse;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.asr.xui.XEventDispatcher.Ticker;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.asr.xui.XInvokeAndWait.Result;
import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Instances have no state of their own: every instance shares the static endpoints and display
 * message, so init must run before any forwarding or query call.
 */
public class SafConnection implements Serializable {
  /**
   * Receives every write: each public forwarding method calls this endpoint.
   */
  private static transient ILayaway background;
  /**
   * Used only by the query methods and by configure.
   */
  private static transient ILayaway client;
  /**
   * Format pattern for the query progress display. Null makes queries call the client directly on
   * the calling thread; any non-null value routes them through invoke.
   */
  private static transient String configQueryDisplayMessage = null;

  
  /**
   * Captures terminal context at construction: the current time and the store, terminal,
   * transaction and checker numbers from RunTime, kept as strings. The create methods build an RT
   * when the request is queued, so the Method carries the values from that moment, not from
   * whenever it later runs.
   */
  private static class RT implements Serializable {
    public final Date date;
    public final String store;
    public final String pos;
    public final String sequence;
    public final String cashier;
    
    public RT() {
      date = new Date();
      store = Integer.toString(RunTime.get().terminal.getSto_nbr());
      pos = Integer.toString(RunTime.get().terminal.getTerminalNumber());
      sequence = Integer.toString(RunTime.get().terminal.getTransactionNumber());
      cashier = Integer.toString(RunTime.get().terminal.getCheckerNumber());
    }
  }

  /**
   * Returns R_APPROVED only when the request is a Method whose return object is a LayawayResponse
   * with ErrorCode.OK. A non-Method request, a return object of any other kind, or any other error
   * code yields R_RETRY.
   */
  public static class LayawayApproval implements IApprovalFactory {
    @Override
    public Response approve(RunTime runtime, Object request, Object resp) {
      if (request instanceof Method) {
        Object response = ((Method)request).getReturnObject();
        if (response instanceof LayawayResponse) {
          LayawayResponse r = (LayawayResponse)response;
          Log.group(this.getClass()).info("Layaway Response code="+ r.getErrorCode());
          if (r.getErrorCode() == ErrorCode.OK) {
            return Response.R_APPROVED;
          }
        }
        else {
          // Reached for any return object that is not a LayawayResponse, null included.
          Log.group(this.getClass()).info("Layaway Response is null");
        }
      }
      return Response.R_RETRY;
    }

  }

  /**
   * Sets both endpoints together; configure skips the endpoints entirely while background is null.
   */
  public static void init(ILayaway background, ILayaway client) {
    SafConnection.background = background;
    SafConnection.client = client;
  }

  public static boolean isClientCreated() {
    return client != null;
  }

  /**
   * Target of the Method built by createCreateLayaway; its name and parameter types must stay in
   * step with that Method.
   */
  public LayawayResponse createLayaway(LayawayRequest request,List<Tender> advance,List<Item> items,List<Plan> plan,List<Location> locations) {
    return background.createLayaway(request,advance,items,plan,locations);
  }

  public LayawayResponse confirmLayawaySale(Long layaway_id, RT rt, Long total, List<Tender> tnd) {
    // Expands RT into date, store, pos, sequence and cashier, the order every RT-taking ILayaway
    // call here uses.
    return background.confirmLayawaySale(layaway_id,rt.date,rt.store,rt.pos,rt.sequence,rt.cashier,total,tnd);
  }

  public LayawayResponse voidLayaway(Long layaway_id, RT rt, Long total, List<Tender> tnd, CancelReason cancel_reason, Long cancel_fee_item) {
    return background.voidLayaway(layaway_id,rt.date,rt.store,rt.pos,rt.sequence,rt.cashier,total,tnd,cancel_reason,cancel_fee_item);
  }

  public LayawayResponse voidPayment(Long layaway_id, RT rt, Long total, List<Tender> tnd, Transaction transaction) {
    return background.voidPayment(layaway_id,rt.date,rt.store,rt.pos,rt.sequence,rt.cashier,total,tnd,transaction);
  }


  public LayawayResponse payment(Long layaway_id, RT rt, Long total, List<Tender> tnd) {
    return background.payment(layaway_id, rt.date, rt.store, rt.pos, rt.sequence, rt.cashier, total, tnd);
  }

  public LayawayResponse reimbursement(Long layaway_id, RT rt, Long total, List<Tender> tnd) {
    return background.reimbursement(layaway_id, rt.date, rt.store, rt.pos, rt.sequence, rt.cashier, total, tnd);
  }

  public LayawayResponse updateLocations(Long layaway_id, List<Location> locations) {
    return background.updateLocations(layaway_id, locations);
  }

  public LayawayResponse restoreVoidLayaway(Long layaway_id, RT rt) {
    return background.restoreVoidLayaway(layaway_id, rt.date, rt.store, rt.pos, rt.sequence, rt.cashier);
  }


  public LayawayResponse delivery(Long layaway_id, RT rt) {
    return background.delivery(layaway_id, rt.date, rt.store, rt.pos, rt.sequence, rt.cashier);
  }

  /**
   * Boxes the ids and amounts as Long and adds a fresh RT so the argument array lines up with the
   * Class array. That array mirrors confirmLayawaySale's parameter list, so the name, types and
   * arguments must change together.
   */
  private Method createConfirmLayawaySale(long layawayId, long amt, List<Tender> createTenders) {
    return new Method(SafConnection.class, "confirmLayawaySale", this,
      new Class[] {Long.class, RT.class, Long.class, List.class},
      new Object[] {new Long(layawayId), new RT(), new Long(amt), createTenders});
  }

  private Method createVoidLayaway(long layawayId, long amt, List<Tender> createTenders,CancelReason cancel_reason, Long cancel_fee_item) {
    // Six types and six arguments, in the same order as voidLayaway's parameters.
    return new Method(SafConnection.class, "voidLayaway", this,
            new Class[] {Long.class, RT.class, Long.class, List.class,CancelReason.class,Long.class},
            new Object[] {new Long(layawayId), new RT(), new Long(amt), createTenders,cancel_reason,cancel_fee_item});
  }
  private Method createVoidPayment(long layawayId, long amt, List<Tender> tenders,Transaction transaction) {
    return new Method(SafConnection.class, "voidPayment", this,
            new Class[] {Long.class,RT.class,Long.class,List.class,Transaction.class},
            new Object[] {new Long(layawayId), new RT(), new Long(amt), tenders,transaction});
  }

  private Method createPayment(long layawayId, long amt, List<Tender> createTenders) {
    return new Method(SafConnection.class, "payment", this,
        new Class[] {Long.class, RT.class, Long.class, List.class},
        new Object[] {new Long(layawayId), new RT(), new Long(amt), createTenders});
  }

  private Method createCreateLayaway(LayawayRequest request,List<Tender> advance, List<Item> items, List<Plan> plan, List<Location> locations) {
    // Carries no RT: createLayaway takes the request object instead of terminal context.
    return new Method(SafConnection.class, "createLayaway", this,
            new Class[] {LayawayRequest.class,List.class, List.class, List.class, List.class},
            new Object[] {request, advance, items, plan, locations});
  }

  private Method createUpdateLocations(Long layaway_id, List<Location> locations) {
    // Also carries no RT, matching updateLocations.
    return new Method(SafConnection.class, "updateLocations", this,
      new Class[] {Long.class, List.class},
      new Object[] {layaway_id, locations});
  }

  private Method createDelivery(Long layaway_id) {
    return new Method(SafConnection.class, "delivery", this,
      new Class[] {Long.class, RT.class},
      new Object[] {layaway_id, new RT()});
  }

  private Method createRestoreVoid(Long layaway_id) {
    return new Method(SafConnection.class, "restoreVoidLayaway", this,
        new Class[] {Long.class, RT.class},
        new Object[] {layaway_id, new RT()});
  }

  private Method createReimbursement(Long layaway_id, Long total, List<Tender> tnd) {
    return new Method(SafConnection.class, "reimbursement", this,
        new Class[] {Long.class, RT.class, Long.class, List.class},
        new Object[] {layaway_id, new RT(), total, tnd});
  }
  
  /**
   * Sends the absolute transaction amount, so -2500 goes out as 2500. Tenders are built with the
   * flag set to true, as in the other void-type calls.
   */
  public void safVoidPayment(Layaway layaway,Transaction queryLastPaymentTrx,List<com.norsarel.asr.Item> ts){
    RunTime runtime = RunTime.get();
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createVoidPayment(layaway.getLayawayId(),Math.abs(runtime.transaction.getAmt()),LayawayHelper.createTenders(ts,true),queryLastPaymentTrx));
  }

  /**
   * Same amount and tender handling as safVoidPayment; the cancel reason and fee item pass through
   * unchanged.
   */
  public void safVoid(Layaway layaway,List<com.norsarel.asr.Item> ts,CancelReason cancel_reason, Long cancel_fee_item) {
    RunTime runtime = RunTime.get();
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createVoidLayaway(layaway.getLayawayId(),Math.abs(runtime.transaction.getAmt()),LayawayHelper.createTenders(ts,true),cancel_reason,cancel_fee_item));
  }

  /**
   * Queues the given lists as they are, without deriving anything from the RunTime transaction.
   */
  public void safCreate(LayawayRequest request,List<Tender> tenders,List<Item> items, List<Plan> plan, List<Location> locations) {
    RunTime runtime = RunTime.get();
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createCreateLayaway(request,tenders,items,plan,locations));
  }

  /**
   * Example: transaction amount 5000 with a 2000 cashback tender gives 5000 + 2000 = 7000 sent as
   * the payment amount.
   */
  public void safPayment(Layaway layaway,List<com.norsarel.asr.Item> ts) {
    RunTime runtime = RunTime.get();
    // Adds the tenders' CASHCO values on top of the transaction amount.
    long amt = runtime.transaction.getAmt()+getTotalTenderCashback(runtime);
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createPayment(layaway.getLayawayId(),amt,LayawayHelper.createTenders(ts,false)));
  }

  /**
   * Sums the CASHCO data entry of every tender in the current transaction. Empty entries are
   * skipped, and each non-empty one must parse as a long or parseLong throws
   * NumberFormatException. Example: entries "", "1500" and "500" give 2000.
   */
  private long getTotalTenderCashback(RunTime runtime) {
    long total = 0;
    for (com.norsarel.asr.Tender t : runtime.transaction.getTenders()) {
      String cashCo = t.getDataEntry("CASHCO");
      if (!cashCo.isEmpty()) {
        total += Long.parseLong(cashCo);
      }
    }
    return total;
  }

  public void safConfirm(Layaway layaway,List<com.norsarel.asr.Item> ts) {
    RunTime runtime = RunTime.get();
    // Uses the transaction total rather than its amount, with no absolute value, unlike the
    // void-type calls.
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createConfirmLayawaySale(layaway.getLayawayId(),runtime.transaction.getTotal(),LayawayHelper.createTenders(ts,false)));
  }

  public void safVoidSale(Layaway layaway,List<com.norsarel.asr.Item> ts) {
    RunTime runtime = RunTime.get();
    // Reuses confirmLayawaySale with the total negated and void-style tenders, so a total of 4000
    // is sent as -4000.
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createConfirmLayawaySale(layaway.getLayawayId(),-runtime.transaction.getTotal(),LayawayHelper.createTenders(ts,true)));
  }

  public void safReimbursement(Layaway layaway,List<com.norsarel.asr.Item> ts) {
    RunTime runtime = RunTime.get();
    // Sends the total unchanged but with void-style tenders.
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createReimbursement(layaway.getLayawayId(),runtime.transaction.getTotal(),LayawayHelper.createTenders(ts,true)));
  }

  public void safUpdateLocations(Layaway layaway,List<Location> ts) {
    RunTime runtime = RunTime.get();
    // Sends the location list as given, with no RT attached.
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createUpdateLocations(layaway.getLayawayId(),ts));
  }


  public void safDelivery(Layaway layaway) {
    RunTime runtime = RunTime.get();
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createDelivery(layaway.getLayawayId()));

  }

  public void safRestoreVoid(Layaway layaway) {
    RunTime runtime = RunTime.get();
    AuthorizationServiceTrx.get().authorizeSaf(runtime,"Layaway", null, new LayawayApproval(), null,createRestoreVoid(layaway.getLayawayId()));
  }


  private void invoke(XInvokeAndWait task) {
    task.invoke(new Ticker() {
      @Override
      public void timer(int counter) {
        // A blank or whitespace-only pattern still sends queries through invoke, but writes
        // nothing until the line is cleared at the end.
        if (configQueryDisplayMessage != null && configQueryDisplayMessage.trim().length() > 0) {
          StringBuilder sb = new StringBuilder();
          Formatter fIp = new Formatter(sb, Locale.US);
          fIp.format(configQueryDisplayMessage, counter);
          Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, sb.toString());
          fIp.close();
        }
      }

      @Override
      public void end() {
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");

      }
    });
  }


  /**
   * With a display message set, the query runs in a Runnable wrapped in XInvokeAndWait bound to
   * the panel's idle object. Its result comes back through Result.value, which is read after
   * invoke returns.
   */
  public List<Layaway> queryCustomerLayaway(final Integer docType, final String docNum,final List<StatusEnum> status) {
    if (configQueryDisplayMessage != null) {
      final Result result = new Result();
      invoke(new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
        @Override
        public void run() {
          // Renames whichever thread runs the query.
          Thread.currentThread().setName("Layaway.Query");
          result.value = client.queryCustomerLayaway(docType,docNum,status);

        }
      }));
      // Unchecked cast of whatever the Runnable stored.
      return (List<Layaway>)result.value;
    }
    else {
      return client.queryCustomerLayaway(docType,docNum,status);
    }
  }


  /**
   * Same invoke-or-direct pattern as queryCustomerLayaway, for one layaway id.
   */
  public Layaway queryLayaway(final Long lawaway_id) {
    if (configQueryDisplayMessage != null) {
      final Result result = new Result();
      invoke(new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
        @Override
        public void run() {
          Thread.currentThread().setName("Layaway.Query");
          result.value = client.queryLayaway(lawaway_id);

        }
      }));
      return (Layaway)result.value;
    }
    else {
      return client.queryLayaway(lawaway_id);
    }
  }

  /**
   * Same pattern, for layaway types of the given store.
   */
  public List<LayawayType> queryLayawayType(final List<TypeEnum> layaways, final String store) {
    if (configQueryDisplayMessage != null) {
      final Result result = new Result();
      invoke(new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
        @Override
        public void run() {
          Thread.currentThread().setName("Layaway.Query");
          result.value = client.queryLayawayType(layaways,store);

        }
      }));
      return (List<LayawayType>)result.value;
    }
    else {
      return client.queryLayawayType(layaways,store);
    }
  }

  /**
   * Same pattern, returning one Transaction.
   */
  public Transaction queryLastPayment(final Long lawaway_id) {
    if (configQueryDisplayMessage != null) {
      final Result result = new Result();
      invoke(new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
        @Override
        public void run() {
          Thread.currentThread().setName("Layaway.Query");
          result.value = client.queryLastPayment(lawaway_id);

        }
      }));
      return (Transaction)result.value;
    }
    else {
      return client.queryLastPayment(lawaway_id);
    }
  }

  /**
   * Same pattern, returning the payment list.
   */
  public List<Transaction> queryPayments(final Long lawaway_id) {
    if (configQueryDisplayMessage != null) {
      final Result result = new Result();
      invoke(new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {
        @Override
        public void run() {
          Thread.currentThread().setName("Layaway.Query");
          result.value = client.queryPayments(lawaway_id);

        }
      }));
      return (List<Transaction>)result.value;
    }
    else {
      return client.queryPayments(lawaway_id);
    }
  }


  public static void configure(String name, Attributes attrs) {
    // Configures both endpoints only while background is set. Client is expected to be set
    // whenever background is, since init assigns them together.
    if (background != null) {
      background.configure(name, attrs);
      client.configure(name, attrs);
    }
  }

  public static void configure(String name, Attributes attrs, String elementValue) {
    if (background != null) {
      background.configure(name, attrs, elementValue);
      client.configure(name, attrs, elementValue);
    }
    // Applies even before init, because it does not touch the endpoints. Any value, even an empty
    // one, switches the queries to the invoke path.
    if (name.equals("QueryDisplayMessage")) {
      configQueryDisplayMessage = elementValue;
    }
  }


}
