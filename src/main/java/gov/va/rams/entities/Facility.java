/*
 * Maps a row of the Facilities table: a named site with a description, a reviewerSPCalendar value
 * of up to 36 characters and the time it was last synchronized. No generator is declared, so the
 * key is the ID set before saving. That means equality and the hash already hold their final
 * values on a new facility.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A facility (site) that studies belong to; the caller assigns the ID.
 */
@Entity
@Table(name = "Facilities")
@XmlRootElement
@NamedQuery(name = "Facility.findAll", query = "SELECT f FROM Facility f")
public class Facility implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Must be set before persist. updatable=false leaves it out of UPDATE statements, so changing
     * it on a loaded facility is not written back.
     */
    @Id
    @Basic(optional = false)
    @NotNull
    @Column(name = "FacilitiesID", nullable = false, updatable = false)
    private Integer facilitiesID;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 200)
    @Column(nullable = false, length = 200)
    private String name;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 1000)
    @Column(nullable = false, length = 1000)
    private String description;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 36)
    @Column(nullable = false, length = 36)
    private String reviewerSPCalendar;
    /**
     * TIMESTAMP keeps both date and time; the field is required like the others.
     */
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchronizedTimestamp;

    public Facility() {
    }

    public Integer getFacilitiesID() {
        return facilitiesID;
    }

    public void setFacilitiesID(Integer facilitiesID) {
        this.facilitiesID = facilitiesID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReviewerSPCalendar() {
        return reviewerSPCalendar;
    }

    public void setReviewerSPCalendar(String reviewerSPCalendar) {
        this.reviewerSPCalendar = reviewerSPCalendar;
    }

    public Date getSynchronizedTimestamp() {
        return synchronizedTimestamp;
    }

    public void setSynchronizedTimestamp(Date synchronizedTimestamp) {
        this.synchronizedTimestamp = synchronizedTimestamp;
    }

    /**
     * The hash is the ID's hash, or 0 while the ID is null.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (facilitiesID != null ? facilitiesID.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when the IDs match. Two facilities with null IDs are also equal, since neither
     * mismatch test is true then.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Facility)) {
            return false;
        }
        Facility other = (Facility) object;
        if ((this.facilitiesID == null && other.facilitiesID != null) || (this.facilitiesID != null && !this.facilitiesID.equals(other.facilitiesID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.Facility[ facilitiesID=" + facilitiesID + " ]";
    }

}
