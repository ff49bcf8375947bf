/*
 * Resolves rule operands to values and compares them for the rule evaluator: a value type picks an
 * evaluator from ValueTypes, which first analyzes the raw value against the detail and then
 * obtains the result. Every comparison goes through ComparableObject.Compare.
 */
package com.torravio.authorizations.rules;

import com.torravio.common.ComparableObject;
import com.torravio.dto.management.Detail;

import java.util.List;

    /**
    * PROYECTO Autorizaciones
    * Evaluación reglas
    *
 */
public class EvaluationRule {
    
    
    
    /**
     * Returns a single String: when the evaluator yields a list, its first element, or null if the
     * list is empty; otherwise the result cast to String.
     */
    public String callFunctionTipoValor(String valorType, String valor, Detail detail) throws Exception {
        EvaluateValor evaluation = null;
        final ValueTypes valortipo = ValueTypes.valueOf(valorType);
        evaluation = valortipo.getEvaluateValor();
        final String valorEvaluated = evaluation.analizeValor(valor, detail);
        if (evaluation.obtainValue(valorEvaluated, detail) instanceof List) {
            List<String> result = (List) evaluation.obtainValue(valorEvaluated, detail);
            return result.isEmpty() ? null : result.get(0);
        } else {
        return (String) evaluation.obtainValue(valorEvaluated, detail);
        }
    }

    /**
     * Used for "in" conditions, which need the whole list rather than its first element.
     */
    public List<String> obtainHaciaValorForIn(String valorType, String valor, Detail detail) throws Exception {
        EvaluateValor evaluation = null;
        final ValueTypes valortipo = ValueTypes.valueOf(valorType);
        evaluation = valortipo.getEvaluateValor();
        final String valorEvaluated = evaluation.analizeValor(valor, detail);

        return (List<String>) evaluation.obtainValue(valorEvaluated, detail);
    }

    /**
     * True when any element compares equal to valordesde; an empty list gives false. Once true,
     * the short-circuit skips further comparisons.
     */
    public Boolean evaluateInRule(Object valordesde, List<Object> valorhacia, Detail detail) throws Exception {
        Boolean result = false;
        for (Object valor : valorhacia) {
            result = result || ComparableObject.Compare(valordesde, valor) == 0;
        }
        return result;
    }

    /**
     * Returns true for a non-null value and null, not false, otherwise.
     */
    public Boolean evaluateNotNull(Object valordesde) throws Exception {
        Boolean result = null;
        if (valordesde != null) {
            result = true;
        }
        return result;
    }

    /**
     * Supports =, <, >, <=, >= and <>; any other condition returns false.
     */
    public Boolean evaluateAllRule(Object valordesde, Object valorhacia, String condition, Detail detail)
            throws Exception {
        
        Boolean result = false;
        if ("=".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) == 0);
        } else if ("<".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) < 0);
        } else if (">".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) > 0);
        } else if ("<=".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) <= 0);
        } else if (">=".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) >= 0);
        } else if ("<>".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia) != 0);
        }
        return result;
    }

}
