/*
 * Maps a row of Form_Versions: a root form and the time the version began to be used. Two named
 * queries list versions, one by ID and one newest first. The root link cascades removal as well as
 * persistence, so a version governs the form tree beneath it in both directions.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One imported version of the study forms; persisting it persists its whole form tree.
 */
@Entity
@Table(name = "Form_Versions")
@XmlRootElement
@NamedQueries({
    // findAll returns every version by ascending ID. findNewest sorts by startedUsingAt
    // descending, then ID descending, so versions started at the same instant come out larger ID
    // first, e.g. 5 before 3. Neither query limits the number of rows.
    @NamedQuery(name = "FormVersion.findAll", query = "SELECT v FROM FormVersion v ORDER BY v.formVersionsID"),
    @NamedQuery(name = "FormVersion.findNewest", query = "SELECT v FROM FormVersion v ORDER BY v.startedUsingAt DESC, v.formVersionsID DESC")})
public class FormVersion implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "FormVersionsID")
    private Integer formVersionsID;
    // Required. CascadeType.ALL reaches the root form and, through Form's own cascades, every
    // nested form and question, so removing a version removes that tree. As a ManyToOne, the
    // mapping itself lets two versions name the same root form.
    @JoinColumn(name = "RootFormsID", referencedColumnName = "FormsID", nullable = false)
    @ManyToOne(optional = false, cascade = CascadeType.ALL)
    private Form rootForm;
    // A required timestamp with date and time. findNewest sorts on it first, so a later start wins
    // over a larger ID.
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startedUsingAt;

    public FormVersion() {
    }

    public Integer getFormVersionsID() {
        return formVersionsID;
    }

    public void setFormVersionsID(Integer formVersionsID) {
        this.formVersionsID = formVersionsID;
    }

    public Form getRootForm() {
        return rootForm;
    }

    public void setRootForm(Form rootForm) {
        this.rootForm = rootForm;
    }

    public Date getStartedUsingAt() {
        return startedUsingAt;
    }

    public void setStartedUsingAt(Date startedUsingAt) {
        this.startedUsingAt = startedUsingAt;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (formVersionsID != null ? formVersionsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FormVersion)) {
            return false;
        }
        FormVersion other = (FormVersion) object;
        if ((this.formVersionsID == null && other.formVersionsID != null) || (this.formVersionsID != null && !this.formVersionsID.equals(other.formVersionsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.FormVersion[ formVersionsID=" + formVersionsID + " ]";
    }

}
