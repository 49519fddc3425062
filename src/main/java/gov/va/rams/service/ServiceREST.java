package gov.va.rams.service;

import gov.va.rams.docx4j.DocXFormGenerator;
import gov.va.rams.entities.ContainedForm;
import gov.va.rams.entities.Facility;
import gov.va.rams.entities.Form;
import gov.va.rams.entities.FormQuestion;
import gov.va.rams.entities.FormVersion;
import gov.va.rams.entities.QuestionResponse;
import gov.va.rams.entities.Study;
import gov.va.rams.entities.StudyStatus;
import gov.va.rams.entities.User;
import gov.va.rams.service.elements.FormValidationReport;
import gov.va.rams.service.elements.QuestionResponseUpdates;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Stateless
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Path("")
public class ServiceREST
{
   @Context
   HttpHeaders requestHeaders;

   @Context
   ServletContext context;

   @PersistenceContext(unitName="RAMSPU")
   private EntityManager em;

   @EJB
   private ResponseValidator    responseValidator;

   @EJB
   private StudyStatusNotifier  studyStatusNotifier;

   @EJB
   private QuestionResponseUpdater   questionResponseUpdater;

   @EJB
   private StudyFormLock   studyFormLock;

   @GET
   @Path("forms")
   public List<FormVersion> getRootForms()
   {
      return em.createNamedQuery("FormVersion.findAll", FormVersion.class).getResultList();
   }

   @GET
   @Path("forms/{version}")
   public Form getRootForm(@PathParam("version") Integer version)
   {
      FormVersion formVersion = em.find(FormVersion.class, version);
      if (formVersion == null)
         throw ServiceException.notFound();
      return formVersion.getRootForm();
   }

   @GET
   @Path("user")
   public List<User> getUsers()
   {
      return em.createNamedQuery("User.findAll", User.class).getResultList();
   }

   @GET
   @Path("facility")
   public List<Facility> getFacilities()
   {
      return em.createNamedQuery("Facility.findAll", Facility.class).getResultList();
   }

   @GET
   @Path("study/{id}")
   public Study retrieveStudy(@PathParam("id") String id)
   {
      return em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();
   }

   @GET
   @Path("study/{id}/responses/{stage}")
   public Collection<QuestionResponse> retrieveStudyResponsesByStage(@PathParam("id") String id, @PathParam("stage") Integer stage)
   {
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();
      for (StudyStatus ss : s.getStudyStatusCollection())
         if (ss.getStageCounter() == stage)
            return ss.getQuestionResponseCollection();
      throw ServiceException.notFound();
   }

   /**
    * Retrieve rollup responses up to given form stage edit of study.
    * 
    * @param id identifies the study to be queried
    * @param lastStage identifies which form edit stage to include in the rollup
    * @return QuestionResponseUpdates structure containing rollup responses and update timestamp
    */
   @GET
   @Path("study/{id}/responses/{stage}/rollup")
   public QuestionResponseUpdates retrieveStudyResponsesRollup(@PathParam("id") String id, @PathParam("stage") Integer lastStage)
   {
      // Retrieve the study
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();

      // Collect the responses from each of the StudyStatus elements, up to the last stage
      List<QuestionResponse> responsesByStage = new ArrayList<QuestionResponse>();
      QuestionResponseUpdates updates = new QuestionResponseUpdates();
      StudyStatus status = null;
      for (StudyStatus ss : s.getStudyStatusCollection())
      {
         responsesByStage.addAll(ss.getQuestionResponseCollection());
         if (ss.getStageCounter() == lastStage)
         {
            updates.setUpdateTimestamp(ss.getUpdatedAt());
            status = ss;
            break;
         }
      }

      // Report not found when we're unable to resolve the study and stage requested
      if (status == null)
         throw ServiceException.notFound();

      // Perform roll up
      HashMap<QuestionResponse.Key,QuestionResponse> rollup = QuestionResponse.rollup(responsesByStage);
      updates.setResponses(rollup.values());

      // Get previous validation report, computing a new one only when no previous report exists
      updates.setFormValidationReport(responseValidator.getFormValidationReport(status));
      if (updates.getFormValidationReport() == null)
         updates.setFormValidationReport(responseValidator.updateFormValidationReport(status, rollup, false));

      return updates;
   }

