// Replacement for the maker's library com.norsarel.cem.coupon: client proxy of the coupon service
// for an endpoint URL. The service is served in process by the CEM stand-in (com.norsarel.cem.standin).

package com.norsarel.cem.coupon;

import com.norsarel.cem.standin.CouponDesk;

import java.rmi.RemoteException;

public class CouponProxy implements Coupon
{
	/** Endpoint the proxy was made for; the stand-in serves every endpoint. */
	private final String endpoint;
	private final CouponDesk desk = new CouponDesk();

	public CouponProxy(String endpoint)
	{
		this.endpoint = endpoint;
	}

	public OperationResponse create(String idCoupon, int promoVarActivation, int idType, String idNumber, int validDays) throws RemoteException
	{
		return desk.create(idCoupon, promoVarActivation, idType, idNumber, validDays);
	}

	public OperationResponse createWithPromoVars(String idCoupon, int promoVarActivation, int idType, String idNumber,
			int validDays, PromoVarData[] promoVarData) throws RemoteException
	{
		return desk.createWithPromoVars(idCoupon, promoVarActivation, idType, idNumber, validDays, promoVarData);
	}

	public CouponCreationResponse createId(int promoVarActivation, int idType, String idNumber, int validDays) throws RemoteException
	{
		return desk.createId(promoVarActivation, idType, idNumber, validDays);
	}

	public OperationResponse activate(Integer promoVarActivation, Integer idType, String idNumber, String[] idCoupons) throws RemoteException
	{
		return desk.activate(promoVarActivation, idType, idNumber, idCoupons);
	}

	public OperationResponse deactivate(Integer promoVarActivation, String[] idCoupons) throws RemoteException
	{
		return desk.deactivate(promoVarActivation, idCoupons);
	}

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber) throws RemoteException
	{
		return desk.query(idCoupon, idType, idNumber);
	}

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber, Integer timeout) throws RemoteException
	{
		return desk.query(idCoupon, idType, idNumber, timeout);
	}

	public CouponListQueryResponse queryCoupons(int idType, String idNumber) throws RemoteException
	{
		return desk.queryCoupons(idType, idNumber);
	}

	public CouponQueryWithAttributes queryCouponsWithAttributes(String idCoupon, int idType, String idNumber) throws RemoteException
	{
		return desk.queryCouponsWithAttributes(idCoupon, idType, idNumber);
	}

	public CouponStatusQueryResponse queryCouponStatus(String idCoupon) throws RemoteException
	{
		return desk.queryCouponStatus(idCoupon);
	}

	public CouponTrxResponse registerTx(String idCoupon, Integer trxType, Integer opType, String branch, String date,
			String pos, String sequence, Integer uses) throws RemoteException
	{
		return desk.registerTx(idCoupon, trxType, opType, branch, date, pos, sequence, uses);
	}

	public OperationResponse update(String idCoupon, PromoVarData[] promoVars) throws RemoteException
	{
		return desk.update(idCoupon, promoVars);
	}
}
