/*
 * Limits the change due one tender code may give in a configured transaction, by a fixed amount, a
 * percentage of the tender, or both. When validateChangeDue finds the change over a limit, the
 * configuration decides the outcome. It can ask to discard the excess, which is then sold as a PLU
 * item or cut from the tender. It can instead ask for remote supervisor authorization. Otherwise
 * it shows a menu message and rejects the tender.
 */
package com.norsarel.asr;

class TenderChangeDueLimit
{
	private final int limit;

	private final int tenderCode;

	private final boolean askDiscardChangeDue;

	private final String messageDiscardChangeDue;

	private final String assignChangeDueToPLUCode;

	private final int percentageLimit;

	private final boolean askForSupervisor;

	private final int mode;

	private final int actionCode;

	private final String number;

	public TenderChangeDueLimit(int tenderCode, int limit, boolean askDiscardChangeDue, String messageDiscardChangeDue, String assignChangeDueToPLUCode, int percentageLimit,
			boolean askForSupervisor, int mode, int actionCode, String number)
	{
		this.limit = limit;
		this.tenderCode = tenderCode;
		this.askDiscardChangeDue = askDiscardChangeDue;
		this.messageDiscardChangeDue = messageDiscardChangeDue;
		this.assignChangeDueToPLUCode = assignChangeDueToPLUCode;
		this.percentageLimit = percentageLimit;
		this.askForSupervisor = askForSupervisor;
		this.mode = mode;
		this.actionCode = actionCode;
		this.number = number;
	}

	public boolean validateChangeDue(long balance, Itemdata tender)
	{
		if ((tender.tnd == tenderCode) && isCurrentTransaction())
		{
			if (Math.abs(tender.amt) > balance)
			{
				// Change includes internal rounding. E.g. tender 1000 with rounding 0 and balance
				// 700 gives change 300; with percentageLimit 20 the percent limit is 200, so it is
				// exceeded.
				long change = Math.abs(tender.amt + tender.internalRounding) - balance;
				long limitPercent = Math.round(percentageLimit * Math.abs(tender.amt) / 100.0d);

				// A percentage of zero turns off the percentage check; a fixed limit of zero applies
				// only when no percentage is set.
				if (((limit != 0 || percentageLimit == 0) && (change > limit)) || ((percentageLimit != 0) && (change > limitPercent)))
				{
					if (askDiscardChangeDue)
					{
						// Only a dialog answer of 2 proceeds to discard; any other answer rejects
						// the tender.
						int sts = Action.gui.clearLink(messageDiscardChangeDue, 3);

						if (sts != 2)
						{
							return false;
						}

						if (assignChangeDueToPLUCode != null)
						{
							// The shared current item is swapped for a fresh one while the PLU is
							// priced, then restored, so the item in progress is kept.
							Itemdata oldItm = Struc.itm;
							Struc.itm = Itemdata.create();
							Basis.input.reset(assignChangeDueToPLUCode);

							ErrorCode rta = Action.get(GdPrice.class).action2(0);

							if (rta.isOk())
							{
								// The PLU is priced at the excess over balance plus limit, e.g.
								// tender 1000, balance 700 and limit 100 give 200; internal
								// rounding is not included here.
								Basis.input.reset(String.valueOf(Math.abs(tender.amt) - balance - limit));

								rta = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
							}
							Struc.itm = oldItm;

							if (rta.isOk())
							{
								return true;
							}

							return false;
						}
						else
						{
							// Without a PLU, the excess above the limit is dropped from the tender.
							tender.amt = balance + limit;
							// pos is recomputed from the reduced amount with hc2fc.
							tender.pos = Struc.tnd[tender.tnd].hc2fc(tender.amt);

							return true;
						}
					}
					else
					{
						if (askForSupervisor)
						{
							ErrorCode sts = GdSigns.chk_autho_remote("TenderChangeDue", "VUELTO EXCEDIDO");

							return sts.isOk();
						}
						else
						{
							Action.gui.clearLink(RunTime.get().getMenuString(81), 1);

							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * With <code>actionCode</code> == <code>-1</code> only a transaction in mode <code>1</code>
	 * matches; otherwise the current transaction must have code <code>actionCode</code>, mode
	 * <code>mode</code> and number <code>number</code>.
	 * 
	 * @return true if the current transaction matches the configured one.
	 */
	private boolean isCurrentTransaction()
	{
		if (this.actionCode == -1)
		{
			if (Struc.tra.mode == 1)
			{
				return true;
			}
		}
		else if ((this.actionCode == Struc.tra.code) && (Struc.tra.isTransactionMode(this.mode)) && (Struc.tra.isTransactionNumber(this.number)))
		{
			return true;
		}
		return false;
	}

	public boolean isCurrentTender(Itemdata tender)
	{
		if ((tender.getTnd() == this.tenderCode) && isCurrentTransaction())
		{
			return true;
		}
		return false;
	}

	/**
	 * False only when both the fixed and the percentage limit are zero.
	 */
	public boolean isChangeAllowed()
	{
		if ((this.percentageLimit == 0) && (this.limit == 0))
		{
			return false;
		}
		return true;
	}
}
