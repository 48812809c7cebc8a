/*
 * Builds the XML request that starts a task. The first argument is the task name and any further
 * arguments become options, the same layout as the array GwExecute.execute builds.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.jutils.Log;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class GwExecuteTaskExecute extends GwExecuteTask {

   @Override
   public Object create(RunTime runTime, Object[] args) {
      com.norsarel.asr.xml.gateway.core.Transaction tran = null;
      try {
         ObjectFactory factory = new ObjectFactory();

         tran = super.createTxExecuteTask(runTime, factory, "execute");

         // args[0] is required; an empty array throws ArrayIndexOutOfBoundsException.
         String task = args[0].toString();

         tran.getExecuteTask().setExecute(factory.createTransactionTypeExecuteTaskTypeExecuteType());
         tran.getExecuteTask().getExecute().setTask(task);
         // The options element is created only when at least one option follows the task name, so
         // a call with only a task name has no options element.
         if (args.length > 1) {

            tran.getExecuteTask().getExecute().setOptions(factory.createTransactionTypeExecuteTaskTypeExecuteTypeOptionsType());

            // Options are added in argument order, starting at index 1.
            for (int i = 1; i < args.length; i++) {
               tran.getExecuteTask().getExecute().getOptions().getOption().add(args[i]);
            }

         }

         return XmlParser.toString(com.norsarel.asr.xml.gateway.core.Transaction.class, tran);
      } catch (JAXBException e) {
         Log.stackTrace(Level.ERROR, getClass(), e);
      }

      return null;
   }

}
