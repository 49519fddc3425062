/*
 * Maps a row of Study_States: a required name of 1 to 100 characters under a generated ID. The
 * findByName query looks states up by name through its :name parameter. The mapping declares no
 * uniqueness on name, so more than one row can match.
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
 * A named state that a study stage is in, e.g. draft.
 */
@Entity
@Table(name = "Study_States")
@XmlRootElement
@NamedQuery(name = "StudyState.findByName", query = "SELECT s FROM StudyState s WHERE s.name = :name")
public class StudyState implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "StudyStatesID")
    private Integer studyStatesID;
    /**
     * Non-null and non-empty; this is the value findByName compares against.
     */
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 100)
    @Column(nullable = false, length = 100)
    private String name;

    public StudyState() {
    }

    public Integer getStudyStatesID() {
        return studyStatesID;
    }

    public void setStudyStatesID(Integer studyStatesID) {
        this.studyStatesID = studyStatesID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (studyStatesID != null ? studyStatesID.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when the IDs match. Two unsaved states, both with null IDs, are also equal, since
     * neither mismatch test is true then.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StudyState)) {
            return false;
        }
        StudyState other = (StudyState) object;
        if ((this.studyStatesID == null && other.studyStatesID != null) || (this.studyStatesID != null && !this.studyStatesID.equals(other.studyStatesID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.StudyState[ studyStatesID=" + studyStatesID + " ]";
    }

}
