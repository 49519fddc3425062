/*
 * A stateless JAX-RS bean under the "manage" path writes form definitions, users, facilities,
 * studies and study status stages through one JPA persistence context. The CSV import walks the
 * rows in order and builds a root form holding pages, then questions, then answers. It records
 * dependencies by the questionID column and copies the answer IDs onto the dependent items only
 * after the version has been persisted, flushed and refreshed. The study endpoints share
 * getStudyState, which finds a state by name or creates it. When no "user" query parameter is
 * given, they fall back to the first user from User.findAll.
 */
package gov.va.rams.service;

import gov.va.rams.entities.Answer;
import gov.va.rams.entities.ContainedForm;
import gov.va.rams.entities.Facility;
import gov.va.rams.entities.Form;
import gov.va.rams.entities.FormQuestion;
import gov.va.rams.entities.FormVersion;
import gov.va.rams.entities.Question;
import gov.va.rams.entities.ResponseFormat;
import gov.va.rams.entities.Study;
import gov.va.rams.entities.StudyState;
import gov.va.rams.entities.StudyStatus;
import gov.va.rams.entities.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

@Stateless
@Consumes("application/json")
@Produces("application/json")
@Path("manage")
public class ManageServiceREST {
	/**
	 * The container injects this persistence context for unit RAMSPU, and every endpoint reads and
	 * writes through it.
	 */
	@PersistenceContext(unitName = "RAMSPU")
	private EntityManager em;

	/**
	 * Pairs a question's placement on a page with the earlier answer it depends on. The answer's
	 * ID is only read after the flush at the end of addForms.
	 */
	private static class ConditionalQuestion {
		FormQuestion formQuestion;
		Answer answer;
	}

	/**
	 * Does the same for a whole page, which depends on an answer from an earlier row.
	 */
	private static class ConditionalForm {
		ContainedForm form;
		Answer answer;
	}

	@PUT
	@Path("forms")
	@Consumes("text/plain")
	/*
	 * NOTE: This is exactly same as addForms below, reachable with PUT.
	 */
	public FormVersion addFormsPut(InputStream csv) throws IOException {
		return addForms(csv);
	}

