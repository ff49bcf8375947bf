/*
 * Decides whether the primary person of a request has delivered every document type required for
 * the request's product, and returns the answer as the string "true" or "false". obtainValue reads
 * the subsystem, product group and product from the first TSOLICITUD record. It takes the person
 * type and id from the first TSOLICITUDPERSONAS record whose relation is PRI. It then loads the
 * required document types and the person's delivered types through two read-only HQL queries and
 * checks that every required type is among the delivered ones.
 */
package com.torravio.authorizations.auxiliar;

import com.torravio.authorizations.rules.AuthorizationClass;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.util.Iterator;
import java.util.List;

public class VerifyDeliveryDocuments implements AuthorizationClass {
	
	private static final String HQL_REQUIERED_DOCUMENT="select tdr.pk.ctipodocumentopersona "
														+ "FROM com.torravio.hb.persistence.prod.Tdocumentrequired tdr "
														+ "where tdr.pk.csubsistema=:csubsistema " +
														  "and tdr.pk.cgrupoproducto=:cgrupoproducto " +
														  "and tdr.pk.cproducto=:cproducto " +
														  "and tdr.pk.fhasta=:fhasta " +
														  "and tdr.pk.ctipopersona=:ctipopersona";
	
	private static final String HQL_DOCUMENT_PERSON="select ctipodocumentopersona " +
			  												"from com.torravio.hb.persistence.person.Tdocumentperson tdp " +
			  												"where tdp.pk.cpersona=:cpersona " +
			  												"and tdp.pk.fhasta=:fhasta";
	
	@Override
	public Object obtainValue(Detail detail) throws Exception{
		
		String csubsistema = "";
		String cgrupoproducto = "";
		String cproducto = "";
		String ctipopersona = "";
		Integer cpersona = 0; 
		String crelacionproducto = "";
		// Starts as true so that a person who has delivered documents passes when the product
		// requires none.
		Boolean contain = true;
		Table tsolicitud = detail.findTableByName("TSOLICITUD");
		
		Iterator<Record> iterator = tsolicitud.getRecords().iterator();
		Record rec = null;
		// Only the first TSOLICITUD record is read; with no records the three product keys stay
		// empty strings.
		if (iterator.hasNext()) {
			rec = iterator.next();
			csubsistema = rec.findFieldByName(
					"CSUBSISTEMA").getStringValue();	
			cgrupoproducto = rec.findFieldByName(
					"CGRUPOPRODUCTO").getStringValue();
			cproducto = rec.findFieldByName(
					"CPRODUCTO").getStringValue();
		}
		
		Table tsolicitudperson = detail.findTableByName("TSOLICITUDPERSONAS");
		for (Record r : tsolicitudperson.getRecords()) 
		{
			crelacionproducto = r.findFieldByName(
					"CRELACIONPRODUCTO").getStringValue();
				// Takes the first PRI record only; if there is none, cpersona stays 0 and
				// ctipopersona stays empty.
				if (crelacionproducto.compareTo("PRI")==0) {
				ctipopersona = r.findFieldByName(
						"TPERSONA+CTIPOPERSONA").getStringValue();
				cpersona = r.findFieldByName(
						"CPERSONA").getIntegerValue();
				break;
			}
		}
		
		List<Integer> 	listdocentregados=getDocumentPerson(cpersona),
						listdocumentreq = getDocumentRequired(csubsistema, cgrupoproducto, cproducto, ctipopersona);
		
		// A person with no delivered documents fails even when nothing is required.
		if (listdocentregados.isEmpty()) {
			contain=false;
		}
		else {
			if (!listdocumentreq.isEmpty()) {
				// Stops at the first missing required type; for example, required [1, 4] and
				// delivered [1, 2] sets true at 1, then false at 4 and breaks.
				for (Integer ctipodocent : listdocumentreq) {
					if (listdocentregados.contains(ctipodocent)) {
						contain=true;
					}
					else {
						contain=false;
						break;
					}
				}
			}
		}
		
		// The Boolean is returned as its text, "true" or "false", not as a Boolean object.
		return contain.toString();
	}
	
	/**
	 * Returns the required document type ids for the product and person type, limited to rows
	 * whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
	 */
	public List<Integer>  getDocumentRequired(String csubsistema, String cgrupoproducto,
										String cproducto, String ctipopersona) 
			throws Exception {
		    List<Integer> listdocumentreq = null;
	        UtilHB utilHB = new UtilHB();
	        utilHB.setSentence(HQL_REQUIERED_DOCUMENT);
	        utilHB.setString("csubsistema", csubsistema);
	        utilHB.setString("cgrupoproducto", cgrupoproducto);
	        utilHB.setString("cproducto", cproducto);
	        utilHB.setString("ctipopersona", ctipopersona);
	        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilHB.setReadonly(true);
	        listdocumentreq = utilHB.getList(false);
	      
	        return listdocumentreq;
	    }
	 
	/**
	 * Returns the delivered document type ids of one person, with the same fhasta restriction as
	 * getDocumentRequired.
	 */
	public List<Integer> getDocumentPerson(Integer cpersona) throws Exception {
		List<Integer> listdocumentperson = null;
	        UtilHB utilHB = new UtilHB();
	        utilHB.setSentence(HQL_DOCUMENT_PERSON);
	        utilHB.setInteger("cpersona", cpersona);
	        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        utilHB.setReadonly(true);
	        listdocumentperson = utilHB.getList(false);
	      
	        return listdocumentperson;
	    }

}
