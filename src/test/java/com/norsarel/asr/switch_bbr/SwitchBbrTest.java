package com.norsarel.asr.switch_bbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.bbr.payment.MedioPagoException;
import cl.bbr.payment.Pago;
import cl.bbr.payment.TarjetaDebito;
import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.switchclient.standin.SwitchStandIn;

import org.junit.Test;

/**
 * The cl.bbr switch client as SwitchPago and SwitchPin call it, against the in-process stand-in,
 * with CDES opening the PIN the switch sends.
 */
public class SwitchBbrTest
{
	/**
	 * Reads a presented card into a new debit tender and sets the tender's purchase amount.
	 */
	private static TarjetaDebito debit(long monto)
	{
		TarjetaDebito t = new TarjetaDebito();
		t.leerTarjeta();
		t.setValue("montoCompra", monto);
		return t;
	}

	@Test
	public void debitPaymentVoidAndRefusal()
	{
		SwitchStandIn host = SwitchStandIn.getInstance();
		// A limit of 30000 allows one sale of 20000 and leaves 10000.
		host.setLimit("5100000000004562", 30000);
		// Three presentations, one for each card read by debit() below.
		for (int i = 0; i < 3; i++)
			host.presentCard("5100000000004562", "3012", 2);

		Pago pago = new Pago();
		TarjetaDebito sale = debit(20000);
		pago.agregar(sale);
		pago.autorizar();
		assertEquals(2, sale.getTipoTarjeta());
		assertEquals("4562", sale.getCuatroDigitos());
		assertTrue(sale.longValue("codigoAutorizacion") > 0);

		Pago over = new Pago();
		over.agregar(debit(20000));
		try {
			over.autorizar();
			fail("10000 left");
		} catch (MedioPagoException e) {
			// 20000 against the 10000 left is refused with code 51.
			assertEquals(51, e.getCodigo());
		}

		Pago anulacion = new Pago();
		// Mode 2 with a negative amount voids the first sale, and the voided tender ends in state
		// 3.
		anulacion.setModo(2);
		TarjetaDebito voided = debit(-20000);
		anulacion.agregar(voided);
		anulacion.autorizar();
		assertEquals(3, voided.getEstado());
	}

	@Test
	public void pinSaleDecryptsAndReverses() throws Exception
	{
		Transaction trx = Transaction.makeTransaction("pines", "CompraPin");
		trx.completeHeader();
		trx.getRequest().setValue("monto", 5000);
		trx.getHeader().setValue("eps", 12);
		assertEquals(1, trx.execute());
		Data response = trx.getResponse();
		assertEquals(0, response.getIntValue("retorno"));

		CDES des = new CDES("PIN_KEY_PLACEHOLDER");
		String block = response.getStringValue("pin");
		// The block is deciphered in two halves, its first 16 characters and the rest, which
		// together must give 16 digits.
		String pin = new String(des.Descifrar(des.Comprimir(block))) + new String(des.Descifrar(des.Comprimir(block.substring(16))));
		assertTrue(pin, pin.matches("\\d{16}"));

		Transaction reversa = Transaction.makeTransaction("pines", "ReversaPin");
		reversa.getRequest().setValue("autorizacion", response.getStringValue("autorizacion"));
		assertEquals(1, reversa.execute());
		// Reversing the same authorization a second time returns 2 instead of 1.
		assertEquals(2, reversa.execute());

		Transaction wrong = Transaction.makeTransaction("pines", "CompraPin");
		wrong.getRequest().setValue("monto", 4000);
		// A purchase without completeHeader or eps returns 2.
		assertEquals(2, wrong.execute());
	}
}
