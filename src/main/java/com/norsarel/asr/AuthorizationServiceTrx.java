/*
 * Serializes authorization work through one shared instance whose public methods are all
 * synchronized, so concurrent callers take turns. The SAF and query methods open a transaction on
 * the component, delegate to AuthorizationService, and close the transaction in a finally block
 * even when delegation throws. authorize instead reuses an already open transaction, leaves it
 * open, and records whether the component may be closed later.
 */
package com.norsarel.asr;

import java.util.List;

import com.norsarel.asr.MethodConnection.Method;

public class AuthorizationServiceTrx {

	private AuthorizationServiceTrx() {
	}

	private static final AuthorizationServiceTrx INSTANCE = new AuthorizationServiceTrx();

	public static AuthorizationServiceTrx get() {
		return INSTANCE;
	}

	/**
	 * Rejects a component unless it is registered and both its operation and response factories
	 * are exactly AFString; because getClass equality is used, a subclass of AFString also fails.
	 */
	private void validateStringComponent(String cmp) {
		AuthorizationComponent component = AuthorizationService.get().getComponent(cmp);
		if (component == null)
			throw new RuntimeException("Component not defined is " + AuthorizationService.getAsConfigFile().getName() + ": " + cmp);
		if (!component.getFactoryOperation().getClass().equals(AFString.class))
			throw new RuntimeException("Factory Operation is not AFString: " + cmp);
		if (!component.getFactoryResponse().getClass().equals(AFString.class))
			throw new RuntimeException("Factory Response is not AFString: " + cmp);
	}

	public synchronized boolean authorizeSaf(RunTime runtime, String cmp, IApprovalFactory af, ILateBinding voidMessage, String msg) {
		try {
			AuthorizationService.get().startTransaction(cmp);
			// Only this overload checks the factories. It does so after the transaction is opened,
			// so a failed check still reaches the closing finally block.
			validateStringComponent(cmp);
			// The component is repeated once per message row, with the void message first and then
			// the main message. No policy list is passed.
			return AuthorizationService.get().authorizeSaf(runtime, new String[] { cmp, cmp }, null, new Object[][] { { voidMessage }, { msg } }, af);
		} finally {
			AuthorizationService.get().closeTransaction(cmp);
		}
	}

	public synchronized boolean authorizeSaf(RunTime runtime, String cmp, List<String> policies, IApprovalFactory af, Method voidMessage, Method m) {
		try {
			AuthorizationService.get().startTransaction(cmp);
			return AuthorizationService.get().authorizeSaf(runtime, new String[] { cmp, cmp }, policies, new Object[][] { { voidMessage }, { m } }, af);
		} finally {
			AuthorizationService.get().closeTransaction(cmp);
		}
	}

	public synchronized boolean authorizeSaf(RunTime runtime, String cmp, IApprovalFactory af, String voidMessage, String msg) {
		try {
			AuthorizationService.get().startTransaction(cmp);
			return AuthorizationService.get().authorizeSaf(runtime, new String[] { cmp, cmp }, null, new Object[][] { { voidMessage }, { msg } }, af);
		} finally {
			AuthorizationService.get().closeTransaction(cmp);
		}
	}

	public synchronized Object query(RunTime runtime, String cmp, Method m) {
		try {
			AuthorizationService.get().startTransaction(cmp);
			return AuthorizationService.get().query(runtime, cmp, m);
		} finally {
			AuthorizationService.get().closeTransaction(cmp);
		}
	}

	public synchronized boolean authorize(RunTime runtime, String cmp, boolean closableComponent, IApprovalFactory af, Method voidMessage, Method reversalMessage, Method re, String onError) {

		// Because of short-circuiting, startTransaction runs only when no transaction is open, and
		// a false result from it aborts with false.
		if (!AuthorizationService.get().isOpen(cmp) && !AuthorizationService.get().startTransaction(cmp)) {
			return false;
		}

		AuthorizationService.get().addClosableComponent(cmp, closableComponent);
		// There are three rows, one per message in the order void, reversal, request, each bound
		// to the same component. No transaction is closed here.
		return AuthorizationService.get().authorize(runtime, new String[] { cmp, cmp, cmp }, new Object[][] { { voidMessage }, { reversalMessage }, { re } }, af, onError);

	}

}
