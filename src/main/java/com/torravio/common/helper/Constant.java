/*
 * Shared zero constants: a BigDecimal zero and an Integer zero.
 */
package com.torravio.common.helper;

import java.math.BigDecimal;

public class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;

    public static final Integer BD_ZERO_INTEGER = 0;
}
