/*
 * Bundles an update timestamp, a collection of question responses and a form validation report
 * into one bean that JAXB can marshal as an XML root element. Each field stays null until its
 * setter runs.
 */
package gov.va.rams.service.elements;

import gov.va.rams.entities.QuestionResponse;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class QuestionResponseUpdates implements Serializable
{
	private Date updateTimestamp;
	public Date getUpdateTimestamp() {
		return this.updateTimestamp;
	}
    public void setUpdateTimestamp(Date updateTimestamp) {
	   this.updateTimestamp=updateTimestamp;
    }
    
    private Collection<QuestionResponse> responses;
	public Collection<QuestionResponse> getResponses() {
		return this.responses;
	}
    /**
     * Keeps the caller's collection itself rather than a copy, so later changes to it show
     * through.
     */
    public void setResponses(Collection<QuestionResponse> responses) {
		this.responses=responses;
	}
    
    private FormValidationReport formValidationReport;
	public FormValidationReport getFormValidationReport() {
		return this.formValidationReport;
	}
    public void setFormValidationReport(FormValidationReport formValidationReport) {
		this.formValidationReport=formValidationReport;
	}

}
