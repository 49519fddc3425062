/*
 * Maps a row of Response_Formats: a required name of 1 to 100 characters under a
 * database-generated ID. findAll returns every format in no declared order. Question refers to one
 * format each without cascade, so a format must be stored before the questions that use it.
 */
package gov.va.rams.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How a question is answered in the UI ("Type in UI"), e.g. radio, checkbox or text.
 */
@Entity
@Table(name = "Response_Formats")
@XmlRootElement
@NamedQuery(name = "ResponseFormat.findAll", query = "SELECT r FROM ResponseFormat r")
public class ResponseFormat implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ResponseFormatsID")
    private Integer responseFormatsID;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 100)
    @Column(nullable = false, length = 100)
    private String name;

    public ResponseFormat() {
    }

    public Integer getResponseFormatsID() {
        return responseFormatsID;
    }

    public void setResponseFormatsID(Integer responseFormatsID) {
        this.responseFormatsID = responseFormatsID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The hash is 0 until the database assigns the ID on insert, then the ID's hash, so it changes
     * across the first save.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (responseFormatsID != null ? responseFormatsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ResponseFormat)) {
            return false;
        }
        ResponseFormat other = (ResponseFormat) object;
        if ((this.responseFormatsID == null && other.responseFormatsID != null) || (this.responseFormatsID != null && !this.responseFormatsID.equals(other.responseFormatsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.ResponseFormat[ responseFormatsID=" + responseFormatsID + " ]";
    }

}
