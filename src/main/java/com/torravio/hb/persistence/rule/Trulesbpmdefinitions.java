/*
 * Maps TRULESBPMDEFINITIONS rows keyed by crule and fhasta, each holding two binary large objects
 * and one character large object. plantilla is read-only from Java, while plantillacondatos and
 * pseudocodigo can be replaced through setters.
 */
package com.torravio.hb.persistence.rule;

import java.sql.Blob;
import java.sql.Clob;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "TRULESBPMDEFINITIONS")
public class Trulesbpmdefinitions {

    @EmbeddedId
    private TrulesbpmdefinitionsKey pk;

    @Lob
    private Blob plantilla;
    @Lob
    private Blob plantillacondatos;
    @Lob
    private Clob pseudocodigo;

    public Trulesbpmdefinitions() {
    }

    public TrulesbpmdefinitionsKey getPk() {
        return pk;
    }

    public void setPk(TrulesbpmdefinitionsKey pk) {
        this.pk = pk;
    }

    public Blob getPlantilla() {
        return plantilla;
    }

    public Blob getPlantillacondatos() {
        return plantillacondatos;
    }

    public void setPlantillacondatos(Blob plantillacondatos) {
        this.plantillacondatos = plantillacondatos;
    }

    public Clob getPseudocodigo() {
        return pseudocodigo;
    }

    public void setPseudocodigo(Clob pseudocodigo) {
        this.pseudocodigo = pseudocodigo;
    }
}