	/**
	 * Each row is read as one of three kinds. A non-empty "Form Name" starts a new page. If both
	 * "Question Entry" and "Third level" are empty, the row is an answer to the current question.
	 * Any other row is a question on the current page.
	 */
	@POST
	@Path("forms")
	@Consumes("text/plain")
	public FormVersion addForms(InputStream csv) throws IOException {
		FormVersion version = new FormVersion();
		HashMap<String, ResponseFormat> responseFormats = new HashMap<String, ResponseFormat>();
		// Response formats are cached by name so that rows reuse them. A new name is persisted
		// once and added to the cache.
		for (ResponseFormat rf : em.createNamedQuery("ResponseFormat.findAll", ResponseFormat.class).getResultList()) {
			responseFormats.put(rf.getName(), rf);
		}
		HashMap<String, Answer> answersByName = new HashMap<String, Answer>();
		LinkedList<ConditionalQuestion> conditionalQuestions = new LinkedList<ConditionalQuestion>();
		LinkedList<ConditionalForm> conditionalForms = new LinkedList<ConditionalForm>();

		// Every page hangs off this root through a ContainedForm. A page's position is 1 plus the
		// current count, so the first page is 1 and the second is 2.
		Form root = new Form();
		root.setContainedFormCollection(new ArrayList<ContainedForm>());
		root.setIsPage(true);
		root.setNarrative("Go nuts!");
		root.setTitle("RAMS Root Form");
		version.setRootForm(root);

		// withHeader takes the first record as the column names, and every later r.get looks a
		// column up by that exact header text.
		CSVParser parser = new CSVParser(new InputStreamReader(csv), CSVFormat.EXCEL.withHeader());
		Form currentForm = null;
		Question currentQuestion = null;
		// Question positions start again at 1 on each page.
		int currentFormPosition = 1;
		for (CSVRecord r : parser) {
			if (!r.get("Form Name").isEmpty()) {
				currentQuestion = null;
				currentFormPosition = 1;
				currentForm = new Form();
				currentForm.setIsPage(true);
				// The page narrative comes from "Question Entry" and falls back to "Form Section"
				// when that is empty.
				currentForm.setNarrative(r.get("Question Entry"));
				if (currentForm.getNarrative().isEmpty()) {
					currentForm.setNarrative(r.get("Form Section"));
				}
				currentForm.setTitle(r.get("Form Name"));
				currentForm.setFormQuestionCollection(new ArrayList<FormQuestion>());
				ContainedForm contain = new ContainedForm();
				contain.setContainerForm(root);
				contain.setContainedForm(currentForm);
				contain.setFormSequencePosition(1 + root.getContainedFormCollection().size());
				root.getContainedFormCollection().add(contain);

				// Only answers from earlier rows are in answersByName. A dependency that names a
				// later or unknown questionID is dropped without notice.
				String dep = r.get("dependency1");
				if (!dep.isEmpty()) {
					ConditionalForm cf = new ConditionalForm();
					cf.form = contain;
					cf.answer = answersByName.get(dep);
					if (cf.answer != null) {
						conditionalForms.add(cf);
					}
				}
			} else if (r.get("Question Entry").isEmpty() && r.get("Third level").isEmpty()) {
				// A row with no answer text in either "Second Level" or "Fourth level" is skipped.
				if (r.get("Second Level").isEmpty() && r.get("Fourth level").isEmpty()) {
					continue;
				}
				// A "Type in UI" value on an answer row replaces the response format of the
				// question above it.
				String uiType = r.get("Type in UI");
				if (!uiType.isEmpty()) {
					if (responseFormats.get(uiType) == null) {
						ResponseFormat rf = new ResponseFormat();
						rf.setName(uiType);
						em.persist(rf);
						responseFormats.put(uiType, rf);
					}
					currentQuestion.setResponseFormat(responseFormats.get(uiType));
				}

				Answer answer = new Answer();
				answer.setQuestion(currentQuestion);
				String text = r.get("Second Level");
				if (text.isEmpty()) {
					text = r.get("Fourth level");
				}
				answer.setValue(text);
				currentQuestion.getAnswerCollection().add(answer);
				// The position is set after the add, so the first answer gets 1, the second gets
				// 2, and so on.
				answer.setSequencePosition(currentQuestion.getAnswerCollection().size());
				String qid = r.get("questionID");
				if (!qid.isEmpty()) {
					// If two answers share a questionID, the later one replaces the earlier one,
					// and dependencies after that row point to it.
					answersByName.put(r.get("questionID"), answer);
				}
			} else {
				// The question text comes from "Question Entry" or, failing that, "Third level". A
				// blank UI type becomes the format named "unknown".
				currentQuestion = new Question();
				String text = r.get("Question Entry");
				if (text.isEmpty()) {
					text = r.get("Third level");
				}
				currentQuestion.setQuestionHyperText(text);
				String uiType = r.get("Type in UI");
				if (uiType.isEmpty()) {
					uiType = "unknown";
				}
				if (responseFormats.get(uiType) == null) {
					ResponseFormat rf = new ResponseFormat();
					rf.setName(uiType);
					em.persist(rf);
					responseFormats.put(uiType, rf);
				}
				currentQuestion.setResponseFormat(responseFormats.get(uiType));
				String help = r.get("Inline Help Message 1");
				if (!help.isEmpty()) {
					currentQuestion.setHelpHyperText(help);
				}
				currentQuestion.setAnswerCollection(new ArrayList<Answer>());
				FormQuestion contain = new FormQuestion();
				contain.setForm(currentForm);
				contain.setQuestion(currentQuestion);
				// The post-increment gives the first question on a page position 1 and then moves
				// the counter on to 2.
				contain.setFormSequencePosition(currentFormPosition++);
				currentForm.getFormQuestionCollection().add(contain);

				String dep = r.get("dependency1");
				if (!dep.isEmpty()) {
					ConditionalQuestion cq = new ConditionalQuestion();
					cq.formQuestion = contain;
					cq.answer = answersByName.get(dep);
					if (cq.answer != null) {
						conditionalQuestions.add(cq);
					}
				}
			}
		}
		version.setStartedUsingAt(new Date());
		em.persist(version);
		em.flush();
		// The flush writes the pending inserts and the refresh reloads the version, so the loops
		// below can read each recorded answer's ID.
		em.refresh(version);
		// The dependency IDs are set on the already-managed objects after the flush rather than
		// being kept as object links.
		for (ConditionalQuestion dependency : conditionalQuestions) {
			dependency.formQuestion.setRequiredPredecessorAnswersID(dependency.answer.getAnswersID());
		}
		for (ConditionalForm dependency : conditionalForms) {
			dependency.form.setRequiredPredecessorAnswersID(dependency.answer.getAnswersID());
		}
		return version;
	}

