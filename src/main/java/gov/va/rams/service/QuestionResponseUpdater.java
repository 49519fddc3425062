package gov.va.rams.service;

import gov.va.rams.entities.QuestionResponse;
import gov.va.rams.entities.Study;
import gov.va.rams.entities.StudyStatus;
import gov.va.rams.entities.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Each call runs in its own transaction that commits when the method returns, whether or not the
 * caller already has one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
public class QuestionResponseUpdater {

	@PersistenceContext(unitName="RAMSPU")
	private EntityManager em;

    @EJB
    private ResponseValidator responseValidator;

	/**
	 * Re-reads the row in this call's transaction so changes committed by earlier calls are
	 * visible, not the caller's stale copy.
	 */
	public StudyStatus getUpdate(StudyStatus fromOldTxact) {
		StudyStatus ss = em.find(StudyStatus.class, fromOldTxact.getStudyStatusID());
		// because this class does round trip modification to the QuestionResponseCollection, force load
		ss.getQuestionResponseCollection();
		return ss;
	}
	
	public StudyStatus setStudyResponses(String id, Integer stage,
			Collection<QuestionResponse> responses, Integer usersID) {
		Study s = em.createNamedQuery("Study.findByAssignedID", Study.class)
				.setParameter("assignedID", id).getSingleResult(); 
		User user = usersID != null ? em.find(User.class, usersID) : null;
		List<QuestionResponse> responsesByStage = new ArrayList<>();
		// Counts down so it reaches zero only on the last row. With 3 rows, the third is the only
		// one that may be written. A row at or beyond the stage that is not last gets a 403.
		int onlyModifyCurrent = s.getStudyStatusCollection().size();
		/* Iterate through StudyStatus rows looking for the first one at or beyond stage; only the last row may be modified */
		for (StudyStatus ss: s.getStudyStatusCollection()) {
			onlyModifyCurrent--;
			// Rows of earlier stages only feed the rollup and are never changed here.
			if (ss.getStageCounter() < stage) {
				responsesByStage.addAll(ss.getQuestionResponseCollection());
			} else if (onlyModifyCurrent != 0) {
				throw ServiceException.forbidden();
			} else {
				/* Found target StudyStatus row - update/insert question responses */
				Date timestamp = new Date();
				for (QuestionResponse newResponse : responses) {
					QuestionResponse found = null;
					// Responses match on Key. A match is updated in place; otherwise the new
					// response is attached to this row. All writes share one timestamp.
					QuestionResponse.Key searchKey = new QuestionResponse.Key(newResponse);
					/* search for an existing row */
					for (QuestionResponse existingResponse : ss
							.getQuestionResponseCollection()) {
						if (new QuestionResponse.Key(existingResponse).equals(searchKey)) {
							found = existingResponse;
							break;
						}
					}
					if (found != null) {
						found.setAnswersID(newResponse.getAnswersID());
						found.setResponse(newResponse.getResponse());
						found.setUpdatedAt(timestamp);
					} else {
						newResponse.setUpdatedAt(timestamp);
						newResponse.setStudyStatus(ss);
						ss.getQuestionResponseCollection().add(newResponse);
					}
				}
				ss.setUpdatedAt(timestamp);
				if (user != null)
					ss.setUpdatedBy(user);
				
				/*
				 * Collect the responses of this and the prior stages and update the validation report.
				 */
				responsesByStage.addAll(ss.getQuestionResponseCollection());
				/* roll up responses from the prior completed stages */
				HashMap<QuestionResponse.Key, QuestionResponse> rollup = QuestionResponse.rollup(responsesByStage);
				// false means the report is only recomputed, and no stored responses are blanked.
				responseValidator.updateFormValidationReport(ss, rollup, false);

				return ss;
			}
		}
		/* failed to find target stage */
		throw ServiceException.notFound();
	}
}
