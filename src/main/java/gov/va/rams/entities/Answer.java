/*
 * Maps a row of the Answers table to one answer of a question: its text, up to 10000 characters,
 * and its place in that question's list. The question field here writes the QuestionsID key that
 * Question.answerCollection reads back, and equality rests only on the ID the database assigns.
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
import javax.persistence.Table;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One of a question's answers, at its sequence position.
 */
@Entity
@Table(name = "Answers")
@XmlRootElement
public class Answer implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "AnswersID")
    private Integer answersID;
    /**
     * Owning side of Question.answerCollection: the foreign key comes from this field, so adding
     * an answer to that collection alone does not link it to the question.
     */
    @JoinColumn(name = "QuestionsID", referencedColumnName = "QuestionsID", nullable = false)
    @ManyToOne(optional = false)
    private Question question;
    @Size(max = 10000)
    @Column(name = "AnswerValue", length = 10000)
    private String value;
    private int sequencePosition;

    public Answer() {
    }

    public Integer getAnswersID() {
        return answersID;
    }

    public void setAnswersID(Integer answersID) {
        this.answersID = answersID;
    }

    /**
     * Excluded from XML, so marshalling a Question with its answers does not lead from each answer
     * back to the question.
     */
    @XmlTransient
    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSequencePosition() {
        return sequencePosition;
    }

    public void setSequencePosition(int sequencePosition) {
        this.sequencePosition = sequencePosition;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (answersID != null ? answersID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Answer)) {
            return false;
        }
        Answer other = (Answer) object;
        if ((this.answersID == null && other.answersID != null) || (this.answersID != null && !this.answersID.equals(other.answersID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.Answer[ answersID=" + answersID + " ]";
    }

}
