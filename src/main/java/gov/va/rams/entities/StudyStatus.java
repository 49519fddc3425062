/*
 * JPA entity for one Study_Status row, which records the StudyState a Study is in at a given stage
 * counter. Each row also carries creation and update timestamps, the users who created and last
 * updated it, a set of reviewer users held in a join table, and the QuestionResponses that point
 * back to it. It is also a JAXB root element; the study and question-response getters are marked
 * XmlTransient, so XML output leaves those two associations out. Identity, equality and hashing
 * all rest on the database-generated studyStatusID.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The table keeps each (StudyStatusID, StageCounter) pair unique.
 */
@Entity
@Table(name = "Study_Status", 
        uniqueConstraints = {@UniqueConstraint(columnNames = {"StudyStatusID", "StageCounter"}) })
@XmlRootElement
public class StudyStatus implements Serializable {
    // The database assigns the key on insert (IDENTITY), so this stays null until the entity has
    // been persisted and flushed.
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "StudyStatusID")
    private Integer studyStatusID;
    // Being a primitive, it holds 0 whenever the caller does not set it.
    @Basic(optional = false)
    @NotNull
    @Column(name = "StageCounter")
    private int stageCounter;
    // Stored with date and time. Nothing in this class fills it, so the caller must set it before
    // persisting, because the column is required and validated as not null.
    @Basic(optional = false)
    @NotNull
    @Column(name = "CreatedAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;
    // Like createdAt, this must be set by the caller. It is not refreshed when the entity changes.
    @Basic(optional = false)
    @NotNull
    @Column(name = "UpdatedAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;
    // QuestionResponse owns the foreign key through its studyStatus field. Persist, merge, remove
    // and refresh on this status cascade to every response in the collection.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "studyStatus")
    private Collection<QuestionResponse> questionResponseCollection;

    public StudyStatus() {
    }

    private static final long serialVersionUID = 1L;

    // This is the owning side of the reviewer link. Each reviewer is one row in
    // Study_Status_Reviewers, and both of its ID columns are required.
    @JoinTable(name = "Study_Status_Reviewers", 
            joinColumns = {@JoinColumn(name = "StudyStatusID", referencedColumnName = "StudyStatusID", nullable = false) }, 
            inverseJoinColumns = {@JoinColumn(name = "UsersID", referencedColumnName = "UsersID", nullable = false) })
    @ManyToMany
    private Collection<User> reviewerCollection;

    /**
     * The study for which the status is defined
     */

    @JoinColumn(name = "StudiesID", referencedColumnName = "StudiesID", nullable = false)
    @ManyToOne(optional = false)
    private Study study;

    // Every status must reference exactly one StudyState.
    @JoinColumn(name = "StudyStatesID", referencedColumnName = "StudyStatesID", nullable = false)
    @ManyToOne(optional = false)
    private StudyState studyState;

    /**
     * The user which created this StudyStatus entry.
     */
    @JoinColumn(name = "CreatedBy", referencedColumnName = "UsersID", nullable = false)
    @ManyToOne(optional = false)
    
    private User createdBy;
    /**
     * The user which modified this StudyStatus entry.
     */
    @JoinColumn(name = "UpdatedBy", referencedColumnName = "UsersID", nullable = false)
    @ManyToOne(optional = false)
    
    private User updatedBy;

    public Integer getStudyStatusID() {
        return studyStatusID;
    }

    public void setStudyStatusID(Integer studyStatusID) {
        this.studyStatusID = studyStatusID;
    }

    public int getStageCounter() {
        return stageCounter;
    }

    public void setStageCounter(int stageCounter) {
        this.stageCounter = stageCounter;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Collection<User> getReviewerCollection() {
        return reviewerCollection;
    }

    public void setReviewerCollection(Collection<User> reviewerCollection) {
        this.reviewerCollection = reviewerCollection;
    }

    @XmlTransient
    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public StudyState getStudyState() {
        return studyState;
    }

    public void setStudyState(StudyState studyState) {
        this.studyState = studyState;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    // Uses only the ID, so every entity that is not yet persisted hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (studyStatusID != null ? studyStatusID.hashCode() : 0);
        return hash;
    }

    // Two objects are equal only when the other is a StudyStatus, or a subclass, with the same ID.
    // A null argument fails the instanceof test and returns false.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the studyStatusID fields are not set
        if (!(object instanceof StudyStatus)) {
            return false;
        }
        StudyStatus other = (StudyStatus) object;
        // For example, IDs 5 and 5 compare equal and null against 7 does not, but null against
        // null falls through to true.
        if ((this.studyStatusID == null && other.studyStatusID != null) || (this.studyStatusID != null && !this.studyStatusID.equals(other.studyStatusID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives, for instance, "gov.va.rams.StudyStatus[ studyStatusID=12 ]", or
        // "studyStatusID=null" before persistence.
        return "gov.va.rams.StudyStatus[ studyStatusID=" + studyStatusID + " ]";
    }

    @XmlTransient
    public Collection<QuestionResponse> getQuestionResponseCollection() {
        return questionResponseCollection;
    }

    public void setQuestionResponseCollection(Collection<QuestionResponse> questionResponseCollection) {
        this.questionResponseCollection = questionResponseCollection;
    }
    
}
