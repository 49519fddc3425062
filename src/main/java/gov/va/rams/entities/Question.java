/*
 * Maps a row of the Questions table: question and help text, each up to 10000 characters, a
 * required response format and the question's answers. Answers are owned through Answer.question
 * and cascade from here. The response format is shared, and nothing cascades to it. Equality rests
 * only on the generated ID.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A question with its response format and its answers in sequence order.
 */
@Entity
@Table(name = "Questions")
@XmlRootElement
public class Question implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "QuestionsID")
    private Integer questionsID;
    @Size(max = 10000)
    @Column(length = 10000)
    private String questionHyperText;
    @Size(max = 10000)
    @Column(length = 10000)
    private String helpHyperText;
    /**
     * No cascade, so a question must point to a ResponseFormat that is already stored or managed.
     * JPA refuses to flush a link to a new, unsaved format. optional=false and nullable=false make
     * the format required.
     */
    @JoinColumn(name = "ResponseFormatsID", referencedColumnName = "ResponseFormatsID", nullable = false)
    @ManyToOne(optional = false)
    private ResponseFormat responseFormat;
    /**
     * Inverse of Answer.question: an answer also needs setQuestion for its key to be written.
     * Eager, so answers load with the question, sorted by sequencePosition. Answers added in
     * memory stay in insertion order until reloaded. Cascade ALL removes them along with the
     * question.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "question")
    @OrderBy("sequencePosition")
    private Collection<Answer> answerCollection;

    public Question() {
    }

    public Integer getQuestionsID() {
        return questionsID;
    }

    public void setQuestionsID(Integer questionsID) {
        this.questionsID = questionsID;
    }

    public String getQuestionHyperText() {
        return questionHyperText;
    }

    public void setQuestionHyperText(String questionHyperText) {
        this.questionHyperText = questionHyperText;
    }

    public String getHelpHyperText() {
        return helpHyperText;
    }

    public void setHelpHyperText(String helpHyperText) {
        this.helpHyperText = helpHyperText;
    }

    public ResponseFormat getResponseFormat() {
        return responseFormat;
    }

    public void setResponseFormat(ResponseFormat responseFormat) {
        this.responseFormat = responseFormat;
    }

    public Collection<Answer> getAnswerCollection() {
        return answerCollection;
    }

    public void setAnswerCollection(Collection<Answer> answerCollection) {
        this.answerCollection = answerCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (questionsID != null ? questionsID.hashCode() : 0);
        return hash;
    }

    /**
     * Any subclass instance passes the instanceof test, and the comparison is by ID only. Two
     * unsaved questions, both with null IDs, are therefore equal.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Question)) {
            return false;
        }
        Question other = (Question) object;
        if ((this.questionsID == null && other.questionsID != null) || (this.questionsID != null && !this.questionsID.equals(other.questionsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.Question[ questionsID=" + questionsID + " ]";
    }

}
