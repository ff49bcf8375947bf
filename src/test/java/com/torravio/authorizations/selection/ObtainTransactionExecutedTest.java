/*
 * Tests the criteria of transaction 00-2005-01, the list of executed authorizations. It uses
 * record and listed from ObtainTransactionforExecutionTest, and listed gives a message-to-rule map
 * whose text is compared.
 */
package com.torravio.authorizations.selection;

import static com.torravio.authorizations.selection.ObtainTransactionforExecutionTest.listed;
import static com.torravio.authorizations.selection.ObtainTransactionforExecutionTest.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The list itself: RequestProcessorEmbeddedTest.aRegisteredQueryAnswersItsTable. */
class ObtainTransactionExecutedTest {

    @Test
    void theGivenCriteriaFilterTheExecutedList() throws Exception {
        ObtainTransactionforExecutionTest.descriptions();
        // E1 has two executed rules but is expected once, with rule 5. E4 has status AUT, not EJE,
        // and is never listed.
        record("E1", 3, "EJE", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        record("E1", 5, "EJE", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        record("E2", 1, "EJE", "04", "0011", "100001", "USD", "A2", null, "U1", "CURRENT_DATE");
        record("E3", 1, "EJE", "05", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        record("E4", 1, "AUT", "04", "0010", "100001", "USD", "A1", null, "U1", "CURRENT_DATE");
        // An empty criterion does not filter. PARAMETRO2 filters the subsystem, PARAMETRO3 the
        // transaction and PARAMETRO10 the user A1 or A2. For example, "05" with "0010" and "A1"
        // leaves only E3.
        String[][] cases = {{"", "", "", "{E1=5, E2=1, E3=1}"}, {"04", "", "", "{E1=5, E2=1}"},
            {"", "0010", "", "{E1=5, E3=1}"}, {"", "", "A2", "{E2=1}"}, {"05", "0010", "A1", "{E3=1}"}};
        for (String[] values : cases) {
            assertEquals(values[3], listed("2005", "PARAMETRO2", values[0], "PARAMETRO3", values[1], "PARAMETRO10",
                    values[2]).toString());
        }
        // Criteria left out act as empty ones.
        assertEquals("{E1=5, E2=1}", listed("2005", "PARAMETRO2", "04").toString());
    }
}
