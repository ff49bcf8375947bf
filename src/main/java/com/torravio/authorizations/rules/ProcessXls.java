/*
 * Maintenance command that stores an uploaded rule spreadsheet: it reads the file named in
 * f4filename from the configured directory, keeps its raw bytes as a Blob, and converts it to rule
 * text with RuleManager.xlsToRule as a Clob. Both are written onto the Trulesbpmdefinitions row
 * for the rule id in f4templateid. The same file path is used twice, once for the bytes and once
 * for the conversion.
 */
package com.torravio.authorizations.rules;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.drools.RuleManager;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.rule.Trulesbpmdefinitions;
import com.torravio.hb.persistence.rule.TrulesbpmdefinitionsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.query.ReportsParam;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Blob;
import java.sql.Clob;

import org.apache.commons.io.IOUtils;

public class ProcessXls extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    

    
    
    /**
     * Looks up the row keyed by rule id and the default expiry timestamp, replaces the filled
     * template and the rule text, and saves it; any failure is rethrown as HBK017.
     */
    private void upDateXls(int pCrule, Blob pXls,Clob pDrool) throws TorravioCommitableException{        
         
        Trulesbpmdefinitions rulesBpmDefinitions = new Trulesbpmdefinitions();
        
            try{
                TrulesbpmdefinitionsKey key = new TrulesbpmdefinitionsKey(pCrule,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);			
                rulesBpmDefinitions = Helper.getSession().get(
                    Trulesbpmdefinitions.class, key);
                         
                rulesBpmDefinitions.setPlantillacondatos(pXls);
                rulesBpmDefinitions.setPseudocodigo(pDrool);
                Helper.saveOrUpdate(rulesBpmDefinitions);
                
            }catch (Exception e){
                throw new TorravioException("HBK017","ERROR EN EL MÉTODO upDateXls del ProcessXls",e);
            }
    }  
    
    private Clob getClobData(File pFile) throws Exception{
        return getClobData(pFile.getPath());
    }
    /**
     * Only the part after the last '/' is kept and appended to report.rulefilestoxls.path without
     * a separator, so that setting must end with one; for example "uploads/rules.xls" becomes the
     * configured path plus "rules.xls".
     */
    private Clob getClobData(String filename) throws Exception{
               
            final String[] filenames = filename.split("/");
            final String path= ReportsParam.getInstance().getStringValue("report.rulefilestoxls.path");                    
            return BeanManager.convertObject(RuleManager.xlsToRule(path+filenames[filenames.length - 1]),Clob.class);
        
    }
    
    private Blob getBlobData(File pFile) throws Exception{
        return getBlobData(pFile.getPath());
    }
    private Blob getBlobData(String pPath) throws Exception{
        
        final String[] filenames = pPath.split("/");
        final String path= ReportsParam.getInstance().getStringValue("report.rulefilestoxls.path");
        
        // The stream is closed by try-with-resources whether or not the read succeeds.
        try (final FileInputStream file= new FileInputStream(path+filenames[filenames.length - 1])) {
            return  BeanManager.convertObject(IOUtils.toByteArray(file),Blob.class);   
        }
    }

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // The Blob is built before the Clob, and any error from either, or from the update,
        // arrives wrapped as HBK014.
        try{
            this.upDateXls(pDetail.findFieldByName("f4templateid").getIntegerValue(), 
                     this.getBlobData(pDetail.findFieldByName("f4filename").getStringValue()),
                     this.getClobData(pDetail.findFieldByName("f4filename").getStringValue())
                    );            

        }catch (Exception e){
            throw new TorravioException("HBK014","ERROR EN EL MÉTODO executeNormal", e);
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {       
        return pDetail;
    }

}
