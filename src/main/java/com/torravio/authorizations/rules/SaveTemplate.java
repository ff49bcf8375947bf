/*
 * Maintenance command that exports a rule's stored template to a spreadsheet file when f4filename
 * holds the text "null". It loads the template Blob for the rule id in f4templateid, writes it to
 * the configured rule file directory, puts the file name in the REPORTE field, and reports the
 * saved path by throwing a TorravioCommitableException. For any other f4filename the detail is
 * returned untouched.
 */
package com.torravio.authorizations.rules;

import com.torravio.authorizations.common.AuthorizationProperties;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.rule.Trulesbpmdefinitions;
import com.torravio.hb.persistence.rule.TrulesbpmdefinitionsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;

import org.apache.commons.io.IOUtils;

/**
* PROYECTO Autorizaciones
* Guarda el Template en un archivo
*
*/
public class SaveTemplate extends  MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    
    private static final String DEFAULT_FILENAME="droolname";
    
    /**
     * Returns the template Blob of the row keyed by rule id and the default expiry timestamp; any
     * lookup failure becomes HBK013.
     */
    private Blob process(Detail pDetail){
        
        try{
            
            TrulesbpmdefinitionsKey key = new TrulesbpmdefinitionsKey(pDetail.findFieldByNameCreate("f4templateid").getIntegerValue(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Trulesbpmdefinitions ruleDef=Helper.getSession().get(
                        Trulesbpmdefinitions.class, key);
            
            return ruleDef.getPlantilla();
            
        }catch (Exception e){
            throw new TorravioException("HBK013","TEMPLATE NO ENCONTRADO",e);
        }        
    }



    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        
        Blob blob;
        FileOutputStream out;
        // Compares with the four-letter text "null", not with a null reference.
        if ( pDetail.findFieldByName("f4filename").getStringValue().equals("null") ){
            String sfilename="",path="";
            try{
                blob = this.process(pDetail);
                path=AuthorizationProperties.getInstance().getStringValue("autorizacion.rulefiles.path");
                
                // For example rule id 7 gives droolname7.xls, joined to the configured path with
                // no separator added.
                final String newName=DEFAULT_FILENAME+pDetail.findFieldByNameCreate("f4templateid").getValue()+".xls";            
                
                sfilename=path+newName;
                out = null;
                File rfile = new File(sfilename);
                // An existing file is deleted first so createNewFile can succeed; if it still
                // fails, DVI097 is thrown, and the catch below wraps it as HBK014.
                if (rfile.exists()) {
                    rfile.delete();
                } 
                   
                if (!rfile.createNewFile()) {
                   throw new TorravioException("DVI097","NO SE PUDO GENERAR EL ARCHIVO: {0}",sfilename); 
                }            
                out = new FileOutputStream(rfile);
                try (InputStream in = blob.getBinaryStream()) {
                    IOUtils.copy(in, out);
                } finally {
                    // The output is closed in finally even when the copy fails.
                    out.close();
                }
    
            
            
                pDetail.findFieldByNameCreate("REPORTE").setValue(newName);
                
            }catch (Exception e){
                throw new TorravioException("HBK014","ERROR EN EL MÉTODO executeNormal", e);
            }
            
            // Thrown on success as well, outside the try so it is not wrapped; on this path
            // execution never reaches the return below.
            throw new TorravioCommitableException("RULE_0001","XLS SALVADO (path)--> "+sfilename,new Object());

        }
        
        return pDetail;        
    }
   

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {             
        return pDetail;
    }
    
}
