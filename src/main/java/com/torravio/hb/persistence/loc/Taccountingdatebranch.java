/*
 * JPA entity on table TACCOUNTINGDATEBRANCH keyed by a TaccountingdatebranchKey; its fcontable
 * column is a java.sql.Date, a date with no time of day, exposed through a getter only.
 */
package com.torravio.hb.persistence.loc;

import java.sql.Date;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TACCOUNTINGDATEBRANCH")
public class Taccountingdatebranch {

    @EmbeddedId
    private TaccountingdatebranchKey pk;

    private Date fcontable;

    public Taccountingdatebranch() {
    }

    public TaccountingdatebranchKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdatebranchKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }
}
