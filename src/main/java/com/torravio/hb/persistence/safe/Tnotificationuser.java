/*
 * Maps one row of TNOTIFICATIONUSER, identified by the embedded TnotificationuserKey of company,
 * user and notification timestamp. Besides the key it offers only setters, so code fills a row
 * through this class and hands it to a Hibernate session rather than reading values back through
 * it.
 */
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNOTIFICATIONUSER")
public class Tnotificationuser {

    @EmbeddedId
    private TnotificationuserKey pk;

    private String numeromensaje;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String textonotificacion;
    /**
     * Left null until the row is processed: the authorization tests count a user's rows with a
     * null FPROCESO as notices still open.
     */
    private Timestamp fproceso;

    public Tnotificationuser() {
    }

    public Tnotificationuser(TnotificationuserKey pk) {
        this.pk = pk;
    }

    public TnotificationuserKey getPk() {
        return pk;
    }

    public void setPk(TnotificationuserKey pk) {
        this.pk = pk;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public void setTextonotificacion(String textonotificacion) {
        this.textonotificacion = textonotificacion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }
}
