/*
 * Runs a named task through the authorization service and then polls for its status. execute sends
 * "Gateway-Execute" with the task name and its options, and on a zero response code it stores the
 * returned task id. checkIfFinishedTask sends "Gateway-Execute-Status" with that id and copies the
 * error code, error message, finished flag and exit code into fields for the getters. execute must
 * succeed before polling, because the poll does nothing while the id is null.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;

import java.util.List;

public class GwExecute {

   private final String taskName;

   /**
    * Read once by execute; its order sets the order of the task's options.
    */
   private List<String> options;

   /**
    * Stays null until execute gets a zero response code.
    */
   private String idTask = null;
   /**
    * Stays -1 until a status response has been parsed.
    */
   private int exitCodeTask = -1;
   private int errorCode = 0;
   private String errorMessage = "";
   private boolean finishedTask = false;

   public GwExecute(String taskName, List<String> options) {
      super();
      this.taskName = taskName;
      this.options = options;
   }

   public boolean execute(RunTime runtime) {
      // The array holds the task name followed by the options. For options ["a", "b"] it is
      // [taskName, "a", "b"], with length 3.
      Object[] os = new Object[options.size() + 1];
      os[0] = taskName;
      int index = 1;
      for (String s : options) {
         os[index] = s;
         index++;

      }

      Object rta = runtime.authoService.query(runtime, "Gateway-Execute", os, false);
      
      // A reply that is not a String, or that fails to unmarshall, makes execute return false and
      // leaves idTask unchanged.
      if (rta instanceof String) {

         com.norsarel.asr.xml.gateway.core.Transaction rtaTransaccion = (com.norsarel.asr.xml.gateway.core.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.core.Transaction.class, (String) rta, true);

         if (rtaTransaccion != null) {
            com.norsarel.asr.xml.gateway.core.TransactionType.ExecuteTaskType.ExecuteResponseType rtaExecute = rtaTransaccion.getExecuteTask()
                  .getExecuteResponse();
            // Only a response code of 0 counts as accepted; any other code returns false without
            // storing an id.
            if (rtaExecute.getResponseCode() == 0) {
               this.idTask = rtaExecute.getIdTask();

               return true;
            }
         }
      }
      return false;
   }

   public boolean checkIfFinishedTask(RunTime runtime) {
      if (idTask != null) {
         // The status query carries only the task id.
         Object rta = runtime.authoService.query(runtime, "Gateway-Execute-Status", new Object[] { idTask }, false);
         if (rta instanceof String) {
            com.norsarel.asr.xml.gateway.core.Transaction rtaTransaccion = (com.norsarel.asr.xml.gateway.core.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.core.Transaction.class, (String) rta, true);
            if (rtaTransaccion != null) {
               com.norsarel.asr.xml.gateway.core.TransactionType.ExecuteTaskType.StatusResponseType rtaExecute = rtaTransaccion.getExecuteTask().getStatusResponse();

               // These four fields are refreshed on every parsed status reply, whether or not the
               // task has finished.
               this.errorCode = rtaExecute.getResponseCode();
               this.errorMessage = rtaExecute.getResponseMessage();
               this.finishedTask = rtaExecute.isFinished();
               this.exitCodeTask = rtaExecute.getExitCode();
               
               return rtaExecute.isFinished();
            }
         }
         // Returns false when the reply is not a String or cannot be parsed; the fields then keep
         // the values from the previous poll.
         return false;
      }
      return false;      
   }
   
   public boolean isFinishedTask() {
    // Returns the flag from the most recent parsed status, so it stays false until a poll has run.
    return this.finishedTask;
   }

   public int getExitCode() {
      return this.exitCodeTask;
   }

   public int getErrorCode() {

      return this.errorCode;
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }
}
