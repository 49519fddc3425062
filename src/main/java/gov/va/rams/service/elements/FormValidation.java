package gov.va.rams.service.elements;

import gov.va.rams.entities.Form;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The status of one form, named by its ID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FormValidation implements Serializable
{
	private Integer formsID;
	private FormStatus formStatus;

	public FormValidation() {
	}

	public FormValidation(Form form, FormStatus formStatus) {
		this.formsID = form.getFormsID();
		this.formStatus = formStatus;
	}

	public Integer getFormsID() {
		return this.formsID;
	}

	public FormStatus getFormStatus() {
		return this.formStatus;
	}
}
