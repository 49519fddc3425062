/*
 * Maps a row of the Forms table: a title, narrative text, a page flag and two ordered child lists,
 * holding the nested forms and the placed questions. Both lists are inverse sides whose keys are
 * written by ContainedForm.containerForm and FormQuestion.form. Both cascade every operation, so
 * persisting or removing a form carries through the links to child forms and questions. Equality
 * rests only on the generated ID.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A form (page or section) holding contained forms and questions, each by position. The tree
 * loads with the form.
 */
@Entity
@Table(name = "Forms")
@XmlRootElement
public class Form implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "FormsID")
    private Integer formsID;
    @Size(max = 1000)
    @Column(length = 1000)
    private String title;
    @Size(max = 10000)
    @Column(length = 10000)
    private String narrative;
    private boolean isPage;
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "containerForm")
    @OrderBy("formSequencePosition")
    private Collection<ContainedForm> containedFormCollection;
    /**
     * Sorted by FormQuestion.formSequencePosition under the same load-time rule. Each placement
     * eagerly pulls in its Question and that question's answers. A placement added here without
     * FormQuestion.setForm leaves its key unwritten.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "form")
    @OrderBy("formSequencePosition")
    private List<FormQuestion> formQuestionCollection;

    public Form() {
    }

    public Integer getFormsID() {
        return formsID;
    }

    public void setFormsID(Integer formsID) {
        this.formsID = formsID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public boolean getIsPage() {
        return isPage;
    }

    public void setIsPage(boolean isPage) {
        this.isPage = isPage;
    }

    public Collection<ContainedForm> getContainedFormCollection() {
        return containedFormCollection;
    }

    public void setContainedFormCollection(Collection<ContainedForm> containedFormCollection) {
        this.containedFormCollection = containedFormCollection;
    }

    public List<FormQuestion> getFormQuestionCollection() {
        return formQuestionCollection;
    }

    public void setFormQuestionCollection(List<FormQuestion> formQuestionCollection) {
        this.formQuestionCollection = formQuestionCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (formsID != null ? formsID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Form)) {
            return false;
        }
        Form other = (Form) object;
        if ((this.formsID == null && other.formsID != null) || (this.formsID != null && !this.formsID.equals(other.formsID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.Form[ formsID=" + formsID + " ]";
    }

}
