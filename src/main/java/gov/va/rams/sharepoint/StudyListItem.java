package gov.va.rams.sharepoint;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binds the public fields directly, and the element names, not the field names, set the XML
 * tags, so stage is read from NewColumn1.
 */
@XmlRootElement
public class StudyListItem {
    
    @XmlElement(name="Title") public String   title;            // For Study List, this is the Draft Title, for child forms It's the Form Name (M1, Device Annual Report, etc)
    @XmlElement(name="AssignedID") public String   assignedID;         // Project Number for studies, specific id (M1, Device Annual Report, etc) for forms
    @XmlElement(name="ParentId") public Integer  parent;   		   // forms have a Study ID
    /**
     * If LocationId is absent, this int stays 0, while the Integer fields parent and
     * principalInvestigator stay null.
     */
    @XmlElement(name="LocationId") public int  facility;         // table FACILITY lookup of location
    @XmlElement(name="OwnerId") public Integer  principalInvestigator;     // owner; also other principal investigators...
    @XmlElement(name="OthersId") public Integer[]  otherInvestigators;
    @XmlElement(name="State") public String   state;            // "Current Study Status" or "Current Review Status", e.g.,  completed, pi review, irb, new
    @XmlElement(name="NewColumn1") public int  stage;            // operating state. (e.g. At Beginning of form, fill out fields, then ready for review...)
    @XmlElement(name="Created") public Date ctime;             // creation time = submit time
    @XmlElement(name="Modified") public Date mtime;             // last modified  
}
