/*
 * Checks a perception calculator end to end through its XML interface. compute builds two inputs:
 * a customer with VAT perception rates per VAT rate and one state perception, and a sale with
 * totals and VAT amounts per rate. It marshals both with XMLFactory, loads the calculator class by
 * name, and unmarshals the list of perceptions it answers. The two tests differ only in the
 * customer's not-taxable flag, so any change in the answer comes from that exception.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.norsarel.asr.xml.XMLFactory;
import com.norsarel.percalc.xml.customer.Customer;
import com.norsarel.percalc.xml.customer.VatPerceptionException;
import com.norsarel.percalc.xml.customer.VatPerceptionExceptionType;
import com.norsarel.percalc.xml.customer.impl.CustomerImpl;
import com.norsarel.percalc.xml.customer.impl.CustomerStatePerceptionImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionExceptionImpl;
import com.norsarel.percalc.xml.customer.impl.PerceptionRateImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionExceptionImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionRatesImpl;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionToApply;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionsToApply;
import com.norsarel.percalc.xml.transaction.Transaction;
import com.norsarel.percalc.xml.transaction.impl.AmountByVatImpl;
import com.norsarel.percalc.xml.transaction.impl.TotalByVatDetailsTypeImpl;
import com.norsarel.percalc.xml.transaction.impl.TransactionImpl;
import com.norsarel.percalc.xml.transaction.impl.VatDetailsImpl;
import com.norsarel.perception.IPerceptionCalculator;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * Customer and transaction XML built as PerceptionMgr builds them, sent to the calculator named by
 * the asr.PerceptionCalculator property, the answer read back with XMLFactory.
 */
public class PerceptionCalculatorTest {

	/**
	 * Builds one perception rate. value is read with two decimals unless four is set, so 300 is
	 * 3.00% and 25000 with four decimals is 2.5000%.
	 */
	private static PerceptionRateImpl rate(int id, int value, boolean four) {
		PerceptionRateImpl r = new PerceptionRateImpl();
		r.setID(id);
		r.setValue(value);
		r.setFourDecimals(four);
		return r;
	}

	/**
	 * One amount keyed by VAT rate, with the rate in the same hundredths as the perception rates
	 * (2100 for 21%).
	 */
	private static AmountByVatImpl byVat(int rate, int value) {
		AmountByVatImpl a = new AmountByVatImpl();
		a.setVatRate(rate);
		a.setValue(value);
		return a;
	}

	private List<PerceptionToApply> compute(boolean vatExempt) throws Exception {
		Customer customer = new CustomerImpl();
		customer.setVatCategory(1);
		VatPerceptionRatesImpl rates = new VatPerceptionRatesImpl();
		customer.setVatPerceptionRates(rates);
		rates.getPerceptionRate().add(rate(2100, 300, false)); // 3% on 21% VAT
		rates.getPerceptionRate().add(rate(1050, 150, false)); // 1.5% on 10.5% VAT

		// The VAT exception carries the flag under test. Its begin is a day before now and its
		// finish is the cleared calendar, which is the epoch.
		PerceptionExceptionImpl exception = new PerceptionExceptionImpl();
		exception.setNotTaxable(vatExempt);
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.DAY_OF_MONTH, -1);
		exception.setDateBeginException(begin);
		Calendar end = Calendar.getInstance();
		end.clear();
		exception.setDateFinishException(end);
		VatPerceptionExceptionImpl vatException = new VatPerceptionExceptionImpl();
		((VatPerceptionException) vatException).setPerceptionException(exception);
		customer.setVatPerceptionException((VatPerceptionExceptionType) vatException);

		// State perception for jurisdiction 902, the same code the transaction carries, applied
		// through a multilateral coefficient; its own exception is left empty.
		CustomerStatePerceptionImpl state = new CustomerStatePerceptionImpl();
		state.setJurisdictionCode(902);
		state.getPerceptionRate().add(rate(1, 25000, true)); // 2.5%
		state.setConvenioMultilateral(true);
		state.setCoeficient(5000); // half of the base
		state.setPerceptionException(new PerceptionExceptionImpl());
		customer.getCustomerStatePerception().add(state);

		TransactionImpl trx = new TransactionImpl();
		trx.setDate(Calendar.getInstance());
		trx.setCode(4);
		trx.setJurisdictionCode(902);
		// The totals include VAT, so the net per rate is total minus VAT: 12100 - 2100 = 10000 at
		// 21% and 2210 - 210 = 2000 at 10.5%.
		TotalByVatDetailsTypeImpl totals = new TotalByVatDetailsTypeImpl();
		trx.setTotalByVatDetails(totals);
		totals.getAmountByVat().add(byVat(2100, 12100));
		totals.getAmountByVat().add(byVat(1050, 2210));
		VatDetailsImpl vat = new VatDetailsImpl();
		trx.setVatDetails(vat);
		vat.getAmountByVat().add(byVat(2100, 2100));
		vat.getAmountByVat().add(byVat(1050, 210));

		// The class is found through the asr.PerceptionCalculator property; setting it here leaves
		// it set for every later test in this JVM.
		System.setProperty("asr.PerceptionCalculator", "com.norsarel.perception.PerceptionCalculator");
		IPerceptionCalculator calculator = (IPerceptionCalculator) Class
				.forName(System.getProperty("asr.PerceptionCalculator")).getConstructor().newInstance();
		// Both inputs go in as XML text and the answer comes back as XML text, so the marshalling
		// is under test as well.
		String answer = calculator.getPerceptions(XMLFactory.marshallToString(Customer.class, customer),
				XMLFactory.marshallToString(Transaction.class, trx), null, null);
		return ((PerceptionsToApply) XMLFactory.unmarshallFromString(PerceptionsToApply.class, answer))
				.getPerceptionToApply();
	}

	@Test
	public void computesVatAndStatePerceptions() throws Exception {
		List<PerceptionToApply> list = compute(false);
		// The VAT perception comes first in the list and the state one second.
		assertEquals(2, list.size());
		PerceptionToApply vat = list.get(0);
		// 10000 net at 3% + 2000 net at 1.5%
		assertEquals(330, vat.getAmount());
		// The base is the sum of both nets, 10000 + 2000, and the amount above is 300 + 30, with
		// one detail per VAT rate.
		assertEquals(12000, vat.getBase());
		assertEquals(2, vat.getPerceptionDetail().size());
		assertEquals(2100, vat.getVatPerceptionPercent());
		PerceptionToApply state = list.get(1);
		// half of 12000 at 2.5%
		assertEquals(6000, state.getBase());
		// Coefficient 5000 halves 12000 to 6000, and 6000 at 2.5% is 150.
		assertEquals(150, state.getAmount());
		assertEquals(1, state.getOffsetSREG());
	}

	@Test
	public void exemptCustomerPaysNoVatPerception() throws Exception {
		List<PerceptionToApply> list = compute(true);
		// With not-taxable set, only one perception is left, and it is expected with id 1002.
		assertEquals(1, list.size());
		assertEquals(1002, list.get(0).getId());
	}
}
