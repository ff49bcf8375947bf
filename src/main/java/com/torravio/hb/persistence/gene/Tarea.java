/*
 * JPA entity on table TAREA whose id is the embedded TareaKey; its nombre column has a getter but
 * no setter, so its value comes from loaded rows.
 */
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TAREA")
public class Tarea {

    @EmbeddedId
    private TareaKey pk;

    private String nombre;

    public Tarea() {
    }

    public TareaKey getPk() {
        return pk;
    }

    public void setPk(TareaKey pk) {
        this.pk = pk;
    }

    public String getNombre() {
        return nombre;
    }
}
