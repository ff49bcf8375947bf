/*
 * Looks up a user's authorizer rule assignments for given transactions and flattens them into a
 * map keyed by rule. getAuthorizerRules runs one read-only query per subsystem, transaction and
 * version. getFinalRulesAssigment calls it once for each packed transaction code it receives and
 * merges every returned row into one map.
 */
package com.torravio.authorizations.selection;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObtainRulesUser {
	
	/**
	 * Only rows whose fhasta equals the application's default expiry timestamp match, so the date
	 * bound in getAuthorizerRules must be exactly that value.
	 */
	private static final String HQL_AUTORIZER_RULES  = "from com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules taar where " +
			"taar.pk.cusuario=:cusuario and taar.pk.csubsistema=:csubsistema and taar.pk.ctransaccion=:ctransaccion and " +
			"taar.pk.versiontransaccion=:versiontransaccion and taar.pk.fhasta=:fhasta ";	
	
	public List<Tassigmentauthorizerrules> getAuthorizerRules(String usuarioautneg, String csubsistema, String ctransaccion, String versiontransaccion)
	throws Exception{
		
		UtilHB utilHB = new UtilHB(HQL_AUTORIZER_RULES);
		utilHB.setString("cusuario", usuarioautneg);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setString("ctransaccion", ctransaccion);
		utilHB.setString("versiontransaccion", versiontransaccion);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		
        return utilHB.getList(false);
	
	}	
	
	public Map<String,String> getFinalRulesAssigment(String cusuario, Map<String,String> mapTrxFinal) throws Exception{
		Map<String, String> mapReglasFinal = new HashMap<String,String>();
		
		if(!mapTrxFinal.isEmpty()){
			for(String variable : mapTrxFinal.keySet()){
				// Each map value must be at least 8 characters long: positions 0-2 are the
				// subsystem, 2-6 the transaction and 6-8 the version. For example "04100101M123"
				// gives "04", "1001" and "01"; a shorter value throws
				// StringIndexOutOfBoundsException.
				List<Tassigmentauthorizerrules> listTassigmentauthorizerrules = getAuthorizerRules(cusuario, 
										mapTrxFinal.get(variable).substring(0, 2),
										mapTrxFinal.get(variable).substring(2, 6), 
										mapTrxFinal.get(variable).substring(6, 8) );
				for(Tassigmentauthorizerrules tassigmentauthorizerrules : listTassigmentauthorizerrules){
					// Keys use ^ separators so the parts cannot run together. A rule found for
					// several inputs is stored once, because the later put replaces the earlier
					// one.
					String llave= tassigmentauthorizerrules.getPk().getCsubsistema() + "^" +
								tassigmentauthorizerrules.getPk().getCtransaccion() + "^" +
								tassigmentauthorizerrules.getPk().getVersiontransaccion() + "^" +
								tassigmentauthorizerrules.getPk().getCreglaautorizacion();
					
					String valor= tassigmentauthorizerrules.getPk().getCsubsistema() +
						        tassigmentauthorizerrules.getPk().getCtransaccion() +
						        tassigmentauthorizerrules.getPk().getVersiontransaccion() +
						        tassigmentauthorizerrules.getPk().getCreglaautorizacion();
					
					mapReglasFinal.put(llave,valor);
				}
			}
		}
		
		return mapReglasFinal;
		
	} // getFinalRulesAssigment
	
	

}
