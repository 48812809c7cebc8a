/*
 * Declares the layaway operation contract, with its operation types and per-operation settings.
 * Tender is a value pair that compares by both codes, so List.contains can find configured
 * exclusions. Configuration holds one operation's menu, subcodes, registry codes, excluded
 * tenders, validations and data entry. Its create* methods return changed copies that Config puts
 * back in its map, and apart from createValidation the copies share list references with their
 * source.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

public interface IOperation
{
	public enum OperationType
	{
		NONE, CREATE, PAYMENT, VOID_SALE, SALE, VOID, VOID_PAYMENT,RESTORE_VOID, REIMBURSEMENT,DELIVERY, QUERY_PAYMENTS, GENERIC_MISC, GENERIC_MISC_WITHPAYMENT
	}

	/**
	 * Compared by value through equals and hashCode. Config builds probe instances and looks them
	 * up in excluded-tender lists.
	 */
	class Tender
	{
		final int tender;
		final int subTender;

		public Tender(int tender, int subTender)
		{
			this.tender = tender;
			this.subTender = subTender;
		}

		/**
		 * Hashes both fields, consistent with equals, so equal pairs land in the same hash bucket.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + subTender;
			result = prime * result + tender;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Tender other = (Tender) obj;
			if (subTender != other.subTender)
				return false;
			if (tender != other.tender)
				return false;
			return true;
		}
	}

	class Configuration
	{
		public final int menu;
		public final String miscSubCode;
		public final int sregIC;
		public final int sregSC;
		public final List<Tender> exludedTenders;

		public final List<Integer> validations;
		public final int dataEntry;
		public final int dataEntryAfter;
		/**
		 * The only non-final field. It stays null unless a QueryStatus attribute is given, and the
		 * create* copies pass the same array along.
		 */
		public StatusEnum[] queryStatus;

		@Override
		public String toString()
		{
			// Leaves out menu, sreg codes, excluded tenders and query status, so Config.log does
			// not show them.
			return miscSubCode + ", vc=" + validations + ", de=" + dataEntry;
		}

		/**
		 * The create* copies pass dataEntryAfter and queryStatus on, so an entry built from an
		 * Operation element keeps both.
		 */
		public Configuration(int menu, String miscSubCode, int sregIC, int sregSC,  List<Tender> exludedTenders, List<Integer> validations, int dataEntry, int dataEntryAfter, StatusEnum[] queryStatus)
		{
			this.menu = menu;
			this.miscSubCode = miscSubCode;
			this.sregIC = sregIC;
			this.sregSC= sregSC;
			this.exludedTenders = exludedTenders;
			this.validations = validations;
			this.dataEntry = dataEntry;
			this.dataEntryAfter = dataEntryAfter;
			this.queryStatus = queryStatus;
		}

		/**
		 * Parses attribute strings. For example, sreg "12,3" gives sregIC 12 and sregSC 3. A value
		 * without a comma throws ArrayIndexOutOfBoundsException on tmp[1]. A validations string
		 * "1,4" gives [1, 4].
		 */
		public Configuration(int menu, String miscSubCode, String sreg, List<Tender> exludedTenders, String validations, int dataEntry, int dataEntryAfter, String queryStatus)
		{
			this.menu = menu;
			this.miscSubCode = miscSubCode;
			if (sreg != null && !sreg.isEmpty())
			{
				String tmp[] = sreg.split("\\,");
				this.sregIC = Util.parseInt(tmp[0]);
				this.sregSC = Util.parseInt(tmp[1]);
			} else
			{
				sregIC = 0;
				sregSC = 0;
			}
			this.dataEntry = dataEntry;
			this.dataEntryAfter = dataEntryAfter;
			this.exludedTenders = exludedTenders;
			this.validations = new ArrayList<Integer>();

			if (validations != null && !validations.isEmpty())
			{
				String tmp[] = validations.split("\\,");
				for (String string : tmp)
					this.validations.add(Util.parseInt(string));
			}
			
			// Each comma-separated part must exactly name a StatusEnum constant, or valueOf
			// throws.
			if(queryStatus !=null && !queryStatus.isEmpty())
			{
				String tmp[] = queryStatus.split("\\,");
				this.queryStatus = new StatusEnum[tmp.length];
				int index = 0;
				for (String string : tmp)
					this.queryStatus[index++] = StatusEnum.valueOf(string);
			
			}
		}

		/**
		 * This copy shares the exludedTenders and validations lists with the source entry.
		 */
		public Configuration createSregSC(int s)
		{
			return new Configuration(menu, miscSubCode, sregIC, s, exludedTenders, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		public Configuration createSregIC(int s)
		{
			return new Configuration(menu, miscSubCode, s, sregSC, exludedTenders, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		public Configuration createMenu(int m)
		{
			return new Configuration(m, miscSubCode, sregIC, sregSC, exludedTenders, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		public Configuration createMiscSubCode(String s)
		{
			return new Configuration(menu, s, sregIC, sregSC,  exludedTenders, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		public Configuration createExcludeTenders(List<Tender> s)
		{
			return new Configuration(menu, miscSubCode, sregIC, sregSC, s, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		/**
		 * The returned copy gets its own validations list, this entry's codes plus s; this entry
		 * and others sharing its list keep theirs.
		 */
		public Configuration createValidation(int s)
		{
			List<Integer> validations = new ArrayList<Integer>(this.validations);
			validations.add(s);
			return new Configuration(menu, miscSubCode, sregIC, sregSC,  exludedTenders, validations, dataEntry, dataEntryAfter, queryStatus);
		}

		public Configuration createDataEntry(int de)
		{
			return new Configuration(menu, miscSubCode, sregIC, sregSC, exludedTenders, validations, de, dataEntryAfter, queryStatus);
		}
	}

	ErrorCode action0(Event event, RunTime runtime, int mode);

	EventResponse onEvent(RunTime runTime, Object source, ActionEvent actionEvent, Object data);

	void clear();
	Layaway getLayaway();
	
	boolean isMiscVoidTransaction();
	boolean isMiscTransaction();
}
