/*
 * Tests coupon operations against a CEM coupon service on localhost:8080, reached through
 * CouponConnectionFactory, and the coupon composer parser. The first test follows one coupon from
 * creation through use to restoration. The second hands the factory a minimal WSDL file so that it
 * returns an Axis stub. The third needs no service and writes a BMP into a temporary folder.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsarel.cem.coupon.Coupon;
import com.norsarel.cem.coupon.CouponQueryResponse;
import com.norsarel.cem.coupon.PromoVarData;
import com.norsarel.coupon.parser.CouponParser;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Test;

public class CemCouponTest {

	/**
	 * This minimal rpc/literal document declares a single query operation with empty messages, and
	 * its service address points at the local coupon endpoint.
	 */
	private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"http://coupon.cem.norsarel.com\""
			+ " targetNamespace=\"http://coupon.cem.norsarel.com\">"
			+ "<message name=\"in\"/><message name=\"out\"/>"
			+ "<portType name=\"CouponPort\"><operation name=\"query\"><input message=\"tns:in\"/><output message=\"tns:out\"/></operation></portType>"
			+ "<binding name=\"CouponSoapBinding\" type=\"tns:CouponPort\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
			+ "<operation name=\"query\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
			+ "<service name=\"CouponService\"><port name=\"Coupon\" binding=\"tns:CouponSoapBinding\">"
			+ "<soap:address location=\"http://localhost:8080/cem/services/Coupon\"/></port></service></definitions>";

	/** Create a coupon, query it, burn it at commit, give it back by a reversal. */
	@Test
	public void couponIsCreatedQueriedBurnedAndRestored() throws Exception {
		Coupon c = CouponConnectionFactory.getCouponConnection("http://localhost:8080/cem/services/Coupon", 3000);

		// Promo var 24053 with value 1 is created for the third argument "20111", which later
		// queries must repeat.
		String id = c.createId(24053, 1, "20111", 10).getIdCoupon();
		// Error 1 is returned for an id that was never created, and error 2 for the real id under
		// another third argument.
		assertEquals(1, c.query("000", 1, "20111").getErrorCode());
		assertEquals(2, c.query(id, 1, "30999").getErrorCode());
		CouponQueryResponse q = c.query(id, 1, "20111");
		assertEquals(0, q.getErrorCode());
		assertEquals(24053, q.getPromoVarData()[0].getPromoVar());
		assertEquals(1, q.getPromoVarData()[0].getValue());
		assertEquals(id, c.queryCoupons(1, "20111").getCoupons()[0].getCoupon());

		// A change of -2 against value 1 is refused with 3. A change of -1 brings the value to 0,
		// which is reported as used, and +1 restores ACTIVO.
		assertEquals(3, c.update(id, new PromoVarData[] { new PromoVarData(24053, -2) }).getErrorCode());
		assertEquals(0, c.update(id, new PromoVarData[] { new PromoVarData(24053, -1) }).getErrorCode());
		assertEquals("CUPON YA UTILIZADO", c.query(id, 1, "20111").getErrorMessage());
		assertEquals("UTILIZADO", c.queryCouponStatus(id).getStatus());
		assertEquals(0, c.update(id, new PromoVarData[] { new PromoVarData(24053, 1) }).getErrorCode());
		assertEquals("ACTIVO", c.queryCouponStatus(id).getStatus());
	}

	/**
	 * Through the WSDL connection (an Axis stub): activation of handed-out coupons for a promo var,
	 * refused twice, then reversed. Axis 1.4 needs commons-discovery on the class path.
	 */
	@Test
	public void activationIsRefusedTwiceAndReversed() throws Exception {
		try {
			Class.forName("org.apache.commons.discovery.tools.DiscoverSingleton");
		} catch (ClassNotFoundException e) {
			// Marks the test as skipped instead of failed when commons-discovery is absent.
			Assume.assumeNoException(e);
		}
		File wsdl = new File(Files.createTempDirectory("cpn").toFile(), "coupon.wsdl");
		Files.write(wsdl.toPath(), WSDL.getBytes("UTF-8"));
		Coupon c = CouponConnectionFactory.getCouponConnection("file://" + wsdl.getPath(), 3000);
		assertTrue(c instanceof org.apache.axis.client.Stub);
		String[] ids = { "7700001", "7700002" };
		// Both ids activate under promo var 31. Activating 7700002 again returns 4, as does
		// deactivating under promo var 32; only deactivating under 31 succeeds.
		assertEquals(0, c.activate(31, 1, "20222", ids).getErrorCode());
		assertEquals(4, c.activate(31, 1, "20222", new String[] { "7700002" }).getErrorCode());
		assertEquals(4, c.deactivate(32, ids).getErrorCode());
		assertEquals(0, c.deactivate(31, ids).getErrorCode());
		assertEquals("CUPON NO ACTIVO", c.query("7700001", 1, "20222").getErrorMessage());
	}

	/** Coupon composer token: parsed into a bitmap with a bar code; an unknown style is refused. */
	@Test
	public void composerTokenIsSavedAsBitmap() throws Exception {
		CouponParser p = new CouponParser();
		// Style X is rejected, so parse returns false.
		assertFalse(p.parse("<COMPOSE_COUPON:X:TEXT>"));
		assertTrue(p.parse("<COMPOSE_COUPON:BD:2X1 CAFE:C:VALIDO HOY:K:0001020304>"));
		File dir = Files.createTempDirectory("bmp").toFile();
		p.saveCoupon("cpn_1.bmp", dir.getPath());
		// A bitmap taller than 64 pixels shows that more than one text line was drawn.
		assertTrue(ImageIO.read(new File(dir, "cpn_1.bmp")).getHeight() > 64);
	}
}
