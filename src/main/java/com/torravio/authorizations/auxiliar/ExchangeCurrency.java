/*
 * Computes a transaction's movement amount in the company's reference exchange currency for an
 * authorization rule. obtainValue reads the transaction definition to get its cash origin or
 * destination and inverts it. It takes the account currency and amount from the first FINANCIERO
 * record and compares that currency with the MONEDAREFEXCHANGE company parameter read by
 * getMonedaReferenciaExchange. Only when the two currencies differ does it hand the amount, both
 * currencies, the inverted flag, the exchangetype financial parameter and the company to
 * ExchangeRates; otherwise it returns the amount unchanged. The result is always returned as a
 * string.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.rules.AuthorizationClass;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.trans.Transactionid;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * Obtene el valor del exchange
 *
 *
 */
public class ExchangeCurrency implements AuthorizationClass {

    public ExchangeCurrency() {
    }

    /**
     * @see com.torravio.authorizations.rules.AuthorizationClass#obtainValue(com.torravio.dto.management.Detail)
     */
    @Override
    public Object obtainValue(Detail detail) throws Exception {
        Object valorexchange = null;
        Integer company = detail.getCompany();
        String subsystem = detail.getSubsystem();
        String transaction = detail.getTransaction();
        String version = detail.getVersion();
        String origindestiny = null;
        String exchangetype = FinancialParameters.getInstance().getValue("exchangetype");
        Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);
        // A subsystem, transaction and version with no definition stop the rule with FIN002, and
        // the three values fill the message placeholders.
        if (transactionid == null) {
            throw new TorravioException("FIN002", "TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID "
                    + "SUBSISTEMA {0} TRANSACCION {1} VERSION {2}", new Object[] { subsystem, transaction, version });
        }
        if (transactionid.getOrigendestino() == null) {
            throw new TorravioException("FIN077", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID",
                    new Object[0]);
        } else {
            origindestiny = transactionid.getOrigendestino();
            // The flag is inverted: "D" becomes "O" and every other value, "O" included, becomes
            // "D". ExchangeRates therefore receives the side opposite to the one the transaction
            // defines.
            if (origindestiny.compareTo("D") == 0) {
                origindestiny = "O";
            } else {
                origindestiny = "D";
            }
        }
        Table tfinanciero = detail.findTableByName("FINANCIERO");
        Record rec = null;
        // Only the first FINANCIERO record is used, so the table is expected to hold at least one
        // record.
        Iterator<Record> iterator = tfinanciero.getRecords().iterator();
        if (iterator.hasNext()) {
            rec = iterator.next();
        }
        String monedacuenta = (String) rec.findFieldByName("MONEDACUENTA").getValue();
        // VALOR goes through its string form to become a BigDecimal, so any field type whose text
        // is a decimal number works; for example a Double 12.5 gives "12.5" and then 12.5.
        BigDecimal valormovimiento = new BigDecimal("" + rec.findFieldByName("VALOR").getValue());
        String monedarefexchange = this.getMonedaReferenciaExchange(company);
        // When the account currency equals the reference currency, no rate lookup happens and
        // VALOR is returned as it is.
        if (monedacuenta.compareTo(monedarefexchange) != 0) {
            ExchangeRates exchangecurrency = new ExchangeRates(valormovimiento,
                    monedarefexchange,
                    monedacuenta,
                    origindestiny,
                    exchangetype,
                    company);
            valorexchange = exchangecurrency.getExchangeValue();

        } else {
            valorexchange = valormovimiento;
        }
        return valorexchange.toString();
    }

    /**
     * The key pairs the company with the default expiry timestamp, which selects the currently
     * valid row of the MONEDAREFEXCHANGE parameter. Its text value is the reference currency code,
     * and the initial "" is always overwritten.
     */
    private String getMonedaReferenciaExchange(Integer company) throws Exception {
        String moneda = "";
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company,
                "MONEDAREFEXCHANGE",
                ApplicationDates.getDefaultExpiryTimestamp());
        Tsystemparametercompany tsystemparametercompany = Helper.getSession().get(Tsystemparametercompany.class,
                tsystemparametercompanyKey);
        moneda = tsystemparametercompany.getValortexto();
        return moneda;

    }
}
