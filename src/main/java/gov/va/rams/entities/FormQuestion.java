/*
 * Maps a row of Form_Questions, the link that places one question on one form. The form field
 * writes the FormsID key that Form.formQuestionCollection reads. The question field cascades every
 * operation to the Question, so a form persisted with its placements also persists their
 * questions. Equality rests only on the generated ID.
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
 * Places a question on a form at a position, asked only when the required predecessor answer (if
 * any) was given.
 */
@Entity
@Table(name = "Form_Questions")
@XmlRootElement
public class FormQuestion implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "FormQuestionsID")
    private Integer formQuestionsID;
    /**
     * Owning side of Form.formQuestionCollection. A placement added to that list must also be
     * given its form here for the key to be stored.
     */
    @JoinColumn(name = "FormsID", referencedColumnName = "FormsID", nullable = false)
    @ManyToOne(optional = false)
    private Form form;
    /**
     * CascadeType.ALL includes REMOVE, so deleting a placement deletes its Question too. Through
     * Question's own cascade, that question's answers go with it.
     */
    @JoinColumn(name = "QuestionsID", referencedColumnName = "QuestionsID", nullable = false)
    @ManyToOne(optional = false, cascade = CascadeType.ALL)
    private Question question;
    /**
     * Position of the question on its form. Form sorts its list by this field when loading, and it
     * is 0 if never set.
     */
    private int formSequencePosition;
    /**
     * A bare number, not a relation, so nothing joins it to Answer on load. It is null when there
     * is no such answer.
     */
    private Integer requiredPredecessorAnswersID;

    public FormQuestion() {
    }

    public Integer getFormQuestionsID() {
        return formQuestionsID;
    }

    public void setFormQuestionsID(Integer formQuestionsID) {
        this.formQuestionsID = formQuestionsID;
    }

    /**
     * Excluded from XML, so marshalling a form through its placed questions does not point back to
     * the form.
     */
    @XmlTransient
    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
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
        hash += (formQuestionsID != null ? formQuestionsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FormQuestion)) {
            return false;
        }
        FormQuestion other = (FormQuestion) object;
        if ((this.formQuestionsID == null && other.formQuestionsID != null) || (this.formQuestionsID != null && !this.formQuestionsID.equals(other.formQuestionsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.FormQuestion[ formQuestionsID=" + formQuestionsID + " ]";
    }

}
