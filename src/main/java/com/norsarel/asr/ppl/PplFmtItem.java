/*
 * Builds one pipe-separated "DE" detail record per sold item and appends it through the inherited
 * writer. add picks the line amount from the item, or from TransactionAmounts when an invoice has
 * them, and folds in reward discounts. It then fills code, exemption, name, description, quantity,
 * unit price, tax code and amount columns. The column layout is fixed once in the constructor from
 * PplConfiguration.mayoristaEnabled. subTotalNewCalcDiscount is overwritten on every add, so
 * getSubTotalNewCalcDiscount reports only the most recent item.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.FmtIo;
import com.norsarel.asr.Item;
import com.norsarel.asr.Reward;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.util.HashMap;
import java.util.Map;

class PplFmtItem extends PplFmtWriter implements IPplMessage {

	/**
	 * Line amount plus the absolute discount of the last item passed to add; starts at 0 before
	 * any add.
	 */
	private long subTotalNewCalcDiscount = 0;

	public PplFmtItem() {
		super(create());
	}

	/**
	 * j numbers the columns in the order they are put, so the put order is the record's column
	 * order; the wholesale flag adds IndAgente and MntMargComer after MontoItem.
	 */
	private static Map<String, RecordHandler.ColumnDefinition> create() {
		int j = 0;

		Map<String, RecordHandler.ColumnDefinition> columns = new HashMap<>();

		columns.put("Name", new RecordHandler.ColumnDefinition(j++, String.class , 2, (char) 0, true, "|"));

		columns.put("NumeroLineaDetalle", new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char) 0, true, "|"));

		columns.put("TipoCodigo", new RecordHandler.ColumnDefinition(j++, String.class , 10, (char) 0, true, "|"));

		columns.put("ValorCodigo", new RecordHandler.ColumnDefinition(j++, String.class , 35, (char) 0, true, "|"));

		columns.put("IndicadorExencion", new RecordHandler.ColumnDefinition(j++, Integer.class, 1, (char) 0, true, "|"));

		columns.put("NombreItem", new RecordHandler.ColumnDefinition(j++, String.class , 80, (char) 0, true, "|"));

		columns.put("DescripcionAdicional", new RecordHandler.ColumnDefinition(j++, String.class , 42, (char) 0, true, "|"));

		columns.put("CantidadItem", new RecordHandler.ColumnDefinition(j++, String.class , 10, (char) 0, true, "|"));

		columns.put("UnidadDeMedida", new RecordHandler.ColumnDefinition(j++, String.class , 4, (char) 0, true, "|"));

		columns.put("PrecioItem", new RecordHandler.ColumnDefinition(j++, String.class , 0, (char) 0, true, "|"));

		columns.put("PorcentajeDescuento", new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char) 0, true, "|"));

		columns.put("MontoDescuento", new RecordHandler.ColumnDefinition(j++, Long.class, 0, (char) 0, true, "|"));

		columns.put("PorcentajeRecargo", new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char) 0, true, "|"));

		columns.put("MontoRecargo", new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char) 0, true, "|"));

		columns.put("CodigoImpuestoAdicional", new RecordHandler.ColumnDefinition(j++, Integer.class, 0, (char) 0, true, "|"));

		// the last column of the record carries no separator
		if (!PplConfiguration.mayoristaEnabled)
			columns.put("MontoItem", new RecordHandler.ColumnDefinition(j++, Long.class, 0, (char) 0, true, ""));
		else {
			columns.put("MontoItem", new RecordHandler.ColumnDefinition(j++, Long.class, 0, (char) 0, true, "|"));

			columns.put("IndAgente", new RecordHandler.ColumnDefinition(j++, String.class, 1, (char) 0, true, "|"));

			columns.put("MntMargComer", new RecordHandler.ColumnDefinition(j++, Long.class, 0, (char) 0, true, ""));
		}

		return columns;
	}

	/**
	 * Fills every column for one item and appends the record; index becomes the detail line
	 * number, and rewards may be null, which means no discount. The isBoleta parameter is not
	 * read; the boleta branches query PplAuthorization.isBoleta() instead.
	 */
	public PplFmtItem add(int index, Item item, boolean isBoleta,Reward[] rewards) {
		long amt = 0;
		long amtDec = 0;
		ITransactionAmounts transactionAmounts = TransactionAmounts.get();

		// Boletas and transactions without TransactionAmounts use the item's own amount; otherwise
		// the original base is taken, possibly scaled by a decimals divisor.
		if (PplAuthorization.isBoleta()) {
			amt = item.getAmt();
		} else if (transactionAmounts == null) {
			amt = item.getAmt();
		} else if (transactionAmounts.getOriginalBaseDecimals() != null) {

			// amtDec keeps the scaled base and amt its rounded whole value, e.g. base 12345 with
			// divisor 1000 gives amt 12; a nonzero amtDec later selects the decimal price format.
			amtDec = transactionAmounts.getOriginalBase(item);
			amt = Math.round(amtDec / transactionAmounts.getOriginalBaseDecimals().doubleValue());

		} else {
			amt = transactionAmounts.getOriginalBase(item);
		}
		long discount = 0;

		for (int i = 0; rewards != null && i < rewards.length; i++) {

			// For boletas, or when there are no transaction amounts, the reward amount is used
			// directly; otherwise the discount base is negated.
			long dsc = (PplAuthorization.isBoleta() || transactionAmounts == null)?
					rewards[i].getExtendedRewardAmount() :
					-transactionAmounts.getDiscountBase(item, rewards[i].getPromotionCode());

			// A reward counts only under the new discount calculation, or when it has a nonzero
			// amount and is not printable.
			if (PplConfiguration.useNewCalcDiscount ||
					(dsc != 0 && !rewards[i].isPrintable()))
				discount += dsc;

		}

		// With a scaled base the discount is divided by the same divisor for amt but added
		// unscaled to amtDec, keeping each value in its own scale.
		if (amtDec != 0) {
			amt += Math.round(discount / transactionAmounts.getOriginalBaseDecimals().doubleValue());
			amtDec += discount;
			amtDec = Math.abs(amtDec);
		} else
			amt += discount;


		// MontoItem is always written as a positive value, whatever the sign of the base and
		// discounts.
		amt = Math.abs(amt);


		writer.set("Name", "DE");

		writer.set("NumeroLineaDetalle", index);

		writer.set("TipoCodigo", "EAN13");

		String aux = item.getNumber();

		// A non-empty UPCNUM data entry replaces the item number as the code value.
		if (item.getDataEntry("UPCNUM") != null && item.getDataEntry("UPCNUM").length() > 0) {
			aux = item.getDataEntry("UPCNUM");
		}

		String number = FmtIo.editTxt(aux, PplConfiguration.itemLength).trim();

		if (PplConfiguration.formatEanToNumber) {

			// Parsing to a long drops leading zeros and padding before the code is re-edited to
			// itemLength.
			long l = Util.parseLong(aux.trim());

			number = FmtIo.editTxt("" + l, PplConfiguration.itemLength);
		}

		if (PplConfiguration.fillEanWithZero) {
			number = Util.padLeft(number.trim(), PplConfiguration.itemLength, '0');
		}

		writer.set("ValorCodigo", number);

		// 0 marks taxable, 1 exempt; a deposit returned as a negative sale overrides both with 3.
		int indicador = (item.isTaxable()) ? 0 : 1;

		if ( item.isDeposit() && item.isNegativeSale() ) {
			indicador=3;
		}

		writer.set("IndicadorExencion", indicador);

		String text = item.getText();
		String tabacoText = PplAuthorization.getTabacoText(item);

		// Tobacco items get their extra text appended to the trimmed name after a space.
		if (tabacoText != null) {

			text = text.trim() + " " + tabacoText;
		}

		writer.set("NombreItem", text);


		if (PplConfiguration.useNewCalcDiscount) {

			// Each reward description is followed by the item's total absolute discount, and
			// entries are joined with "@@".
			StringBuilder glosaDR = new StringBuilder();

			for (int i = 0; rewards != null && i < rewards.length; i++) {

				if (glosaDR.length() > 0)
					glosaDR.append("@@");

				glosaDR.append(rewards[i].getPromotionDescription());
				glosaDR.append(" $ " + Math.abs(discount));
			}

			writer.set("DescripcionAdicional", glosaDR.toString());

			writer.set("MontoDescuento", Math.abs(discount));


		} else if (PplConfiguration.useAdditionalDescriptionInItem &&
				item.brand != null && item.packType != null && item.content != null &&
				item.measureUnit != null && item.additionalDescription != null &&
				!PplAuthorization.isBoleta()
		) {

			writer.set("DescripcionAdicional",
					item.brand.trim() + ' ' +
							item.additionalDescription.trim() + ' ' +
							item.packType.trim() + ' ' +
							item.content.trim() + ' ' +
							item.measureUnit.trim()
			);

		} else {

			writer.set("DescripcionAdicional", "");
		}

		if (item.isWeight()) {

			// For weighed items the quantity comes from getDec and the price is amount times 1000
			// divided by getDec, e.g. amt 2500 with getDec 1250 gives 2000.
			writer.set("CantidadItem", (Mask.applyNumericMask(item.getDec(), "9990.000").trim()));

			writer.set("UnidadDeMedida", (item.getPtyp().trim()));

			String precioItem;

			if (PplConfiguration.useNewCalcDiscount) {

				// Under the new calculation the discount is added back, so the price is before
				// discount.
				if (amtDec != 0)
					precioItem = insertComma( Math.round((double) ((amtDec + Math.abs(discount)) * 1000L) / item.getDec()) );
				else
					precioItem = Long.toString( Math.round((double) ((amt + Math.abs(discount)) * 1000L) / item.getDec()) );

			} else {

				if (amtDec != 0)
					precioItem = insertComma( Math.round(amtDec * 1000.0 / item.getDec()) );
				else
					precioItem = Long.toString( Math.round(amt * 1000.0 / item.getDec()) );
			}

			writer.set("PrecioItem", precioItem);

		} else {

			writer.set("CantidadItem", "" + item.getQty());

			writer.set("UnidadDeMedida", "Und");

			String precioItem;

			if (PplConfiguration.useNewCalcDiscount) {

				// Boletas under the new calculation take the item's own price, rounded, rather
				// than dividing the amount by quantity.
				if (PplAuthorization.isBoleta()) {

					if (amtDec != 0)
						precioItem = insertComma( Math.round((double)item.getPrice()) );
					else
						precioItem = Long.toString( Math.round((double)item.getPrice()) );

				} else {

					if (amtDec != 0)
						precioItem = insertComma( Math.round((double)(amtDec + Math.abs(discount)) / item.getQty()) );
					else
						precioItem = Long.toString( Math.round((double)(amt + Math.abs(discount)) / item.getQty()) );
				}

			} else {

				// Unit price is the amount divided by quantity, rounded, e.g. 1000 over 3 gives
				// 333.
				if (amtDec != 0)
					precioItem = insertComma( Math.round((double)amtDec / item.getQty()) );
				else
					precioItem = Long.toString( Math.round((double)amt / item.getQty()) );
			}

			writer.set("PrecioItem", precioItem);
		}

		writer.set("CodigoImpuestoAdicional", getAdditionalTaxCode(item));

		writer.set("MontoItem", amt);

		// Stored so callers can read this item's pre-discount subtotal after add returns.
		subTotalNewCalcDiscount = amt + Math.abs(discount);

		if (PplConfiguration.mayoristaEnabled) {


			// Wholesale columns are filled only when the item has a tax-4 unit amount;
			// MntMargComer is that amount times quantity, made positive.
			if (item.getTax4UnitaryAmount() != 0) {

				writer.set("IndAgente", "R");

				writer.set("MntMargComer", Math.abs( item.getTax4UnitaryAmount() * item.getQty()));
			}
		}

		writer.append();;

		return this;
	}

	/** Formats a value held in thousandths as a decimal string with three places. */
	private String insertComma(long price) {

		return (price/1000) + "." + Util.padLeft(Long.toString(price % 1000),3,'0');
	}

	/**
	 * Returns the mapped code of the first of taxes 1 to 3 having both a nonzero code and a
	 * nonzero unit amount, or 0 when none does.
	 */
	private int getAdditionalTaxCode(Item item) {

		if ( item.getTaxCode1() != 0 && item.getTax1UnitaryAmount() != 0 ) {

			return PplConfiguration.getPplTaxCode(item.getTaxCode1());
		}

		if ( item.getTaxCode2() != 0 && item.getTax2UnitaryAmount() != 0 ) {

			return PplConfiguration.getPplTaxCode(item.getTaxCode2());
		}

		if ( item.getTaxCode3() != 0 && item.getTax3UnitaryAmount() != 0 ) {

			return PplConfiguration.getPplTaxCode(item.getTaxCode3());
		}

		return 0;
	}

	public long getSubTotalNewCalcDiscount() {
		return subTotalNewCalcDiscount;
	}
}
