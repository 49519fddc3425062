/*
 * Turns a 404 or 403 HTTP status into a JAX-RS exception; because it is marked as an application
 * exception, the EJB container passes it to the caller unwrapped.
 */
package gov.va.rams.service;

import javax.ejb.ApplicationException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@ApplicationException
public class ServiceException extends WebApplicationException {

	private ServiceException(javax.ws.rs.core.Response.Status code) {
		super(code);
	}

	public static ServiceException notFound() {
		return new ServiceException(Response.Status.NOT_FOUND);
	}

	public static ServiceException forbidden() {
		return new ServiceException(Response.Status.FORBIDDEN);
	}
}
