/*
 * Maintenance command that loads a rule spreadsheet from the processing directory and stores it on
 * the Trulesbpmdefinitions row for the rule id in f4templateid. The raw bytes go into the
 * filled-template field as a Blob, and the output of RuleManager.xlsToRule goes into the rule text
 * field as a Clob. It differs from ProcessXls in the directory setting, in taking the file name
 * with File.getName, and in the HBK018 code for update failures.
 */
package com.torravio.authorizations.rules;

import com.torravio.authorizations.common.AuthorizationProperties;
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

import java.io.File;
import java.io.FileInputStream;
import java.sql.Blob;
import java.sql.Clob;

import org.apache.commons.io.IOUtils;

public class SaveXlsRuleFile  extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    
    /**
     * Any failure while loading or saving the row is rethrown as HBK018.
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
                throw new TorravioException("HBK018","ERROR EN EL MÉTODO upDateXls",e);
            }
    }  
    
    private Clob getClobData(File pFile) throws Exception{
        return getClobData(pFile.getPath());
    }
    private Clob getClobData(String filename) throws Exception{
               
        String path=filename;
        // File.getName keeps only the last path element under the platform's separator, so
        // "in/rules.xls" becomes "rules.xls" appended to autorizacion.rulefilestoprocess.path,
        // which must end with a separator.
        path=AuthorizationProperties.getInstance().getStringValue("autorizacion.rulefilestoprocess.path")+new File(path).getName();
            return BeanManager.convertObject(RuleManager.xlsToRule(path),Clob.class);
        
    }
    
    private Blob getBlobData(File pFile) throws Exception{
        return getBlobData(pFile.getPath());
    }
    private Blob getBlobData(String pPath) throws Exception{
        
        String path=pPath;
        path=AuthorizationProperties.getInstance().getStringValue("autorizacion.rulefilestoprocess.path")+new File(path).getName();
        // The stream is closed by try-with-resources; the byte array is then converted to a Blob.
        try (final FileInputStream file= new FileInputStream(path)) {
            return  BeanManager.convertObject(IOUtils.toByteArray(file),Blob.class);   
        }
    }

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        try{
            // f4filename is cast to String, and the Blob is built before the Clob; any error,
            // including HBK018, arrives wrapped as HBK014.
            this.upDateXls(pDetail.findFieldByName("f4templateid").getIntegerValue(), 
                     this.getBlobData((String)pDetail.findFieldByName("f4filename").getValue()),
                     this.getClobData((String)pDetail.findFieldByName("f4filename").getValue())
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
