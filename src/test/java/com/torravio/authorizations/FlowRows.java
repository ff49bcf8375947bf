/*
 * Builds the shared rows and request texts for the flow-authorized transfer 04-0012-01. load
 * points the mail configuration at the GreenMail SMTP port and resets the database. It then
 * inserts the transaction, its branch and office, two chained rules and three users with e-mail
 * addresses. request and decision build the XML of a transfer and of an authorizer's 00-2010-01
 * decision, and status reads the authorization status of one record per message and rule. load has
 * to run before request, decision or status in each test.
 */
package com.torravio.authorizations;

import static com.torravio.TestSupport.CURRENT;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.TestSupport;
import com.torravio.common.properties.PropertiesHandler;

/** Rows of a flow-authorized transaction 04-0012-01: rule 1 (AUT1) first, then rule 2 (AUT2) after it. */
public final class FlowRows {

    /**
     * A dynamic port lets each test class bind its own free SMTP port, which load copies into the
     * mail configuration.
     */
    public static GreenMailExtension mail() {
        return new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());
    }

    /**
     * dailyExecution is stored as TRANSACTIONID.REQUIEREAUTORIZACION. The tests pass "0", or "1"
     * where a fully authorized message is expected to wait in PRE.
     */
    public static void load(GreenMailExtension mail, String dailyExecution) {
        PropertiesHandler.getConfig("mail").setProperty("mail.smtp.port", mail.getSmtp().getPort());
        TestSupport.reset();
        sql("insert into TACCOUNTINGDATEBRANCH (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) values (1, 0, "
                + CURRENT + ", CURRENT_DATE)",
            "insert into TRANSACTION (CIDIOMA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, FHASTA, DESCRIPCION) "
                + "values ('ES', '04', '0012', '01', " + CURRENT + ", 'Transferencia')",
            "insert into TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, REQUIEREAUTORIZACION) "
                + "values ('04', '0012', '01', '" + dailyExecution + "')",
            "insert into TBRANCH (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) values (1, 1, " + CURRENT + ", 'Matriz')",
            "insert into TOFFICE (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) values (1, 1, " + CURRENT + ", 'Centro')");
        // Rule r names r-1 as its predecessor and fires when MONTO is greater than r*1000, so 1000
        // for rule 1 and 2000 for rule 2. An amount of 5000 therefore stops on both rules, while
        // 1500 stops only on rule 1. Each rule is assigned to AUT<r> and to ZZZ, and ZZZ gets no
        // TUSER row below.
        for (int rule = 1; rule <= 2; rule++) {
            sql("insert into TAUTHORIZATIONRULES (CREGLAAUTORIZACION, FHASTA, DESCRIPCION) values (" + rule + ", "
                    + CURRENT + ", 'REGLA " + rule + "')",
                "insert into TAUTHORIZATIONRULESTRANSACTION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                    + "CREGLAAUTORIZACION, FHASTA, REQUIEREAUTORIZACION, CREGLAAUTORIZACION_PREVIA) values ('04', "
                    + "'0012', '01', " + rule + ", " + CURRENT + ", '1', '" + (rule - 1) + "')",
                "insert into TAUTHORIZATIONRULESDEFINITION (CREGLAAUTORIZACION, SDEFINICION, FHASTA, CONDICION, "
                    + "TIPOEVALUACIONDESDE, VALORDESDE, RESULTADOEVALUACIONDESDE, TIPOEVALUACIONHACIA, VALORHACIA) "
                    + "values (" + rule + ", 1, " + CURRENT + ", '>', 'VAR', 'MONTO', 'java.math.BigDecimal', "
                    + "'FIJ', '" + (rule * 1000) + "')",
                "insert into TASSIGMENTAUTHORIZERRULES (CUSUARIO, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                    + "CREGLAAUTORIZACION, FHASTA) values ('AUT" + rule + "', '04', '0012', '01', " + rule + ", "
                    + CURRENT + ")",
                "insert into TASSIGMENTAUTHORIZERRULES (CUSUARIO, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, "
                    + "CREGLAAUTORIZACION, FHASTA) values ('ZZZ', '04', '0012', '01', " + rule + ", " + CURRENT + ")");
        }
        // The array index becomes CPERSONA, so U1 is person 0, AUT1 is 1 and AUT2 is 2. Each
        // user's legal name is PERSONA plus the user id, and the e-mail address is built from the
        // lowercased id.
        String[] users = {"U1", "AUT1", "AUT2"};
        for (int i = 0; i < users.length; i++) {
            sql("insert into TUSER (CUSUARIO, FHASTA, CPERSONA) values ('" + users[i] + "', " + CURRENT + ", " + i + ")",
                "insert into TPERSON (CPERSONA, FHASTA, NOMBRELEGAL) values (" + i + ", " + CURRENT + ", 'PERSONA "
                    + users[i] + "')",
                "insert into TADDRESSPERSON (CPERSONA, SDIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) values (" + i
                    + ", 1, " + CURRENT + ", 'E', '" + users[i].toLowerCase() + "@torravio.local')");
        }
    }

    /** A request of 04-0012-01 for the amount, message M1 unless given. */
    public static String request(String message, String executedBy, String amount) {
        // Single-quoted attributes; executedBy goes straight into the executedby attribute, and
        // the tests pass F.
        return "<detail subsystem='04' transaction='0012' version='01' type='MAN' messageid='" + message
                + "' user='U1' company='1' language='ES' originoffice='1' originbranch='1' executedby='" + executedBy
                + "'><field name='MONTO'>" + amount + "</field></detail>";
    }

    /** The authorizer's decision (00-2010-01, executedby A). */
    public static String decision(String message, String user, int rule, String status, String obs) {
        // Reads the flow row of this instance and rule, so it only finds a sequence after the
        // request created that row. A missing row becomes the text "null" when concatenated.
        Object sequence = value("select SAUTORIZACIONFLUJO from TFLOWAUTHORIZATION where NOMBREINSTANCIA='" + message
                + "' and CREGLABPM=" + rule);
        // The message id joins D, the rule and the status, for example D1AUT, so decisions on
        // different rules or with different statuses get different ids.
        return "<detail subsystem='00' transaction='2010' version='01' type='MAN' messageid='D" + rule + status
                + "' user='" + user + "' company='1' language='ES' originoffice='1' originbranch='1' executedby='A'>"
                + "<field name='NUMMSJBPM'>" + message + "</field><field name='USUARIOAUTHBPM'>" + user + "</field>"
                + "<field name='NUMRULEBPM'>" + rule + "</field><field name='STATUSBPM'>" + status + "</field>"
                + "<field name='SECUENCIABPM'>" + sequence + "</field><field name='OBSBPM'>" + obs + "</field></detail>";
    }

    /**
     * Casts the single column to String and answers null when no record exists for the message and
     * rule.
     */
    public static String status(String message, int rule) {
        return (String) value("select CESTATUSAUTORIZACION from TTRANSACTIONAUTHORIZATION where NUMEROMENSAJE='"
                + message + "' and CREGLAAUTORIZACION=" + rule);
    }
}
