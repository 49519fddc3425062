/*
 * Builds a per-form completeness report from a rolled-up map of question responses and keeps the
 * latest report for each study status in memory. updateFormValidationReport gathers the answered
 * question IDs and chosen answer IDs from the rollup, loads the root form of the study's form
 * version, and walks its contained forms in order. It rates each form as not applicable, empty,
 * incomplete or complete. With cleanup on, it blanks responses to questions that do not apply, or
 * adds blank responses for them, on the study status row reloaded through the entity manager.
 * getFormValidationReport only reads the cache, so it returns null for a status that has not been
 * updated yet.
 */
package gov.va.rams.service;

import gov.va.rams.entities.Answer;
import gov.va.rams.entities.ContainedForm;
import gov.va.rams.entities.Form;
import gov.va.rams.entities.FormQuestion;
import gov.va.rams.entities.FormVersion;
import gov.va.rams.entities.Question;
import gov.va.rams.entities.QuestionResponse;
import gov.va.rams.entities.StudyStatus;
import gov.va.rams.service.elements.FormStatus;
import gov.va.rams.service.elements.FormValidation;
import gov.va.rams.service.elements.FormValidationReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Singleton;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Singleton
public class ResponseValidator {

	@PersistenceContext (unitName = "RAMSPU")
	private EntityManager em;

	/**
	 * Lookups depend on how StudyStatus defines equality, and each update replaces the stored
	 * report for its status.
	 */
	private HashMap<StudyStatus, FormValidationReport> cache = new HashMap<>();


	public FormValidationReport getFormValidationReport(StudyStatus status) {
		/*
		 * Retrieve current form validation report for study status.
		 */
		return cache.get(status);
	}


	public FormValidationReport updateFormValidationReport(StudyStatus status, HashMap<QuestionResponse.Key, QuestionResponse> rollup, boolean cleanup) {
		/*
		 * Update all form validations to accommodate question responses.
		 * With cleanup set, responses to questions that no longer apply are blanked in the managed study status.
		 */

		FormValidationReport report = new FormValidationReport();

		// Lookup sets
		HashSet<Integer> completeQuestionResponseCollection = new HashSet<Integer>();
		// A response with no answer ID puts null here; that never matches a predecessor check,
		// because those IDs are tested for null or a -1 sentinel first.
		HashSet<Integer> completeAnswersCollection = new HashSet<Integer>();


		/* Collect the ids of all answered questions and given answers */
		Iterator<Map.Entry<QuestionResponse.Key, QuestionResponse>> it = rollup.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<QuestionResponse.Key, QuestionResponse> entry = it.next();
			QuestionResponse qr = entry.getValue();
			completeQuestionResponseCollection.add(qr.getQuestionsID());
			completeAnswersCollection.add(qr.getAnswersID());
		}

		Form node = em.find(FormVersion.class, status.getStudy().getFormVersionsID()).getRootForm();
		System.out.println("Anwser Collection Size = "+completeAnswersCollection.size());
		// When cleanup is false, both extra arguments are null, so the walk only rates the forms;
		// when it is true, the managed row is found by ID so that blanked responses are tracked by
		// the persistence context.
		updateValidationReport(report, node, completeQuestionResponseCollection, completeAnswersCollection,
				cleanup ? em.find(StudyStatus.class, status.getStudyStatusID()) : null,
				cleanup ? rollup : null);
	
