// Stand-in for the maker's CEM server: the coupon service (create, activate, query, list, burn,
// status, transaction registry), served from CemStandIn's coupons.

package com.norsarel.cem.standin;

import com.norsarel.cem.coupon.Coupon;
import com.norsarel.cem.coupon.CouponCreationResponse;
import com.norsarel.cem.coupon.CouponDescription;
import com.norsarel.cem.coupon.CouponListQueryResponse;
import com.norsarel.cem.coupon.CouponQueryResponse;
import com.norsarel.cem.coupon.CouponQueryWithAttributes;
import com.norsarel.cem.coupon.CouponStatusQueryResponse;
import com.norsarel.cem.coupon.CouponTrxResponse;
import com.norsarel.cem.coupon.OperationResponse;
import com.norsarel.cem.coupon.PromoVarData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CouponDesk implements Coupon
{
	private static final String ACTIVE = "ACTIVO";
	private static final String USED = "UTILIZADO";
	private static final String INACTIVE = "INACTIVO";
	private static final String EXPIRED = "VENCIDO";

	private final CemStandIn cem = CemStandIn.get();

	private static <T extends OperationResponse> T result(T r, int code, String message)
	{
		r.setErrorCode(code);
		r.setErrorMessage(message);
		return r;
	}

	private static String format(Date d)
	{
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	private static Date today()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static boolean expired(CemStandIn.CouponRecord c)
	{
		return c.endDate != null && today().after(c.endDate);
	}

	private static String status(CemStandIn.CouponRecord c)
	{
		return ACTIVE.equals(c.status) && expired(c) ? EXPIRED : c.status;
	}

	/** A coupon issued to a customer serves only that customer (when the request names one). */
	private static boolean otherCustomer(CemStandIn.CouponRecord c, int idType, String idNumber)
	{
		return !CemStandIn.isEmpty(c.idNumber) && !CemStandIn.isEmpty(idNumber)
				&& !(c.idNumber.equals(idNumber.trim()) && c.idType != null && c.idType.intValue() == idType);
	}

	/** The coupon of that id; null when id is null or unknown. */
	private CemStandIn.CouponRecord find(String id)
	{
		return id == null ? null : cem.coupons.get(id.trim());
	}

	/**
	 * The coupon the customer asks for; null after setting the error in r when it is unknown or
	 * was issued to another customer.
	 */
	private CemStandIn.CouponRecord customerCoupon(OperationResponse r, String idCoupon, int idType, String idNumber)
	{
		CemStandIn.CouponRecord c = find(idCoupon);
		if (c == null)
			result(r, CemStandIn.NOT_FOUND, "CUPON INEXISTENTE");
		else if (otherCustomer(c, idType, idNumber))
			result(r, CemStandIn.INVALID_DATA, "CUPON NO CORRESPONDE AL CLIENTE");
		else
			return c;
		return null;
	}

	/** Issues the coupon to the customer for the promotion variable. */
	private static void issue(CemStandIn.CouponRecord c, int promoVarActivation, Integer idType, String idNumber)
	{
		c.promoVarActivation = promoVarActivation;
		c.idType = idType;
		c.idNumber = idNumber == null ? null : idNumber.trim();
		c.description = "PROMOCION " + promoVarActivation;
	}

	// ------------------------------------------------------------------
	// Creation and activation
	// ------------------------------------------------------------------

	public OperationResponse create(String idCoupon, int promoVarActivation, int idType, String idNumber, int validDays)
	{
		return createWithPromoVars(idCoupon, promoVarActivation, idType, idNumber, validDays,
				new PromoVarData[] { new PromoVarData(promoVarActivation, 1) });
	}

	/**
	 * Issues the coupon to the customer, valid from today for validDays days, carrying the given
	 * promotion variables. The same creation sent again is accepted once.
	 */
	public OperationResponse createWithPromoVars(String idCoupon, int promoVarActivation, int idType, String idNumber,
			int validDays, PromoVarData[] promoVarData)
	{
		if (CemStandIn.isEmpty(idCoupon) || validDays < 0 || promoVarData == null || promoVarData.length == 0)
			return result(new OperationResponse(), CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.CouponRecord c = cem.coupons.get(idCoupon.trim());
			if (c != null) {
				if (c.promoVarActivation == promoVarActivation && !otherCustomer(c, idType, idNumber))
					return result(new OperationResponse(), CemStandIn.OK, null);
				return result(new OperationResponse(), CemStandIn.DUPLICATED, "CUPON EXISTENTE");
			}
			c = new CemStandIn.CouponRecord(idCoupon.trim());
			issue(c, promoVarActivation, idType, idNumber);
			c.startDate = today();
			Calendar end = Calendar.getInstance();
			end.setTime(c.startDate);
			end.add(Calendar.DAY_OF_MONTH, validDays);
			c.endDate = end.getTime();
			c.status = ACTIVE;
			for (PromoVarData pv : promoVarData)
				if (pv != null)
					c.promoVars.put(pv.getPromoVar(), pv.getValue());
			cem.coupons.put(c.id, c);
		}
		return result(new OperationResponse(), CemStandIn.OK, null);
	}

	public CouponCreationResponse createId(int promoVarActivation, int idType, String idNumber, int validDays)
	{
		String id = cem.newCouponId();
		OperationResponse r = create(id, promoVarActivation, idType, idNumber, validDays);
		CouponCreationResponse c = result(new CouponCreationResponse(), r.getErrorCode(), r.getErrorMessage());
		if (r.getErrorCode() == CemStandIn.OK)
			c.setIdCoupon(id);
		return c;
	}

	/**
	 * Activates the coupons handed to the customer for the promotion variable; a coupon the
	 * service does not know yet is issued by the activation. Nothing is activated when one of the
	 * coupons is already active.
	 */
	public OperationResponse activate(Integer promoVarActivation, Integer idType, String idNumber, String[] idCoupons)
	{
		if (promoVarActivation == null || idCoupons == null || idCoupons.length == 0)
			return result(new OperationResponse(), CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			for (String id : idCoupons) {
				if (CemStandIn.isEmpty(id))
					return result(new OperationResponse(), CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
				CemStandIn.CouponRecord c = cem.coupons.get(id.trim());
				if (c != null && !INACTIVE.equals(c.status))
					return result(new OperationResponse(), CemStandIn.INVALID_STATE, "CUPON " + id.trim() + " YA ACTIVADO");
			}
			for (String id : idCoupons) {
				CemStandIn.CouponRecord c = cem.coupons.get(id.trim());
				if (c == null) {
					c = new CemStandIn.CouponRecord(id.trim());
					c.startDate = today();
					cem.coupons.put(c.id, c);
				}
				issue(c, promoVarActivation.intValue(), idType, idNumber);
				c.promoVars.clear();
				c.promoVars.put(promoVarActivation, 1);
				c.status = ACTIVE;
			}
		}
		return result(new OperationResponse(), CemStandIn.OK, null);
	}

	/** Reverses an activation: the coupons must be active for that promotion variable. */
	public OperationResponse deactivate(Integer promoVarActivation, String[] idCoupons)
	{
		if (promoVarActivation == null || idCoupons == null || idCoupons.length == 0)
			return result(new OperationResponse(), CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			for (String id : idCoupons) {
				CemStandIn.CouponRecord c = find(id);
				if (c == null)
					return result(new OperationResponse(), CemStandIn.NOT_FOUND, "CUPON INEXISTENTE");
				if (!ACTIVE.equals(c.status) || c.promoVarActivation != promoVarActivation.intValue())
					return result(new OperationResponse(), CemStandIn.INVALID_STATE, "CUPON " + c.id + " NO ACTIVO");
			}
			for (String id : idCoupons)
				cem.coupons.get(id.trim()).status = INACTIVE;
		}
		return result(new OperationResponse(), CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Queries
	// ------------------------------------------------------------------

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber)
	{
		CouponQueryResponse r = new CouponQueryResponse();
		synchronized (cem) {
			CemStandIn.CouponRecord c = customerCoupon(r, idCoupon, idType, idNumber);
			if (c == null)
				return r;
			String status = status(c);
			if (USED.equals(status))
				return result(r, CemStandIn.INVALID_STATE, "CUPON YA UTILIZADO");
			if (EXPIRED.equals(status))
				return result(r, CemStandIn.INVALID_STATE, "CUPON VENCIDO");
			if (!ACTIVE.equals(status))
				return result(r, CemStandIn.INVALID_STATE, "CUPON NO ACTIVO");
			r.setDescription(c.description);
			List<PromoVarData> pvs = new ArrayList<PromoVarData>();
			for (Map.Entry<Integer, Integer> e : c.promoVars.entrySet())
				pvs.add(new PromoVarData(e.getKey().intValue(), e.getValue().intValue()));
			r.setPromoVarData(pvs.toArray(new PromoVarData[pvs.size()]));
		}
		return result(r, CemStandIn.OK, null);
	}

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber, Integer timeout)
	{
		return query(idCoupon, idType, idNumber);
	}

	/** Coupons of the customer that can be used today. */
	public CouponListQueryResponse queryCoupons(int idType, String idNumber)
	{
		CouponListQueryResponse r = new CouponListQueryResponse();
		if (CemStandIn.isEmpty(idNumber))
			return result(r, CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		List<CouponDescription> list = new ArrayList<CouponDescription>();
		synchronized (cem) {
			for (CemStandIn.CouponRecord c : cem.coupons.values())
				if (!CemStandIn.isEmpty(c.idNumber) && !otherCustomer(c, idType, idNumber) && ACTIVE.equals(status(c))) {
					CouponDescription d = new CouponDescription();
					d.setCoupon(c.id);
					d.setDescription(c.description);
					list.add(d);
				}
		}
		if (list.isEmpty())
			return result(r, CemStandIn.NOT_FOUND, "CLIENTE SIN CUPONES");
		r.setCoupons(list.toArray(new CouponDescription[list.size()]));
		return result(r, CemStandIn.OK, null);
	}

	/** Coupon data for printing; attrList lists its promotion variables as "promoVar=value;...". */
	public CouponQueryWithAttributes queryCouponsWithAttributes(String idCoupon, int idType, String idNumber)
	{
		CouponQueryWithAttributes r = new CouponQueryWithAttributes();
		synchronized (cem) {
			CemStandIn.CouponRecord c = customerCoupon(r, idCoupon, idType, idNumber);
			if (c == null)
				return r;
			r.setCpDescription(c.description);
			r.setStartDate(format(c.startDate));
			r.setEndDate(format(c.endDate));
			StringBuilder attrs = new StringBuilder();
			for (Map.Entry<Integer, Integer> e : c.promoVars.entrySet()) {
				if (attrs.length() > 0)
					attrs.append(';');
				attrs.append(e.getKey()).append('=').append(e.getValue());
			}
			r.setAttrList(attrs.toString());
		}
		return result(r, CemStandIn.OK, null);
	}

	public CouponStatusQueryResponse queryCouponStatus(String idCoupon)
	{
		CouponStatusQueryResponse r = new CouponStatusQueryResponse();
		synchronized (cem) {
			CemStandIn.CouponRecord c = find(idCoupon);
			if (c == null)
				return result(r, CemStandIn.NOT_FOUND, "CUPON INEXISTENTE");
			r.setCpDescription(c.description);
			r.setStartDate(format(c.startDate));
			r.setEndDate(format(c.endDate));
			r.setStatus(status(c));
		}
		return result(r, CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Use of the coupon
	// ------------------------------------------------------------------

	/** Records a transaction on the coupon (once per transaction) and adds its uses. */
	public CouponTrxResponse registerTx(String idCoupon, Integer trxType, Integer opType, String branch, String date,
			String pos, String sequence, Integer uses)
	{
		CouponTrxResponse r = new CouponTrxResponse();
		synchronized (cem) {
			CemStandIn.CouponRecord c = find(idCoupon);
			if (c == null)
				return result(r, CemStandIn.NOT_FOUND, "CUPON INEXISTENTE");
			String k = trxType + ":" + opType + ":" + branch + ":" + date + ":" + pos + ":" + sequence;
			if (!c.transactions.containsKey(k)) {
				int n = uses == null || uses.intValue() < 0 ? 0 : uses.intValue();
				c.transactions.put(k, n);
				c.uses += n;
			}
		}
		return result(r, CemStandIn.OK, null);
	}

	/**
	 * Adds the changes of the promotion variables used in a sale (negative) or given back by a
	 * reversal (positive). A coupon with nothing left is used up; one given something back is
	 * active again. No variable may go below zero.
	 */
	public OperationResponse update(String idCoupon, PromoVarData[] promoVars)
	{
		if (promoVars == null)
			return result(new OperationResponse(), CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.CouponRecord c = find(idCoupon);
			if (c == null)
				return result(new OperationResponse(), CemStandIn.NOT_FOUND, "CUPON INEXISTENTE");
			for (PromoVarData pv : promoVars) {
				Integer v = c.promoVars.get(pv.getPromoVar());
				if ((v == null ? 0 : v.intValue()) + pv.getValue() < 0)
					return result(new OperationResponse(), CemStandIn.INSUFFICIENT, "CUPON SIN SALDO");
			}
			for (PromoVarData pv : promoVars) {
				Integer v = c.promoVars.get(pv.getPromoVar());
				c.promoVars.put(pv.getPromoVar(), (v == null ? 0 : v.intValue()) + pv.getValue());
			}
			boolean left = false;
			for (Integer v : c.promoVars.values())
				left |= v.intValue() > 0;
			if (!left)
				c.status = USED;
			else if (USED.equals(c.status))
				c.status = ACTIVE;
		}
		return result(new OperationResponse(), CemStandIn.OK, null);
	}
}
