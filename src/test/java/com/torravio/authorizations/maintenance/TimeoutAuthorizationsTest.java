/*
 * Checks that batch transaction 00-2008-01 denies records that have waited longer than a time
 * limit. Two 5000 requests stop on both rules. M1's rule-2 record is backdated 61 minutes and all
 * of M2's records 59 minutes, so the limit lies between the two. After the batch, M1 is NEG on
 * both rules with flow status N, while M2 stays ING with no flow status.
 */
package com.torravio.authorizations.maintenance;

import static com.torravio.TestSupport.code;
import static com.torravio.TestSupport.run;
import static com.torravio.TestSupport.sql;
import static com.torravio.TestSupport.value;
import static com.torravio.authorizations.FlowRows.request;
import static com.torravio.authorizations.FlowRows.status;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.torravio.authorizations.FlowRows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class TimeoutAuthorizationsTest {

    @RegisterExtension
    static GreenMailExtension mail = FlowRows.mail();

    @Test
    void recordsWaitingLongerThanTheSettingAreDenied() throws Exception {
        FlowRows.load(mail, "0");
        run(request("M1", "F", "5000"));
        run(request("M2", "F", "5000"));
        sql("update TTRANSACTIONAUTHORIZATION set FREAL=DATEADD('MINUTE', -61, CURRENT_TIMESTAMP) "
                + "where NUMEROMENSAJE='M1' and CREGLAAUTORIZACION=2",
            "update TTRANSACTIONAUTHORIZATION set FREAL=DATEADD('MINUTE', -59, CURRENT_TIMESTAMP) "
                + "where NUMEROMENSAJE='M2'");
        assertEquals("0", code(run("<detail subsystem='00' transaction='2008' version='01' type='MAN' messageid='B1' "
                + "user='BATCH' company='1' language='ES'/>")));
        // Only M1's rule-2 record was backdated, yet rule 1 is denied as well, so the denial
        // covers the whole message.
        assertEquals("NEG", status("M1", 1));
        assertEquals("NEG", status("M1", 2));
        assertEquals("N", value("select ESTATUS from TFLOWAUTHORIZATION where NOMBREINSTANCIA='M1'"));
        assertEquals("ING", status("M2", 1));
        assertEquals("ING", status("M2", 2));
        assertEquals(null, value("select ESTATUS from TFLOWAUTHORIZATION where NOMBREINSTANCIA='M2'"));
        // Waits up to 5 s for two messages on the GreenMail server.
        mail.waitForIncomingEmail(5000, 2);
    }
}