	@POST
	@Path("user")
	public void addUser(User user) {
		// Every missing identifier is filled in from the usersID text, so the posted body needs
		// usersID whenever any of them is null.
		user.setSynchronizedTimestamp(new Date());
		if (user.getDisplayName() == null) {
			user.setDisplayName(user.getUsersID().toString());
		}
		if (user.getLoginName() == null) {
			user.setLoginName(user.getUsersID().toString());
		}
		if (user.getPermanentLoginIdentifier() == null) {
			user.setPermanentLoginIdentifier(user.getUsersID().toString());
		}
		em.persist(user);
	}

	@POST
	@Path("facility")
	public void addFacility(Facility facility) {
		facility.setSynchronizedTimestamp(new Date());
		// The name defaults to the ID text, and the description defaults to the name, so a
		// facility with neither ends up using the ID for both.
		if (facility.getName() == null) {
			facility.setName(facility.getFacilitiesID().toString());
		}
		if (facility.getDescription() == null) {
			facility.setDescription(facility.getName());
		}
		// A missing reviewer calendar gets this fixed default value.
		if (facility.getReviewerSPCalendar() == null) {
			facility.setReviewerSPCalendar("00000000-0000-0000-0000-000000000000");
		}
		em.persist(facility);
	}

	@GET
	@Path("study")
	public List<Study> getStudies() {
		return em.createNamedQuery("Study.findAll", Study.class).getResultList();
	}

	@POST
	@Path("study")
	public void addStudy(Study study, @QueryParam("user") Integer usersID) {
		Date timestamp = new Date();

		// With no "user" parameter, the first result of User.findAll is used, and get(0) throws
		// when there are no users.
		User user = usersID != null ? em.find(User.class, usersID) : em.createNamedQuery("User.findAll", User.class).getResultList()
				.get(0);

		StudyStatus ss = new StudyStatus();
		ss.setCreatedAt(timestamp);
		ss.setCreatedBy(user);
		ss.setUpdatedAt(timestamp);
		ss.setUpdatedBy(user);
		// A new study always starts with one status, with counter 1 and the state named "draft".
		ss.setStageCounter(1);
		ss.setStudyState(getStudyState("draft"));
		ss.setStudy(study);
		study.setSynchronizedTimestamp(timestamp);

		if (study.getFormVersionsID() == null) {
			// A missing form version becomes the first result of FormVersion.findNewest.
			study.setFormVersionsID(em.createNamedQuery("FormVersion.findNewest", FormVersion.class).getResultList().get(0)
					.getFormVersionsID());
		}
		// The posted facility is swapped for a reference by its ID, so only facilitiesID from the
		// body matters and the facility field must be present.
		study.setFacility(em.getReference(Facility.class, study.getFacility().getFacilitiesID()));
		study.setStudyStatusCollection(Collections.singletonList(ss));
		em.persist(study);
	}

	@POST
	@Consumes
	@Path("study/{id}/stage/{state}")
	public Study addStage(@PathParam("id") String id, @PathParam("state") String state, @QueryParam("user") Integer usersID) {
		// getSingleResult throws unless exactly one study has this assigned ID.
		Study s = em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getSingleResult();
		Date timestamp = new Date();
		User user = usersID != null ? em.find(User.class, usersID) : em.createNamedQuery("User.findAll", User.class).getResultList()
				.get(0);

		StudyStatus ss = new StudyStatus();
		ss.setStudy(s);
		s.getStudyStatusCollection().add(ss);
		// The counter is the collection size after the add: a study with two stages gets 3.
		ss.setStageCounter(s.getStudyStatusCollection().size());
		ss.setStudyState(getStudyState(state));
		ss.setCreatedAt(timestamp);
		ss.setUpdatedAt(timestamp);
		ss.setCreatedBy(user);
		ss.setUpdatedBy(user);
		s.setSynchronizedTimestamp(timestamp);
		// The flush and refresh make the returned study show what the database now holds.
		em.flush();
		em.refresh(s);
		return s;
	}

	/**
	 * Returns the first state with this name. If there is none, it persists a new state, so any
	 * unknown stage name in the URL creates a new state.
	 */
	private StudyState getStudyState(String name) {
		List<StudyState> results = em.createNamedQuery("StudyState.findByName", StudyState.class).setParameter("name", name)
				.getResultList();
		if (results.isEmpty()) {
			StudyState ss = new StudyState();
			ss.setName(name);
			em.persist(ss);
			return ss;
		} else
			return results.get(0);
	}

}