		// Store update in cache before returning
		cache.put(status, report);
		return report;
	}

	private void updateValidationReport(FormValidationReport report, Form node,  HashSet<Integer> completeQuestionResponses, HashSet<Integer> completeAnswers,
			StudyStatus cleanup, HashMap<QuestionResponse.Key, QuestionResponse> rollup) {
		/*
		 * Loop thru all contained forms to generate a report of form validations.
		 */

		if (cleanup != null) {
			// Every response blanked or added in this pass takes this single timestamp.
			cleanup.setUpdatedAt(new Date());
		}

		// Answers of questions that do not apply; questions depending on them do not apply either
		Set<Integer> disabledQuestionAnswers = new HashSet<>();
		ArrayList<FormValidation> formValidations = new ArrayList<>();

		// Loop through contained forms
		for (ContainedForm cf : node.getContainedFormCollection()) {
			// A failure inside one contained form only skips that form's status, and the loop goes
			// on with the next form.
			try {

				int requiredPredAnsId;

				// Summary completeness attributes
				int completenessCount;
				int ignoredCount;

				
				// Contained Form
				Form f = cf.getContainedForm();
				// Form Collection
				List<FormQuestion> qc = f.getFormQuestionCollection();

				// For testing/debugging
				System.out.println("Form narrative = " + f.getNarrative());

				completenessCount = 0;
				ignoredCount = 0;

				// Question Collection
				for (int i = 0; i < qc.size(); i++) {

					boolean nullify = false;
					FormQuestion fq = qc.get(i);
					Question q = fq.getQuestion();

					// A question with a required predecessor answer is ignored if that answer
					// belongs to a disabled question or was never chosen, and counted only if the
					// predecessor was chosen and the question was answered. For example, with 4
					// questions, 1 ignored and 2 answered, 2 + 1 < 4 rates the form INCOMPLETE.
					if (fq.getRequiredPredecessorAnswersID() != null) {
						if (disabledQuestionAnswers.contains(fq.getRequiredPredecessorAnswersID())) {
							ignoredCount++;
							nullify = true;
							for (Answer a : q.getAnswerCollection()) {
								// Adding this question's own answers makes the disabling pass down
								// the chain to questions that depend on it.
								disabledQuestionAnswers.add(a.getAnswersID());
							}
						} else if (!completeAnswers.contains(fq.getRequiredPredecessorAnswersID())) {
							ignoredCount++;
							nullify = true;
						} else if (completeQuestionResponses.contains(q.getQuestionsID())) {
							completenessCount++;
						}
					} else if (completeQuestionResponses.contains(q.getQuestionsID())) {
						completenessCount++;
					}

					// Blank out responses to questions that do not apply
					if (cleanup != null && nullify && completeQuestionResponses.contains(q.getQuestionsID())) {
						// Checkbox responses are stored per checked box, keyed by question and a
						// box index from 1 to the answer count; unchecked boxes have no entry.
						if (q.getResponseFormat().getName().equals("checkbox")) {
							for (int answer = 1; answer <= q.getAnswerCollection().size(); answer++) {
								QuestionResponse qr = rollup.get(new QuestionResponse.Key(q.getQuestionsID(), Integer.valueOf(answer)));
								if (qr == null) {
									continue;
								}
								// A response owned by the current status is cleared in place. A
								// response from another status is left untouched, and a blank
								// response with the same question and box index is added to the
								// current status.
								if (qr.getStudyStatus().equals(cleanup)) {
									for (QuestionResponse search : cleanup.getQuestionResponseCollection()) {
										if (search.equals(qr)) {
											nullout(search);
											search.setUpdatedAt(cleanup.getUpdatedAt());
											break;
										}
									}
								} else {
									qr = new QuestionResponse();
									qr.setQuestionsID(q.getQuestionsID());
									qr.setCheckboxIndex(answer);
									qr.setStudyStatus(cleanup);
									qr.setUpdatedAt(cleanup.getUpdatedAt());
									cleanup.getQuestionResponseCollection().add(qr);
								}
							}
						} else {
							QuestionResponse qr = rollup.get(new QuestionResponse.Key(q.getQuestionsID()));
							if (qr.getStudyStatus().equals(cleanup)) {
								for (QuestionResponse search : cleanup.getQuestionResponseCollection()) {
									if (search.equals(qr)) {
										nullout(search);
										search.setUpdatedAt(cleanup.getUpdatedAt());
										break;
									}
								}
							} else {
								qr = new QuestionResponse();
								qr.setQuestionsID(q.getQuestionsID());
								qr.setStudyStatus(cleanup);
								qr.setUpdatedAt(cleanup.getUpdatedAt());
								cleanup.getQuestionResponseCollection().add(qr);
							}
						}
					}
				}

				// -1 stands for no predecessor, so the test below relies on answer IDs being
				// non-negative.
				requiredPredAnsId = -1;
				if (cf.getRequiredPredecessorAnswersID() !=  null) {
					System.out.println("Required Form PredecessorAnswersID = "+cf.getRequiredPredecessorAnswersID());
					requiredPredAnsId = cf.getRequiredPredecessorAnswersID();
				}

				// A form whose predecessor answer was not chosen is not applicable, and all its
				// answers become disabled for the forms that follow.
				if ( (requiredPredAnsId >= 0) && (!completeAnswers.contains(requiredPredAnsId))) {
					System.out.println("No Form PredecessorAnswersID");
					formValidations.add(new FormValidation(f, FormStatus.NOT_APPLICABLE));
					for (FormQuestion fq : f.getFormQuestionCollection()) {
						for (Answer a : fq.getQuestion().getAnswerCollection()) {
							disabledQuestionAnswers.add(a.getAnswersID());
						}
					}
				} else if (completenessCount == 0) {
					System.out.println("Response size is zero");
					formValidations.add(new FormValidation(f, FormStatus.EMPTY));
				} else if (completenessCount + ignoredCount < qc.size() ) {
					System.out.println("Response size is "+completenessCount);
					formValidations.add(new FormValidation(f, FormStatus.INCOMPLETE));
				} else if (completenessCount + ignoredCount == qc.size()) {
					System.out.println("response complete");
					formValidations.add(new FormValidation(f, FormStatus.COMPLETE));
				}

				// The same list is set on each pass, so the report holds the statuses of every
				// form processed so far.
				report.setFormStatusCollection(formValidations);

			} catch (Exception e) {
				System.out.println("Error : " + e.getMessage());
			}
		}

	}

	/**
	 * The row is kept but its answer and text are cleared, so it persists as a blank response.
	 */
	private void nullout(QuestionResponse qr) {
		qr.setAnswersID(null);
		qr.setResponse(null);
	}

}
