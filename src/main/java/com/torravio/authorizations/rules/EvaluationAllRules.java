/*
 * Evaluates the authorization rules attached to a transaction's subsystem, transaction code and
 * version, stores the detail's values for each rule that matches, and reports a pending or refused
 * outcome by throwing. evaluateAllRules loads the rules through ObtainRules and runs each rule's
 * definitions through iterate, which hands value lookup and comparison to EvaluationRule. It
 * collects the per-rule results and one response code in instance fields, which resultEvaluation
 * then reads. Those fields are never reset, and the callers shown create a new instance for each
 * evaluation.
 */
package com.torravio.authorizations.rules;

import com.torravio.authorizations.TransactionStatusTypes;
import com.torravio.authorizations.register.SaveAuthorization;
import com.torravio.common.BeanManager;
import com.torravio.common.ComparableObject;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.rule.Tauthorizationrulesdefinition;
import com.torravio.hb.persistence.rule.Tauthorizationrulestransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PROYECTO Autorizaciones
 *
 */
public class EvaluationAllRules {
    
    private Integer numrule;
    
    public EvaluationRule evaluationRule = new EvaluationRule();
    
    /**
     * One entry per rule that had definitions, true when all of them held.
     */
    private final List<Boolean> resultList = new ArrayList<Boolean>();
    /**
     * 1 pending, 2 refused, 3 no authorization needed, null while nothing is decided; once it is 2
     * it is never changed.
     */
    private Integer respuesta;
    
    public Boolean evaluateAllRules(Detail detail) throws Exception {
        
        
        final String csubsistema = detail.getSubsystem();
        final String ctransaccion = detail.getTransaction();
        final String version = detail.getVersion();
        final ObtainRules obtainreglas = new ObtainRules();
        final SaveAuthorization sv = new SaveAuthorization();                               
        // Read once before the loop; the same map is saved for every matching rule.
        Map<String, Object> valueList= sv.obtainAllValues(detail);        
        final List<Tauthorizationrulestransaction> listreglastransaccion = obtainreglas.getRulesTransaccion(csubsistema,
                ctransaccion, version);
        if (listreglastransaccion != null) {
            for (Tauthorizationrulestransaction treglastransaccion : listreglastransaccion) {
                this.numrule = treglastransaccion.getPk().getCreglaautorizacion();
                final List<Tauthorizationrulesdefinition> listreglasdefinicion = obtainreglas.getRulesDefinition(this.numrule);
                // Rules with no definitions add no result and leave the response code as it is.
                if (!listreglasdefinicion.isEmpty()) {
                    Boolean sucess = iterate(listreglasdefinicion, detail);                                  
                    this.resultList.add(sucess);
                    // Example: rule A matches and needs authorization, so the code becomes 1 and
                    // values are stored as INGRESADO; rule B matches without that flag, so the
                    // code becomes 2 and values are stored as NEGADO; a later failing rule leaves
                    // 2, and AUT003 is thrown.
                    if (sucess) {       
                        if ((treglastransaccion.getRequiereautorizacion().compareTo("1")) == 0) {
                            // A refusal from an earlier rule outranks a pending result.
                            if (!Integer.valueOf(2).equals(respuesta)) {
                                respuesta = 1;//"1" pendiente de autorización
                            }
                            sv.saveAllValues(valueList, detail,TransactionStatusTypes.INGRESADO.getStatus(),this.numrule);
                        } else {
                            respuesta = 2;//"2" no autorizado;
                            sv.saveAllValues(valueList, detail,TransactionStatusTypes.NEGADO.getStatus(),this.numrule);
                        }                        
                    } else if (respuesta == null) {
                        respuesta = 3;//autorizado sin necesidad de autorización
                    }
                    
                }
            }
            // Returning normally from here means the transaction may continue.
            this.resultEvaluation(this.resultList, this.respuesta);

        }
        
        // Always true; a pending or refused outcome surfaces only as an exception.
        return true;

    }

    /**
     * Applies the definitions in list order as an AND, returning false at the first that fails and
     * true for an empty list. Each one converts a left value to the class named by
     * resultadoevaluaciondesde and compares it with the right side under its condition.
     */
    public Boolean iterate(List<Tauthorizationrulesdefinition> list, Detail detail) throws ClassNotFoundException,
            Exception {
        Boolean isAutorizied = true;

        for (Tauthorizationrulesdefinition regla : list) {
            
            if (regla.getCondicion().equals("is changed")) {
                EvaluateChangeField evaluateChange = new EvaluateChangeField();
                isAutorizied = evaluateChange.evaluateChange(regla.getValordesde(), detail);
            } else {
                final String className = regla.getResultadoevaluaciondesde();
                Object valueDesde = BeanManager.convertObject(evaluationRule.callFunctionTipoValor(
                        regla.getTipoevaluaciondesde(), regla.getValordesde(), detail), Class.forName(className));
                
                // For "in", each right-side element must convert to that same class, otherwise
                // AUT002 is thrown.
                if (regla.getCondicion().equals("in")) {
                    List<Object> valueHaciaList = new ArrayList<Object>();
                    List<String> listvalueHacia = evaluationRule.obtainHaciaValorForIn(regla.getTipoevaluacionhacia(),
                            regla.getValorhacia(), detail);
                    for (Object itemHacia : listvalueHacia) {
                        Object valueHacia = BeanManager.convertObject(itemHacia, Class.forName(className));
                        if (!Class.forName(className).isInstance(valueHacia)) {
                            throw new TorravioException("AUT002", "RETORNO DE DIFERENTE TIPO DE DATO DEL ESPERADO",
                                    new Object[0]);
                        }                        
                        valueHaciaList.add(valueHacia);
                        
                    }
                    isAutorizied = evaluationRule.evaluateInRule(valueDesde,valueHaciaList, detail);
                } else {
                    Object valueHacia = BeanManager.convertObject(evaluationRule.callFunctionTipoValor(
                            regla.getTipoevaluacionhacia(), regla.getValorhacia(), detail), Class.forName(className));
                    ComparableObject.Compare(valueDesde, valueHacia);                    
                    isAutorizied = evaluationRule.evaluateAllRule(valueDesde, valueHacia, regla.getCondicion(), detail);
                }
            }
            
            if (!isAutorizied) {
                return isAutorizied;
            }
        }
        
        return isAutorizied;
    }

    /**
     * Checks pending before refused; for any other code, a single true entry in the list still
     * raises AUT001.
     */
    public void resultEvaluation(List<Boolean> resultList, Integer respuesta) throws TorravioException {
        

        if (Integer.valueOf(1).equals(respuesta)) {
            throw new TorravioException ("AUT001", "TRANSACCIÓN SE ENCUENTRA PENDIENTE DE AUTORIZACIÓN", new Object[0]);
        } else if (Integer.valueOf(2).equals(respuesta)) {
            throw new TorravioException ("AUT003", "TRANSACCIÓN NO PUEDE REALIZARSE", new Object[0]);
        } else {
            if (resultList != null) {
                for (Boolean ruleResult : resultList) {
                    if (ruleResult) {
                        throw new TorravioException ("AUT001", "TRANSACCIÓN SE ENCUENTRA PENDIENTE DE AUTORIZACIÓN", new Object[0]);
                    }
                }
            }
        }  
    }       
    /**
     * Returns the detail unchanged.
     */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    } 
}
