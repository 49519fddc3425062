/*
 * Maps one row of Facility_Membership, linking a single User to a single Facility with an integer
 * SPGroup value. The declared unique constraint on the FacilitiesID and UsersID pair allows one
 * row per user per facility, and the named query fetches that row given both entities. Identity
 * comes only from the generated id, which the database fills on insert, so equals and hashCode
 * give different answers before and after the entity is persisted.
 */
package gov.va.rams.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Facility membership entity class, relating a user to a facility.
 */
@Entity
@Table(name = "Facility_Membership", uniqueConstraints = {@UniqueConstraint(columnNames = {"FacilitiesID", "UsersID"})})
@XmlRootElement
@NamedQuery(name="FacilityMembership.findByFacilityAndUser", query="SELECT f FROM FacilityMembership f WHERE f.facility = :facility AND f.user = :user")
public class FacilityMembership implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer facilityMembershipID;
    // A primitive int, so an unset value reads as 0 rather than null and the NotNull check cannot
    // fail on it.
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    private int SPGroup;
    @JoinColumn(name = "FacilitiesID", referencedColumnName = "FacilitiesID", nullable = false)
    @ManyToOne(optional = false)
    private Facility facility;
    @JoinColumn(name = "UsersID", referencedColumnName = "UsersID", nullable = false)
    @ManyToOne(optional = false)
    private User user;
    
    public FacilityMembership() {
    }

    public Integer getFacilityMembershipID() {
        return facilityMembershipID;
    }

    public void setFacilityMembershipID(Integer facilityMembershipID) {
        this.facilityMembershipID = facilityMembershipID;
    }

    public int getSPGroup() {
        return SPGroup;
    }

    public void setSPGroup(int SPGroup) {
        this.SPGroup = SPGroup;
    }

    // Excluded from JAXB XML output, so a serialized membership carries its user but not its
    // facility.
    @XmlTransient
    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, so every unsaved instance (id null) hashes to 0; hashCode and equals
        // must stay keyed on the same field.
        int hash = 0;
        hash += (facilityMembershipID != null ? facilityMembershipID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof FacilityMembership)) {
            return false;
        }
        FacilityMembership other = (FacilityMembership) object;
        // Equal exactly when both ids are null or both are equal non-null values; the SPGroup,
        // facility and user are ignored.
        if ((this.facilityMembershipID == null && other.facilityMembershipID != null) || (this.facilityMembershipID != null && !this.facilityMembershipID.equals(other.facilityMembershipID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.FacilityMembership[ facilityMembershipID=" + facilityMembershipID + " ]";
    }
    
}
