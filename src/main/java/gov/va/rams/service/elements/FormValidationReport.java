package gov.va.rams.service.elements;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The statuses of the forms of a study stage.
 */
@XmlRootElement
public class FormValidationReport implements Serializable
{
	private Collection<FormValidation> formStatusCollection;
	public Collection<FormValidation> getFormStatusCollection() {
		return this.formStatusCollection;
	}
    public void setFormStatusCollection(Collection<FormValidation> formStatusCollection) {
		this.formStatusCollection=formStatusCollection;
	}
}
