/*
 * Shared base for the execute-task message factories. It builds a gateway Transaction whose
 * service is "execute-task" and attaches an empty execute-task element for subclasses to fill.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.ObjectFactory;

import javax.xml.bind.JAXBException;

public abstract class GwExecuteTask extends AFString implements IAuthorizationFactory {

   public com.norsarel.asr.xml.gateway.core.Transaction createTxExecuteTask(RunTime runTime, ObjectFactory factory, String method) throws JAXBException {
      // Passes method and "execute-task" in the method and service positions of
      // GwMessagesCore.createTransaction, which also stamps the date, hour and terminal numbers.
      com.norsarel.asr.xml.gateway.core.Transaction tran = GwMessagesCore.createTransaction(factory, runTime, method, "execute-task");
      tran.setExecuteTask(factory.createTransactionTypeExecuteTaskType());
      return tran;
   }

}