   @GET
   @Path("study/{id}/responses/{stage}/validation")
   public FormValidationReport performStudyFormValidation(@PathParam("id") String id, @PathParam("stage") Integer lastStage)
   {
      // Retrieve the study
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();

      // Retrieve previously performed validation, if any
      FormValidationReport report = null;
      for (StudyStatus ss : s.getStudyStatusCollection())
         if (ss.getStageCounter() == lastStage)
         {
            report = responseValidator.getFormValidationReport(ss);
            break;
         }

      // Check to see if anything previous obtained
      if (report == null)
      {
         // Collect the responses from each of the StudyStatus elements, up to the last stage
         List<QuestionResponse> responsesByStage = new ArrayList<QuestionResponse>();
         StudyStatus status = null;
         for (StudyStatus ss : s.getStudyStatusCollection())
         {
            responsesByStage.addAll(ss.getQuestionResponseCollection());
            if (ss.getStageCounter() == lastStage)
            {
               status = ss;
               break;
            }
         }

         // Report not found when we're unable to resolve the study and stage requested
         if (status == null)
            throw ServiceException.notFound();

         // Return newly conducted validation
         report = responseValidator.updateFormValidationReport(status, QuestionResponse.rollup(responsesByStage), false);

         return report;
      }

      // Return previously obtained validation report
      else
         return report;
   }

   @POST @Consumes
   @Path("study/{id}/responses/{stage}/cleanup")
   public void performResponseCleanup(@PathParam("id") String id, @PathParam("stage") Integer lastStage)
   {
      // Retrieve the study
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();

      // Collect the responses from each of the StudyStatus elements, up to the last stage
      List<QuestionResponse> responsesByStage = new ArrayList<QuestionResponse>();
      StudyStatus latest = null;
      for (StudyStatus ss : s.getStudyStatusCollection())
      {
         if (ss.getStageCounter() == lastStage)
            latest = ss;
         else if (ss.getStageCounter() > lastStage)
            throw ServiceException.forbidden();
         responsesByStage.addAll(ss.getQuestionResponseCollection());
      }
      if (latest == null)
         throw ServiceException.notFound();

      // Update Study->StudyStatus(Latest)->FormValidationReport
      responseValidator.updateFormValidationReport(latest, QuestionResponse.rollup(responsesByStage), true);
   }

   @POST
   @Path("study/{id}/responses/{stage}")
   @TransactionAttribute(TransactionAttributeType.NEVER)
   public void setStudyResponses(@PathParam("id") String id, @PathParam("stage") Integer stage,
                                 Collection<QuestionResponse> responses, @QueryParam("user") Integer usersID)
   {
      studyStatusNotifier.notifyUpdate(questionResponseUpdater.setStudyResponses(id, stage, responses, usersID));
   }

   @POST
   @Path("study/{id}/responses/{stage}/feed")
   public QuestionResponseUpdates retrieveStudyResponseFeed(@PathParam("id") String id, @PathParam("stage") Integer stage, QuestionResponseUpdates request,
                                                            @QueryParam("form") Integer formsID, @HeaderParam("sm_user") String loginName)
      throws InterruptedException
   {
      // Retrieve the study
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();

      // Renew the lock
      try
      {
         User u = em.createNamedQuery("User.findByLoginName", User.class).setParameter("loginName", loginName).getSingleResult();
         Form f = em.find(Form.class, formsID);
         studyFormLock.renew(s, f, u);
      }

      // This occurs when the user cannot be found; the feed continues without renewing the lock
      catch(NoResultException ignoreBadLocking) { }

      // Respond to the feed poll
      for(StudyStatus ss : s.getStudyStatusCollection())
         if (ss.getStageCounter() == stage)
         {
            QuestionResponseUpdates response = new QuestionResponseUpdates();
            response.setResponses(new LinkedList<QuestionResponse>());

            // Wait for changes when nothing is newer than the request's timestamp
            if (!ss.getUpdatedAt().after(request.getUpdateTimestamp()))
               if (studyStatusNotifier.awaitUpdate(ss, request.getUpdateTimestamp()))
                  ss = questionResponseUpdater.getUpdate(ss);

            // Report all changes since the request's timestamp (which may be none)
            response.setUpdateTimestamp(ss.getUpdatedAt());
            for(QuestionResponse qr : ss.getQuestionResponseCollection())
               if (qr.getUpdatedAt().after(request.getUpdateTimestamp()))
                  response.getResponses().add(qr);

            // Include validation report
            response.setFormValidationReport(responseValidator.getFormValidationReport(ss));

            return response;
         }

      // None found
      throw ServiceException.notFound();
   }

