/*
 * Builds the XML request that asks for a task's status. The method is "status-execute" and args[0]
 * is the task id.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.jutils.Log;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;

public class GwExecuteTaskStatus extends GwExecuteTask {

   @Override
   public Object create(RunTime runTime, Object[] args) {
      com.norsarel.asr.xml.gateway.core.Transaction tran = null;
      try {
         
         tran = super.createTxExecuteTask(runTime, new ObjectFactory(), "status-execute");

         // Uses toString of the first argument, so a null first argument throws a
         // NullPointerException.
         tran.getExecuteTask().setStatusExecute(args[0].toString());

         return XmlParser.toString(com.norsarel.asr.xml.gateway.core.Transaction.class, tran);
      } catch (JAXBException e) {
         Log.stackTrace(Level.ERROR, getClass(), e);
      }

      // Reached only after a JAXBException has been logged.
      return null;
   }

}
