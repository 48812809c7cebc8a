// Replacement for the maker's library com.norsarel.perception (tax-perception calculator).
package com.norsarel.perception;

import com.norsarel.percalc.xml.customer.impl.CustomerImpl;
import com.norsarel.percalc.xml.customer.impl.CustomerStatePerceptionImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionExceptionImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionRateImpl;
import com.norsarel.percalc.xml.customer.impl.SpecialPerceptionRateImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionExceptionImpl;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionDetailType;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionToApply;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionsToApply;
import com.norsarel.percalc.xml.transaction.AmountByVat;
import com.norsarel.percalc.xml.transaction.impl.AmountByTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.AmountByVatImpl;
import com.norsarel.percalc.xml.transaction.impl.ItemTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.TransactionImpl;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Perception calculator (name it in the asr.PerceptionCalculator property).
 * <p>
 * Net base by VAT rate = total - VAT - internal taxes of that rate (from the transaction totals;
 * without totals, the items' four-decimal bases). Fixed-amount internal taxes are taken off the
 * overall base.
 * <ul>
 * <li>VAT perception (id 1, register offset 0): each VAT rate's base at the customer's VAT
 * perception rate whose ID is that VAT rate (else the only / first rate); one detail per VAT
 * rate when there are several.</li>
 * <li>State perception (id 100 + jurisdiction, register offset 1, 2...): for each customer state
 * perception of the transaction's jurisdiction (or city jurisdiction) not already included in
 * the price: the base (times the multilateral coefficient, in ten-thousandths) at the special
 * rate if set, else the rate.</li>
 * </ul>
 * Rates are hundredths of percent (ten-thousandths with four decimals). An exception in force at
 * the transaction date removes the perception (not taxable) or the exempted percent of it.
 * Amounts are rounded half up to cents; zero perceptions are left out.
 */
public class PerceptionCalculator implements IPerceptionCalculator {

	public static final int VAT_PERCEPTION_ID = 1;
	public static final int STATE_PERCEPTION_ID = 100;

	@Override
	public String getPerceptions(String customerXml, String transactionXml, List transactionList, List perceptionList) {
		try {
			CustomerImpl customer = (CustomerImpl) unmarshal(CustomerImpl.class, customerXml);
			TransactionImpl trx = (TransactionImpl) unmarshal(TransactionImpl.class, transactionXml);
			PerceptionsToApply result = compute(customer, trx);
			StringWriter out = new StringWriter();
			JAXBContext.newInstance(PerceptionsToApply.class).createMarshaller().marshal(result, out);
			return out.toString();
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Perception calculator: invalid XML: " + e, e);
		}
	}

	private static Object unmarshal(Class<?> type, String xml) throws JAXBException {
		if (xml == null) {
			throw new IllegalArgumentException("Perception calculator: no " + type.getSimpleName() + " XML");
		}
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml));
	}

	private PerceptionsToApply compute(CustomerImpl customer, TransactionImpl trx) {
		PerceptionsToApply result = new PerceptionsToApply();
		Calendar date = trx.getDate() != null ? trx.getDate() : Calendar.getInstance();
		Map<Integer, Long> bases = netBaseByVat(trx);
		long fixedTaxes = 0;
		if (trx.getInternalTaxByTypeDetails() != null) {
			for (Object o : trx.getInternalTaxByTypeDetails().getAmountByType()) {
				fixedTaxes += Math.abs(((AmountByTypeImpl) o).getValue());
			}
		}
		long totalBase = -fixedTaxes;
		for (Long b : bases.values()) {
			totalBase += b;
		}
		totalBase = Math.max(0, totalBase);

		PerceptionToApply vat = vatPerception(customer, bases, date);
		if (vat != null) {
			result.getPerceptionToApply().add(vat);
		}

		int offset = 1;
		for (Object o : customer.getCustomerStatePerception()) {
			CustomerStatePerceptionImpl sp = (CustomerStatePerceptionImpl) o;
			if (sp.getJurisdictionCode() != trx.getJurisdictionCode()
					&& sp.getJurisdictionCode() != trx.getJurisdictionCityCode()) {
				continue;
			}
			PerceptionToApply state = statePerception(sp, totalBase, date, offset++);
			if (state != null) {
				result.getPerceptionToApply().add(state);
			}
		}
		return result;
	}

	/**
	 * Net base (cents) by VAT rate.
	 */
	private Map<Integer, Long> netBaseByVat(TransactionImpl trx) {
		Map<Integer, Long> bases = new TreeMap<Integer, Long>();
		if (trx.getTotalByVatDetails() != null && !trx.getTotalByVatDetails().getAmountByVat().isEmpty()) {
			add(bases, trx.getTotalByVatDetails().getAmountByVat(), 1);
			if (trx.getVatDetails() != null) {
				add(bases, trx.getVatDetails().getAmountByVat(), -1);
			}
			if (trx.getInternalTaxDetails() != null) {
				add(bases, trx.getInternalTaxDetails().getAmountByVat(), -1);
			}
		} else {
			long base = 0;
			for (Object o : trx.getItem()) {
				base += ((ItemTypeImpl) o).getBaseAmount4Dec();
			}
			bases.put(0, round(BigDecimal.valueOf(base), 100));
		}
		return bases;
	}

	private static void add(Map<Integer, Long> bases, List<AmountByVat> amounts, int sign) {
		for (AmountByVat a : amounts) {
			AmountByVatImpl amount = (AmountByVatImpl) a;
			Long current = bases.get(amount.getVatRate());
			if (current == null) {
				if (sign < 0) {
					continue;
				}
				current = 0L;
			}
			bases.put(amount.getVatRate(), current + sign * (long) Math.abs(amount.getValue()));
		}
	}

	private PerceptionToApply vatPerception(CustomerImpl customer, Map<Integer, Long> bases, Calendar date) {
		List rates = null;
		if (customer.getNotCategorizedPerceptionRates() != null) {
			rates = customer.getNotCategorizedPerceptionRates().getPerceptionRate();
		} else if (customer.getVatPerceptionRates() != null) {
			rates = customer.getVatPerceptionRates().getPerceptionRate();
		}
		if (rates == null || rates.isEmpty()) {
			return null;
		}
		PerceptionExceptionImpl exception = null;
		if (customer.getVatPerceptionException() instanceof VatPerceptionExceptionImpl) {
			exception = (PerceptionExceptionImpl) ((VatPerceptionExceptionImpl) customer.getVatPerceptionException())
					.getPerceptionException();
		}
		int exempt = exemptPercent(exception, date);
		if (exempt >= 100) {
			return null;
		}

		PerceptionToApply p = new PerceptionToApply();
		p.setId(VAT_PERCEPTION_ID);
		p.setName("PERCEPCION IVA");
		p.setOffsetSREG(0);
		p.setExceptionPercent(exempt);
		long totalBase = 0;
		int totalAmount = 0;
		long largestBase = -1;
		for (Map.Entry<Integer, Long> e : bases.entrySet()) {
			long base = Math.max(0, e.getValue());
			PerceptionRateImpl rate = rateFor(rates, e.getKey());
			int amount = (int) exempt(apply(base, rate.getValue(), rate.isFourDecimals()), exempt);
			PerceptionDetailType detail = new PerceptionDetailType();
			detail.setPercent(rate.getValue());
			detail.setBase(base);
			detail.setAmount(amount);
			p.getPerceptionDetail().add(detail);
			totalBase += base;
			totalAmount += amount;
			if (base > largestBase) {
				largestBase = base;
				p.setPercent(rate.getValue());
				p.setVatPerceptionPercent(e.getKey());
			}
		}
		if (p.getPerceptionDetail().size() < 2) {
			p.getPerceptionDetail().clear();
		}
		p.setBase(totalBase);
		p.setAmount(totalAmount);
		return totalAmount != 0 ? p : null;
	}

	private static PerceptionRateImpl rateFor(List rates, int vatRate) {
		for (Object o : rates) {
			if (((PerceptionRateImpl) o).getID() == vatRate) {
				return (PerceptionRateImpl) o;
			}
		}
		return (PerceptionRateImpl) rates.get(0);
	}

	private PerceptionToApply statePerception(CustomerStatePerceptionImpl sp, long totalBase, Calendar date, int offset) {
		if (sp.isImplicitPerception()) {
			return null;
		}
		int value;
		boolean fourDecimals;
		SpecialPerceptionRateImpl special = sp.getSpecialPerceptionRate().isEmpty() ? null
				: (SpecialPerceptionRateImpl) sp.getSpecialPerceptionRate().get(0);
		if (special != null && special.getValue() > 0) {
			value = special.getValue();
			fourDecimals = special.isFourDecimals();
		} else if (!sp.getPerceptionRate().isEmpty()) {
			PerceptionRateImpl rate = (PerceptionRateImpl) sp.getPerceptionRate().get(0);
			value = rate.getValue();
			fourDecimals = rate.isFourDecimals();
		} else {
			return null;
		}
		int exempt = exemptPercent((PerceptionExceptionImpl) sp.getPerceptionException(), date);
		if (exempt >= 100) {
			return null;
		}
		long base = totalBase;
		if (sp.isConvenioMultilateral() && sp.getCoeficient() > 0) {
			base = round(BigDecimal.valueOf(base).multiply(BigDecimal.valueOf(sp.getCoeficient())), 10000);
		}
		int amount = (int) exempt(apply(base, value, fourDecimals), exempt);
		if (amount == 0) {
			return null;
		}
		PerceptionToApply p = new PerceptionToApply();
		p.setId(STATE_PERCEPTION_ID + sp.getJurisdictionCode());
		p.setName("PERC IIBB " + sp.getJurisdictionCode());
		p.setOffsetSREG(offset);
		p.setPercent(value);
		p.setBase(base);
		p.setAmount(amount);
		p.setExceptionPercent(exempt);
		return p;
	}

	/**
	 * Percent of the perception exempted at the date: 100 when not taxable, else the exception
	 * percent, 0 outside the exception's dates (a date left unset leaves that side open).
	 */
	private static int exemptPercent(PerceptionExceptionImpl exception, Calendar date) {
		if (exception == null) {
			return 0;
		}
		if (!exception.isNotTaxable() && exception.getPercentException() <= 0) {
			return 0;
		}
		Calendar begin = exception.getDateBeginException();
		Calendar end = exception.getDateFinishException();
		if (isSet(begin) && date.before(begin)) {
			return 0;
		}
		if (isSet(end) && date.after(endOfDay(end))) {
			return 0;
		}
		return exception.isNotTaxable() ? 100 : Math.min(100, exception.getPercentException());
	}

	private static boolean isSet(Calendar c) {
		return c != null && c.get(Calendar.YEAR) > 1970;
	}

	private static Calendar endOfDay(Calendar c) {
		Calendar e = (Calendar) c.clone();
		e.set(Calendar.HOUR_OF_DAY, 23);
		e.set(Calendar.MINUTE, 59);
		e.set(Calendar.SECOND, 59);
		e.set(Calendar.MILLISECOND, 999);
		return e;
	}

	private static long apply(long base, int rate, boolean fourDecimals) {
		return round(BigDecimal.valueOf(base).multiply(BigDecimal.valueOf(rate)), fourDecimals ? 1000000 : 10000);
	}

	private static long exempt(long amount, int exemptPercent) {
		return round(BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(100 - exemptPercent)), 100);
	}

	private static long round(BigDecimal value, long divisor) {
		return value.divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).longValue();
	}
}
