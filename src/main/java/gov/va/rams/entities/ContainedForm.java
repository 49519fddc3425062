/*
 * Maps a row of Contained_Forms, the link that nests one form under another. The container side
 * writes the key that Form.containedFormCollection reads. The contained side cascades every
 * operation to the child form, so a Form reaches its nested forms through these links. Equality
 * rests only on the generated ID.
 */
package gov.va.rams.entities;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Places a form inside a container form at a position, shown only when the required predecessor
 * answer (if any) was given.
 */
@Entity
@Table(name = "Contained_Forms")
@XmlRootElement
public class ContainedForm implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ContainedFormsID")
    private Integer containedFormsID;
    /**
     * Owning side of Form.containedFormCollection: ContainerFormsID is written from this field
     * only. A link must therefore have its container set here as well as being added to that
     * collection.
     */
    @JoinColumn(name = "ContainerFormsID", referencedColumnName = "FormsID", nullable = false)
    @ManyToOne(optional = false)
    private Form containerForm;
    /**
     * CascadeType.ALL includes REMOVE, so deleting this link also deletes the contained form. This
     * FormsID column names the child, while ContainerFormsID above names the parent.
     */
    @JoinColumn(name = "FormsID", referencedColumnName = "FormsID", nullable = false)
    @ManyToOne(optional = false, cascade = CascadeType.ALL)
    private Form containedForm;
    /**
     * Position among the container's children. Form sorts them by this value when loading, and an
     * unset value is 0.
     */
    private int formSequencePosition;
    /**
     * Mapped as a plain number rather than a relation to Answer, so loading yields only the ID and
     * no Answer object. It is null when there is no such answer.
     */
    private Integer requiredPredecessorAnswersID;

    public ContainedForm() {
    }

    public Integer getContainedFormsID() {
        return containedFormsID;
    }

    public void setContainedFormsID(Integer containedFormsID) {
        this.containedFormsID = containedFormsID;
    }

    /**
     * Excluded from XML, so marshalling a Form down through its contained forms does not lead back
     * up to the container.
     */
    @XmlTransient
    public Form getContainerForm() {
        return containerForm;
    }

    public void setContainerForm(Form containerForm) {
        this.containerForm = containerForm;
    }

    public Form getContainedForm() {
        return containedForm;
    }

    public void setContainedForm(Form containedForm) {
        this.containedForm = containedForm;
    }

    public int getFormSequencePosition() {
        return formSequencePosition;
    }

    public void setFormSequencePosition(int formSequencePosition) {
        this.formSequencePosition = formSequencePosition;
    }

    public Integer getRequiredPredecessorAnswersID() {
        return requiredPredecessorAnswersID;
    }

    public void setRequiredPredecessorAnswersID(Integer requiredPredecessorAnswersID) {
        this.requiredPredecessorAnswersID = requiredPredecessorAnswersID;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (containedFormsID != null ? containedFormsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ContainedForm)) {
            return false;
        }
        ContainedForm other = (ContainedForm) object;
        if ((this.containedFormsID == null && other.containedFormsID != null) || (this.containedFormsID != null && !this.containedFormsID.equals(other.containedFormsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.ContainedForm[ containedFormsID=" + containedFormsID + " ]";
    }

}
