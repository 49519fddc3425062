/*
 * Maps one stored answer in Questions_Responses: a question id, an optional checkbox index, either
 * an answer id or a free-text response, an update timestamp and the StudyStatus it belongs to. The
 * nested Key turns a response into a two-element list of its question id and checkbox index. The
 * rollup method uses those keys to fold an ordered list of responses into one map, where later
 * entries replace earlier ones and unset entries clear them. Entity equality rests on the
 * generated id alone.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Question/response Entity class.
 */
@Entity
@Table(name = "Questions_Responses")
@XmlRootElement
public class QuestionResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "QuestionsResponsesID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer questionsResponsesID;
    @Column(name = "CheckboxIndex")
    private Integer checkboxIndex;
    @Size(max = 1073741823)
    @Column(name = "Response", length = 1073741823)
    private String response;
    @Basic(optional = false)
    @NotNull
    @Column(name = "UpdatedAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;
    /**
     * These two fields carry no mapping annotations, so JPA persists them as basic columns under
     * default names, and either may be null.
     */
    private Integer answersID;
    private Integer questionsID;
    @JoinColumn(name = "StudyStatusID", referencedColumnName = "StudyStatusID")
    @ManyToOne(optional = false)
    private StudyStatus studyStatus;

    /**
     * Key for the rollup HashMap.
     */
    public static class Key extends ArrayList<Integer> {
        /**
         * Reads questionsID straight from the field and checkboxIndex through its getter; passing
         * a null response throws NullPointerException.
         */
        public Key(QuestionResponse qr) {
            this(qr.questionsID, qr.getCheckboxIndex());
        }
    
        public Key(Integer questionsID, Integer checkboxIndex) {
            // Because Key is an ArrayList, equals and hashCode compare the two elements in order,
            // nulls included. So Key(5, null) equals Key(5), and both match a response for
            // question 5 with no checkbox index.
            super(2);
            
            // either value may be null, since the columns are optional.
            add(questionsID);
            add(checkboxIndex);
        }
    
        public Key(Integer questionsID) {
            this(questionsID, null);
        }
    }
    
    /**
     * The checkbox index and timestamp play no part here: a response counts as unset only when it
     * has neither an answer id nor a text response.
     */
    public boolean isUnset() {
        return answersID == null && response == null;
    }
    
    public QuestionResponse() {
    }

    @XmlTransient
    public Integer getQuestionsResponsesID() {
        return questionsResponsesID;
    }

    public void setQuestionsResponsesID(Integer questionsResponsesID) {
        this.questionsResponsesID = questionsResponsesID;
    }

    public Integer getCheckboxIndex() {
        return checkboxIndex;
    }

    public void setCheckboxIndex(Integer checkboxIndex) {
        this.checkboxIndex = checkboxIndex;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getAnswersID() {
        return answersID;
    }

    public void setAnswersID(Integer answersID) {
        this.answersID = answersID;
    }

    public Integer getQuestionsID() {
        return questionsID;
    }

    public void setQuestionsID(Integer questionsID) {
        this.questionsID = questionsID;
    }

    @XmlTransient
    public StudyStatus getStudyStatus() {
        return studyStatus;
    }

    public void setStudyStatus(StudyStatus studyStatus) {
        this.studyStatus = studyStatus;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (questionsResponsesID != null ? questionsResponsesID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof QuestionResponse)) {
            return false;
        }
        QuestionResponse other = (QuestionResponse) object;
        if ((this.questionsResponsesID == null && other.questionsResponsesID != null) || (this.questionsResponsesID != null && !this.questionsResponsesID.equals(other.questionsResponsesID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.entities.QuestionResponse[ questionsResponsesID=" + questionsResponsesID + " ]";
    }
    
    /**
     * Rolls up a list of responses into a hashmap keyed on questionsID and checkbox index.
     * Entries are processed in list order, so on overwrites whichever comes last wins,
     * and an unset response removes any earlier entry for its key.
     * @param responsesByStage the responses to roll up.
     * @return the rolled-up results.
     */
    public static HashMap<QuestionResponse.Key, QuestionResponse> rollup(List<QuestionResponse> responsesByStage) {
        // Example: for [A(question 3, index 1, answer 7), B(question 3, index 1, unset)] the map
        // ends empty, since B removes A's entry. For [B, A] it holds [3, 1] mapped to A, since
        // removing an absent key does nothing. A null list throws on iteration.
        HashMap<QuestionResponse.Key, QuestionResponse> rollup = new HashMap<>();
        for (QuestionResponse qr : responsesByStage) {
            if (qr.isUnset()) {
                rollup.remove(new QuestionResponse.Key(qr));
                continue;
            }
            // put replaces any earlier response with the same key, so when keys repeat only the
            // last one survives and the map holds at most one response per question and index.
            rollup.put(new QuestionResponse.Key(qr), qr);
        }
        
        return rollup;
    }
}
