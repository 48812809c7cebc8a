package com.norsarel.asr;

/**
 * 
 * Accion que alterna el estado de la exclusion EFT de la transaccion.
 * 
 */
public class EftAction extends ActionStub {

	/**
	 * Toggles the flag on each call; requires the runtime transaction to be a TransactionCla.
	 */
	@Override
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		((TransactionCla) runtime.transaction).setEftExclusionDisabled(!((TransactionCla) runtime.transaction).isEftExclusionDisabled());
		return ErrorCode.ok();
	}
}
