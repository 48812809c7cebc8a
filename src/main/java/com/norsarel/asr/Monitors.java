package com.norsarel.asr;

/**
 * Monitor counters/flags checked by Action.idle: a value &lt; 0 (or 0 where noted) turns the
 * monitor off.
 */
class Monitors
{
	/** Advertising record shown, -1 off. */
	int adv_rec = -1;
	/** Batch/security alert. */
	int alert;
	/** Supervisor authorization pending. */
	int autho;
	/** Minute shown in the header, -1 off. */
	int clock = -1;
	/** Hoc-Us request pending. */
	int hocus;
	/** IDC size to wait for until copied. */
	int image;
	/** LAN record to wait for. */
	int lan99;
	/** Cash counting, -1 off. */
	int money = -1;
	/** Operator display toggle, -1 off. */
	int odisp = -1;
	/** Alternate operator display text. */
	String opd_alt;
	int opd_sts;
	/** Idle tick counter. */
	int tick;
	/** Total text shown. */
	String tot_txt = "";
	/** Seconds the total is shown, -1 off. */
	int total = -1;
	/** Notes watch. */
	int watch;
}
