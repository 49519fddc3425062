/*
 * Maps one row of Studies: an externally assigned id, a title, a synchronization timestamp, a form
 * version id, the owning Facility, an optional parent Study and the ordered StudyStatus rows that
 * belong to it. The status rows are loaded eagerly with the study, and every entity operation on
 * the study (persist, merge, remove and the rest) cascades to them. Lookups go through the named
 * queries, either by assignedID or across all studies, and equality follows studiesID alone.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "Studies", uniqueConstraints = {@UniqueConstraint(columnNames={"AssignedID"})})
@XmlRootElement
@NamedQueries({
    // AssignedID carries a unique constraint on the table, so where that constraint exists in the
    // schema this query matches at most one study.
    @NamedQuery(name = "Study.findByAssignedID", query = "SELECT s FROM Study s WHERE s.assignedID = :assignedID"),
    @NamedQuery(name = "Study.findAll", query = "SELECT s FROM Study s")})
public class Study implements Serializable {
    private static final long serialVersionUID = 1L;
    // There is no GeneratedValue here, so the caller must set studiesID before persisting.
    // updatable = false makes JPA leave the column out of updates after insert.
    @Id
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false, updatable = false)
    private Integer studiesID;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 15)
    @Column(nullable = false, length = 15)
    private String assignedID;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 200)
    @Column(nullable = false, length = 200)
    private String title;
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchronizedTimestamp;
    @JoinColumn(name = "FacilitiesID", referencedColumnName = "FacilitiesID", nullable = false)
    @ManyToOne(optional = false)
    private Facility facility;
    // A self-reference with no optional flag or nullable setting, so a top-level study leaves
    // ParentStudiesID null.
    @JoinColumn(name = "ParentStudiesID", referencedColumnName = "StudiesID")
    @ManyToOne
    private Study parentStudy;
    // mappedBy makes StudyStatus.study the owning side: adding a status to this collection without
    // setting its study field does not write the foreign key. Rows come back sorted by
    // stageCounter in ascending order.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "study")
    @OrderBy("stageCounter")
    private Collection<StudyStatus> studyStatusCollection;
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    private Integer formVersionsID;
    
    public Study() {
    }

    public Integer getStudiesID() {
        return studiesID;
    }

    public void setStudiesID(Integer studiesID) {
        this.studiesID = studiesID;
    }

    public String getAssignedID() {
        return assignedID;
    }

    public void setAssignedID(String assignedID) {
        this.assignedID = assignedID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getSynchronizedTimestamp() {
        return synchronizedTimestamp;
    }

    public void setSynchronizedTimestamp(Date synchronizedTimestamp) {
        this.synchronizedTimestamp = synchronizedTimestamp;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    // Excluded from JAXB XML output, so a serialized study omits its parent while still including
    // its facility and status collection.
    @XmlTransient
    public Study getParentStudy() {
        return parentStudy;
    }

    public void setParentStudy(Study parentStudy) {
        this.parentStudy = parentStudy;
    }

    // Returns the field itself rather than a copy, so changes made through it reach the
    // persistence context and cascade with the study.
    public Collection<StudyStatus> getStudyStatusCollection() {
        return studyStatusCollection;
    }

    public void setStudyStatusCollection(Collection<StudyStatus> studyStatusCollection) {
        this.studyStatusCollection = studyStatusCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (studiesID != null ? studiesID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Study)) {
            return false;
        }
        Study other = (Study) object;
        // Two studies with null ids are equal. Otherwise equality is id equality, ignoring
        // assignedID and every other field.
        if ((this.studiesID == null && other.studiesID != null) || (this.studiesID != null && !this.studiesID.equals(other.studiesID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.Study[ studiesID=" + studiesID + " ]";
    }

    public Integer getFormVersionsID() {
        return formVersionsID;
    }

    public void setFormVersionsID(Integer formVersionsID) {
        this.formVersionsID = formVersionsID;
    }
    
}
