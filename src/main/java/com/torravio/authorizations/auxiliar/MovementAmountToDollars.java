/*
 * Converts a movement amount into the reference currency by dividing it by the free exchange rate
 * carried on the detail. obtainValue first requires TIPO_CAMBIO_LIBRE, then resolves the movement
 * currency and the amount, each through a fallback chain over detail fields, the first FINANCIERO
 * record and the first EXCHANGE record. It compares the currency with the MONEDAREFEXCHANGE
 * company parameter read by getMonedaReferenciaExchange. Only a differing currency triggers the
 * division; otherwise the amount is returned unchanged, always as a string.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.rules.AuthorizationClass;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

import java.math.BigDecimal;

public class MovementAmountToDollars implements AuthorizationClass {

    /**
     * Name of the detail table used as the last source for both the currency and the amount.
     */
    private static final String EXCHANGE = "EXCHANGE";

    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object valorexchange = null;
        String movementCurrency = null;
        BigDecimal transaction_value = null;
        Field fOriginDestiny = null;
        String originDestiny = null;
        // The rate is checked before any currency or amount lookup, so a missing TIPO_CAMBIO_LIBRE
        // raises AUT017 even when no conversion would be needed.
        BigDecimal sellQuote = BeanManager.convertObject(detail.findFieldByName("TIPO_CAMBIO_LIBRE").getValue(),
                BigDecimal.class);
        if (sellQuote == null) {
            throw new TorravioException("AUT017", "TIPO DE CAMBIO LIBRE NO DEFINIDO", new Object[0]);
        }
        // The currency is looked up in this order. First MONEDAMOVIMIENTO on the detail, then
        // MONEDACUENTA of the first FINANCIERO record. Last comes the first EXCHANGE record, where
        // ORIGENDESTINO "O" and "D" both select MONEDACUENTA, the currency of VALORMONEDACUENTA.
        Field fMovementCurrency = detail.findFieldByName("MONEDAMOVIMIENTO");
        if (fMovementCurrency != null) {
            movementCurrency = BeanManager.convertObject(fMovementCurrency.getValue(), String.class);
        } else {
            fMovementCurrency = detail.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName("MONEDACUENTA");
            if (fMovementCurrency != null && fMovementCurrency.getValue() != null) {
                movementCurrency = BeanManager.convertObject(fMovementCurrency.getValue(), String.class);
            } else {
                fOriginDestiny = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("ORIGENDESTINO");
                if (fOriginDestiny != null && fOriginDestiny.getValue() != null) {
                    originDestiny = BeanManager.convertObject(fOriginDestiny.getValue(), String.class);
                    // Any ORIGENDESTINO other than "O" or "D" leaves movementCurrency null, checked below.
                    if (originDestiny.compareTo("O") == 0) {
                        fMovementCurrency = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("MONEDACUENTA");
                        movementCurrency = BeanManager.convertObject(fMovementCurrency.getValue(), String.class);
                    } else if (originDestiny.compareTo("D") == 0) {
                        fMovementCurrency = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("MONEDACUENTA");
                        movementCurrency = BeanManager.convertObject(fMovementCurrency.getValue(), String.class);
                    }
                } else {
                    // This error is raised only when the EXCHANGE record has no ORIGENDESTINO
                    // value.
                    throw new TorravioException("AUT010", "NO EXISTE MONEDA DE MOVIMIENTO", new Object[0]);
                }
            }
        }
        // A currency that is still null here, such as when ORIGENDESTINO is neither "O" nor "D",
        // also ends in AUT010.
        if (movementCurrency == null) {
            throw new TorravioException("AUT010", "NO EXISTE MONEDA DE MOVIMIENTO", new Object[0]);
        }

        // The amount follows the same order as the currency: MONTO on the detail, then VALOR of
        // the first FINANCIERO record, then VALORMONEDACUENTA of the first EXCHANGE record when
        // ORIGENDESTINO is "O" or "D".
        Field fTransaction_value = detail.findFieldByName("MONTO");
        if (fTransaction_value != null) {
            transaction_value = BeanManager.convertObject(fTransaction_value.getValue(), BigDecimal.class);
        } else {
            fTransaction_value = detail.findTableByName("FINANCIERO").findRecordByNumber(0).findFieldByName("VALOR");
            if (fTransaction_value != null && fTransaction_value.getValue() != null) {
                transaction_value = BeanManager.convertObject(fTransaction_value.getValue(), BigDecimal.class);
            } else {
                fOriginDestiny = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("ORIGENDESTINO");
                if (fOriginDestiny != null && fOriginDestiny.getValue() != null) {
                    originDestiny = BeanManager.convertObject(fOriginDestiny.getValue(), String.class);
                    if (originDestiny.compareTo("O") == 0) {
                        fTransaction_value = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA");
                        transaction_value = BeanManager.convertObject(fTransaction_value.getValue(), BigDecimal.class);
                    } else if (originDestiny.compareTo("D") == 0) {
                        fTransaction_value = detail.findTableByName(MovementAmountToDollars.EXCHANGE).findRecordByNumber(0).findFieldByName("VALORMONEDACUENTA");
                        transaction_value = BeanManager.convertObject(fTransaction_value.getValue(), BigDecimal.class);
                    }
                } else {
                    // AUT012 is raised only when ORIGENDESTINO is absent. Other ORIGENDESTINO
                    // values leave the amount null, and it has no separate check.
                    throw new TorravioException("AUT012", "NO EXISTE VALOR DE MOVIMIENTO", new Object[0]);
                }
            }
        }

        String monedarefexchange = this.getMonedaReferenciaExchange(detail.getCompany());

        // Any currency other than the reference one is divided by the rate, rounded half up to 7
        // decimals. For example, 1000 with a rate of 3.5 gives 285.7142857. A rate of zero makes
        // divide throw ArithmeticException.
        if (movementCurrency.compareTo(monedarefexchange) != 0) {
            valorexchange = transaction_value.divide(sellQuote,
                    7,
                    BigDecimal.ROUND_HALF_UP);
        } else {
            valorexchange = transaction_value;
        }
        return valorexchange.toString();
    }

    /**
     * Same lookup as in ExchangeCurrency: the currently valid row of MONEDAREFEXCHANGE for the
     * company, returning its text value.
     */
    private String getMonedaReferenciaExchange(Integer company) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company,
                "MONEDAREFEXCHANGE",
                ApplicationDates.getDefaultExpiryTimestamp());
        Tsystemparametercompany tsystemparametercompany = Helper.getSession().get(Tsystemparametercompany.class,
                tsystemparametercompanyKey);
        return tsystemparametercompany.getValortexto();

    }
}
