// Replacement for the maker's library com.norsarel.cem.coupon: port of the CEM coupon service
// (create, activate, query, list, burn and status of coupons).

package com.norsarel.cem.coupon;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Coupon extends Remote
{
	public OperationResponse create(String idCoupon, int promoVarActivation, int idType, String idNumber, int validDays)
			throws RemoteException;

	public OperationResponse createWithPromoVars(String idCoupon, int promoVarActivation, int idType, String idNumber,
			int validDays, PromoVarData[] promoVarData) throws RemoteException;

	public CouponCreationResponse createId(int promoVarActivation, int idType, String idNumber, int validDays)
			throws RemoteException;

	public OperationResponse activate(Integer promoVarActivation, Integer idType, String idNumber, String[] idCoupons)
			throws RemoteException;

	public OperationResponse deactivate(Integer promoVarActivation, String[] idCoupons) throws RemoteException;

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber) throws RemoteException;

	public CouponQueryResponse query(String idCoupon, int idType, String idNumber, Integer timeout) throws RemoteException;

	public CouponListQueryResponse queryCoupons(int idType, String idNumber) throws RemoteException;

	public CouponQueryWithAttributes queryCouponsWithAttributes(String idCoupon, int idType, String idNumber)
			throws RemoteException;

	public CouponStatusQueryResponse queryCouponStatus(String idCoupon) throws RemoteException;

	public CouponTrxResponse registerTx(String idCoupon, Integer trxType, Integer opType, String branch, String date,
			String pos, String sequence, Integer uses) throws RemoteException;

	public OperationResponse update(String idCoupon, PromoVarData[] promoVars) throws RemoteException;
}