   /**
    * Acquire a lock on the given study and form.
    *
    * @param studyId identifies the study to be locked
    * @param formId identifies the form within the study that is to be locked
    * @param loginName identifies the user requesting the lock
    * @throws gov.va.rams.service.ServiceException forbidden when the lock could not be acquired
    */
   @PUT @Path("study/{id}/lock/{formid}")
   public void acquireLock(@PathParam("id") String studyId, @PathParam("formid") Integer formId, @HeaderParam("sm_user") String loginName)
   {
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", studyId).getSingleResult();
      User u = em.createNamedQuery("User.findByLoginName", User.class).setParameter("loginName", loginName).getSingleResult();
      Form f = em.find(Form.class, formId);
      if (!studyFormLock.acquire(s, f, u))
         throw ServiceException.forbidden();
   }

   
   /**
    * Release the requesting user's lock on the given study and form.
    *
    * @param studyId identifies the study to be unlocked
    * @param formId identifies the form within the study that is to be unlocked
    * @param loginName identifies the user releasing the lock
    * @throws ServiceException forbidden when the lock was not released
    */
   @DELETE @Path("study/{id}/lock/{formid}")
   public void releaseLock(@PathParam("id") String studyId, @PathParam("formid") Integer formId, @HeaderParam("sm_user") String loginName)
   {
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", studyId).getSingleResult();
      User u = em.createNamedQuery("User.findByLoginName", User.class).setParameter("loginName", loginName).getSingleResult();
      Form f = em.find(Form.class, formId);
      if (!studyFormLock.release(s, f, u))
         throw ServiceException.forbidden();
   }
   
   
   /**
    * Release another client's lock on the given study and form.
    *
    * @param studyId identifies the study to be unlocked
    * @param formId identifies the form within the study that is to be unlocked
    * @param loginName identifies the user releasing the lock
    * @throws ServiceException forbidden when the lock was not released
    */
   @DELETE @Path("study/{id}/lock_a/{formid}")
   public void adminReleaseLock(@PathParam("id") String studyId, @PathParam("formid") Integer formId, @HeaderParam("sm_user") String loginName)
   {
      Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", studyId).getSingleResult();
      User u = em.createNamedQuery("User.findByLoginName", User.class).setParameter("loginName", loginName).getSingleResult();
      Form f = em.find(Form.class, formId);
      System.out.println(s);
      System.out.println(u);
      System.out.println(f);
      if (!studyFormLock.administrativeRelease(s, f, u))
      {
    	  System.out.println("\nLock Not Released\n");
         throw ServiceException.forbidden();
      }
      else
      {
    	  System.out.println("\nLock Released\n");
      }
   }
   
   
   @GET @Produces(MediaType.TEXT_PLAIN)
   @Path("queryLock")
   public String queryLock()
   {
      return studyFormLock.inspect();
   }
   
   
   @GET  @Produces("application/docx")      
   @Path("study/{id}/documentGeneration/{stage}/{which}")
   public Response generateDocument(@PathParam("id") String id, @PathParam("stage") Integer lastStage,
                                    @PathParam("which")	Integer sectionNumber) throws IOException
   {
       System.out.println("service found");
       System.out.println("Section number = " + sectionNumber);
       
        // Retrieve the study
        Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();
        
        Form root = em.find(FormVersion.class, s.getFormVersionsID()).getRootForm();
        Form mySection = null;
        int hipaaSectionNumber = -1;
        
        System.out.println("Root Form Narrative = " + root.getNarrative());
        System.out.println("Contained Form Collection Size = " + root.getContainedFormCollection().size());
        
        Collection<ContainedForm> cfCollection = root.getContainedFormCollection();
        Iterator<ContainedForm> cfCollectionIter = cfCollection.iterator();
        while (cfCollectionIter.hasNext())
        {	
        	ContainedForm cf = cfCollectionIter.next();
        	System.out.println("Contain Form Forms Id = " + cf.getContainedFormsID() + ", sequence position = " + cf.getFormSequencePosition());
        	if (cf.getContainedForm().getTitle().toLowerCase().trim().contains("hipaa"))
        	{
        		hipaaSectionNumber = cf.getFormSequencePosition();
        		System.out.println("HIPAA Section Sequence number = " + hipaaSectionNumber);
        	}
        	if (cf.getFormSequencePosition() == sectionNumber)
        	{
            	mySection = cf.getContainedForm();
            	System.out.println("Inside contained form loop - section found");
        	}
        }
        
        if (mySection == null)
        {
        	System.out.println("mySection is null");
        	throw ServiceException.notFound();
        }
        
        
        
        // Collect the responses from each of the StudyStatus elements, up to the last stage
        List<QuestionResponse> responsesByStage = new ArrayList<QuestionResponse>();
        StudyStatus status = null;

        System.out.println("Begin study status collection");
        
        for (StudyStatus ss : s.getStudyStatusCollection())
        {
           responsesByStage.addAll(ss.getQuestionResponseCollection());
           if (ss.getStageCounter() == lastStage)
           {
              status = ss;
              System.out.println("Inside study status loop - study status found");
              break;
           }
        }

        // Report not found when we're unable to resolve the study and stage requested
        if (status == null)
        {
           System.out.println("Status is null");
        	throw ServiceException.notFound();
        }
        
        System.out.println("ArrayList: responsesByStage Size = " + responsesByStage.size());
        HashMap<QuestionResponse.Key,QuestionResponse> rollup = QuestionResponse.rollup(responsesByStage);
        System.out.println("Rollup size = " + rollup.size());

        // Now from the latest stage, step through the Form questions to set the response values in order

        LinkedList<DocXFormGenerator.Response> responses = new LinkedList<DocXFormGenerator.Response>();
        System.out.println("Before Form Question Loop");
        
        System.out.println("Is mySection Null? : " + (mySection == null));
        System.out.println("Section Narrative = " + mySection.getNarrative());
        System.out.println("Section Title = " + mySection.getTitle());
        System.out.println("Section Form Collection size = " + mySection.getContainedFormCollection().size());
        System.out.println("Section Form Question Collection size = " + mySection.getFormQuestionCollection().size());
        System.out.println("Outside form question loop - begin");
        ArrayList<Integer> qrAnswersIDs = new ArrayList<Integer>();
        HashMap<Integer,Integer> dependency = new HashMap<Integer,Integer>(); 
        for (FormQuestion q : mySection.getFormQuestionCollection())
        {
        	QuestionResponse qr = rollup.get(new QuestionResponse.Key(q.getQuestion().getQuestionsID()));
        	if(qr == null)
        	{
        		continue;
        	}
        	if(qr.getAnswersID()!=null)
        		qrAnswersIDs.add(qr.getAnswersID());
        	if(q.getRequiredPredecessorAnswersID()!=null && qr.getAnswersID()!=null)
        	{
        		dependency.put(qr.getAnswersID(),q.getRequiredPredecessorAnswersID());
        	}
        	
        }
        System.out.println("These are the answer id's");
        System.out.println(qrAnswersIDs);
        
        // then go through the list again to show qr
        for (FormQuestion q : mySection.getFormQuestionCollection())
        {	
        	QuestionResponse qr = rollup.get(new QuestionResponse.Key(q.getQuestion().getQuestionsID()));
        	
        	// if no parent then show
        	if(q.getRequiredPredecessorAnswersID() == null)
        	{ 
        		System.out.println("No parent!");
        		//if there is no qr on it then no response so check for radio or other and add correct // null or not
        		if (qr == null)
        		{
        			String name = q.getQuestion().getResponseFormat().getName();
        			DocXFormGenerator.ResponseType type;
        			if(name.equals("radio"))
        			{
        				type = DocXFormGenerator.ResponseType.Boolean;
        			}
        			else
        			{
        				type = DocXFormGenerator.ResponseType.String;
        			}
       			 	responses.add(new DocXFormGenerator.Response(type, null));
       			 	continue;
        		}
        		
        		// if there is then add that
        		if (q.getQuestion().getResponseFormat().getName().equals("radio"))
        		{
        			if(qr.getAnswersID()==null) //if answer is null 
        			{
        				responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, null));
        			}    
        			else //if answer is not null
        			{
        				boolean response = qr.getAnswersID().intValue() == q.getQuestion().getAnswerCollection().iterator().next().getAnswersID().intValue();
                        responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, String.valueOf(response)));
        			}
        			continue;
        		}
        		else
        		{
        			String response = qr.getResponse();
                    responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.String, response));
                    continue;
        		}        	
        	}
        	else if(q.getRequiredPredecessorAnswersID() != null)
        	{
        		System.out.println("At question: " + q.getQuestion().getQuestionsID());
        		if(qr != null && checkParent(q.getRequiredPredecessorAnswersID(),qrAnswersIDs, dependency))
        		{
        			// add proper qr if radio then true/false..etc // null or not
        			if (q.getQuestion().getResponseFormat().getName().equals("radio"))
        			{
        				if(qr.getAnswersID()==null) //if answer is null
        				{
        					responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, null));
        					continue;
        				}
        				boolean response = qr.getAnswersID().intValue() == q.getQuestion().getAnswerCollection().iterator().next().getAnswersID().intValue();
                        responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, String.valueOf(response)));
                        continue;
        			}
        			else
        			{
                        String response = qr.getResponse();
                        responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.String, response));
                        continue;
        			}
        		}
        		else
        		{
        			// the parent was not selected, or nothing was answered, so add an empty radio response or a " "
            		if( q.getQuestion().getResponseFormat().getName().equals("radio"))
            		{
            			responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, null));
           			 	continue;
            		}
            		else
            		{
            			responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.String, " "));
                        continue;
            		}
        		}
        	}
        	else
        	{
	        		if( q.getQuestion().getResponseFormat().getName().equals("radio"))
	        		{
	        			responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.Boolean, null));
	       			 	continue;
	        		}
	        		else
	        		{
	        			responses.add(new DocXFormGenerator.Response(DocXFormGenerator.ResponseType.String, " "));
	                   	continue;
	        		}
        	}

        }        
        
        String wordDocumentType = "InformedConsent";
        if(sectionNumber == hipaaSectionNumber)
        	wordDocumentType = "HIPAA"; 
		DocXFormGenerator docXFormGen = new DocXFormGenerator(); 
		File file;
		try
		{	
			file = docXFormGen.doGeneration(sectionNumber, responses, wordDocumentType);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new WebApplicationException(e);
		}

        Response.ResponseBuilder response = Response.ok(file);
        response.header("Content-Disposition", "attachment; filename=" + file.getName());       
        return response.build();
        
   }
   public boolean checkParent(int parentAnswerID, ArrayList<Integer> qrAnswersIDs, HashMap<Integer,Integer> dependency)
   {
	   System.out.println("checking parent: " + parentAnswerID);
	   // if the parent answer is not in the answers then it is not selected so return false
	   if(!qrAnswersIDs.contains(parentAnswerID))
	   {
		   return false;
	   }
	   else // so it is in the answers so if it is in keys then check the below levels else return true
	   {
		   if(dependency.containsKey(parentAnswerID))
		   {
			   return checkParent(dependency.get(parentAnswerID),qrAnswersIDs,dependency);
		   }
		   else
			   return true;
	   }
   }
}
