/*
 * Converts an amount between two currencies through each currency's local-currency quote, read
 * from the exchange-rate table for one company and exchange type. getExchangeValue fetches the
 * account currency's quote first, then the reference currency's, and stops with an exception as
 * soon as either is missing or zero.
 */
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.fin.Texchangerate;
import com.torravio.hb.persistence.fin.TexchangerateKey;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts an amount in the account currency to the reference currency. A quote is the value of one
 * unit of a currency in local currency: buy quote for origin "O", sell quote for destiny "D".
 */
public class ExchangeRates {

    private final BigDecimal amount;

    private final String referenceCurrency;

    private final String accountCurrency;

    private final String originDestiny;

    private final String exchangeType;

    private final Integer company;

    public ExchangeRates(BigDecimal amount, String referenceCurrency, String accountCurrency, String originDestiny,
            String exchangeType, Integer company) {
        this.amount = amount;
        this.referenceCurrency = referenceCurrency;
        this.accountCurrency = accountCurrency;
        this.originDestiny = originDestiny;
        this.exchangeType = exchangeType;
        this.company = company;
    }

    public BigDecimal getExchangeValue() throws Exception {
        // When the currencies are the same, both lookups are skipped and the amount is returned at
        // its own scale, not rounded to 2 places.
        if (accountCurrency.equals(referenceCurrency)) {
            return amount;
        }
        // Computes amount × account quote ÷ reference quote, rounded half up to 2 decimals: 100 at
        // a quote of 1.10 against a reference quote of 0.90 gives 110.00 / 0.90 = 122.22.
        return amount.multiply(getQuote(accountCurrency)).divide(getQuote(referenceCurrency), 2, RoundingMode.HALF_UP);
    }

    private BigDecimal getQuote(String currency) {
        // Reads the row keyed by company, currency, exchange type and the default expiry
        // timestamp.
        Texchangerate rate = Helper.getSession().get(Texchangerate.class,
                new TexchangerateKey(company, currency, exchangeType, ApplicationDates.getDefaultExpiryTimestamp()));
        // A missing row gives a null quote; any originDestiny other than "O", null included, picks
        // the sell quote.
        BigDecimal quote = rate == null ? null
                : "O".equals(originDestiny) ? rate.getCotizacioncompra() : rate.getCotizacionventa();
        // A zero quote is rejected just like a missing one, which also keeps the division in
        // getExchangeValue from dividing by zero; the TorravioException carries code FIN003 with
        // the currency and the exchange type.
        if (quote == null || quote.signum() == 0) {
            throw new TorravioException("FIN003", "COTIZACION NO DEFINIDA PARA LA MONEDA {0} TIPO DE CAMBIO {1}",
                    currency, exchangeType);
        }
        return quote;
    }
}
