/*
 * JAX-RS application mounted at the root of its context path (an empty ApplicationPath). It tells
 * the runtime which classes to serve by returning them from getClasses.
 */
package gov.va.rams.service;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.apache.cxf.jaxrs.impl.PathSegmentImpl;
import org.apache.cxf.jaxrs.provider.DataBindingProvider;
import org.apache.cxf.jaxrs.provider.DataSourceProvider;
import org.apache.cxf.jaxrs.provider.FormEncodingProvider;
import org.apache.cxf.jaxrs.provider.JAXBElementProvider;
import org.apache.cxf.jaxrs.provider.MultipartProvider;
import org.apache.cxf.jaxrs.provider.RequestDispatcherProvider;
import org.apache.cxf.jaxrs.provider.SourceProvider;
import org.apache.cxf.jaxrs.provider.XPathProvider;
import org.apache.cxf.jaxrs.provider.XSLTJaxbProvider;

@ApplicationPath("")
public class ApplicationConfig extends Application
{

    /**
     * Builds a new set on each call. It holds only the ManageServiceREST, MockServiceREST and
     * ServiceREST resources, and no CXF providers.
     */
    public Set<Class<?>> getClasses()
    {
        Set<Class<?>> resources = new HashSet<Class<?>>();
        resources.add(ManageServiceREST.class);
        resources.add(MockServiceREST.class);
        resources.add(ServiceREST.class);
        return resources;
    }

    /**
     * Adds the three REST resources to the given set, together with CXF's PathSegmentImpl and the
     * CXF message-body providers for data binding, data sources, form encoding, JAXB elements,
     * multipart, request dispatching, XML sources, XPath and XSLT.
     */
    private void addRestResourceClasses(Set<Class<?>> resources)
    {
        resources.add(ManageServiceREST.class);
        resources.add(MockServiceREST.class);
        resources.add(ServiceREST.class);
        resources.add(PathSegmentImpl.class);
        resources.add(DataBindingProvider.class);
        resources.add(DataSourceProvider.class);
        resources.add(FormEncodingProvider.class);
        resources.add(JAXBElementProvider.class);
        resources.add(MultipartProvider.class);
        resources.add(RequestDispatcherProvider.class);
        resources.add(SourceProvider.class);
        resources.add(XPathProvider.class);
        resources.add(XSLTJaxbProvider.class);
    }
    
}
