/*
 * Exposes a stateless REST service that does three jobs: it passes role and user-role reads and
 * updates to the shared RoleMapSingleton, stores study files under a fixed upload root, and
 * generates study IDs that it checks against a JPA query. Each study gets its own directory under
 * the root. That directory holds the uploaded files plus filesuserstags.dat, a Java-serialized map
 * from each file name to a two-element list of uploader and tags. Upload, delete and query first
 * check the path with isStudyDir or isStudyFile, then read or rewrite that map.
 */
package gov.va.rams.service;

import gov.va.rams.business.RoleMapSingleton;
import gov.va.rams.entities.Study;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 *  This is a Stateless Session bean exposed through the REST interface.
 *  It manages role mappings, uploaded study files and study ID generation.
 */
@Stateless
@Path("fascade")
public class MockServiceREST {

	// Inject the context for the request
	@Context
	HttpHeaders requestHeaders;
	
	@Context
	ServletContext context;

	@GET
	@Path("test")
	@Consumes("application/json")
	@Produces("application/json")
	
	/* just a test for making sure the service is turned on */
	public Response getMessage()
	{ 
		System.out.println("Jordan found");
		RoleMapSingleton object = RoleMapSingleton.getInstance();
		String temp = object.showMessage();
			// Returns whatever text showMessage produces, with status 200.
			return Response.status(200).entity(temp).build();
	}
	
	/* get roles */
	@GET
	@Path("roles")
	@Consumes("application/json")
	@Produces("application/json")
	public String getRoles() {
		
		RoleMapSingleton rms = RoleMapSingleton.getInstance();
		HashMap<?, ?> map = rms.getRoleMap();
		
		JSONObject json = new JSONObject();
		try {
			
			// Jettison wraps the map into a nested JSON object under the key "roles".
			json.put("roles", map);
			
		} catch (JSONException e) {
			// On a JSONException the error is only printed, so the caller receives the empty
			// object "{}".
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return json.toString();
	}
	
	@POST
	@Path("setrole/{id}/role/{rolename}")
	@Consumes("text/plain")
	@Produces("text/plain")
	public boolean setRole(@PathParam("id") String id, @PathParam("rolename") String rolename) {
		boolean success = false;
		
		RoleMapSingleton rms = RoleMapSingleton.getInstance();
		// The boolean comes straight from updateRole and is written back as plain text.
		success = rms.updateRole(id, rolename);
		
		return success;
	}
	
	/* get user roles */
	@GET
	@Path("userroles")
	@Consumes("application/json")
	@Produces("application/json")
	public String getUserRoles() 
	{
		RoleMapSingleton rms = RoleMapSingleton.getInstance();
		MultiValueMap map = rms.getUserRoleMap();
		
		JSONObject json = new JSONObject();
		
			try {
				// MultiValueMap is a Map, so it is wrapped into a nested JSON object the same way
				// as the role map.
				json.put("userroles", map);
				
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		return json.toString();
		
	}
	
	/* sets the userrole */
	@POST
	@Path("setuserrole/{userid}/roleid/{roleid}")
	@Consumes("text/plain")
	@Produces("text/plain")
	public boolean setUserRole (@PathParam("userid") String userid, @PathParam("roleid") String roleid) 
	{
		boolean success = false;
		
		RoleMapSingleton rms = RoleMapSingleton.getInstance();
		// The boolean comes straight from updateUserRole.
		success = rms.updateUserRole(userid, roleid);
		
		return success;
	}
	
	/**
	 * Every study path is built as this root + "/" + study_id + "/" + name; path parsing collapses
	 * the resulting doubled slashes.
	 */
	String static_file_location = "/usr/tomcat/uploads/";
	/* Implementing the EntityManager to perform JPA operations. */
    @PersistenceContext(unitName = "RAMSPU")
    private EntityManager em;

	/**
	 * Both paths are made absolute and normalized before comparing, so ".." segments are resolved
	 * first. Only a directory strictly below the root passes. For example, "../etc" normalizes to
	 * /usr/tomcat/etc and fails. An empty study_id normalizes to the root itself and fails. A null
	 * study_id concatenates as the text "null" and passes.
	 */
	private boolean isStudyDir(String study_id) {
		java.nio.file.Path root = Paths.get(static_file_location).toAbsolutePath().normalize();
		java.nio.file.Path studyDir = Paths.get(static_file_location + "/" + study_id).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, so a sibling such as /usr/tomcat/uploadsX
		// does not count as inside the root.
		return studyDir.startsWith(root) && !studyDir.equals(root);
	}

	/**
	 * Adds two checks to isStudyDir: the target must lie strictly below the study directory, and
	 * it must not be the tags map itself. This keeps the file endpoints from overwriting or
	 * deleting that map. For example, "filesuserstags.dat" is rejected, while "sub/../a.txt"
	 * normalizes to studyDir/a.txt and is accepted.
	 */
	private boolean isStudyFile(String study_id, java.nio.file.Path file) {
		if (!isStudyDir(study_id)) {
			return false;
		}
		java.nio.file.Path studyDir = Paths.get(static_file_location + "/" + study_id).toAbsolutePath().normalize();
		java.nio.file.Path target = file.toAbsolutePath().normalize();
		return target.startsWith(studyDir) && !target.equals(studyDir)
				&& !target.equals(studyDir.resolve("filesuserstags.dat"));
	}
	
	/**
	 * This POST request creates an empty file with the given filename and records its uploader and tags.
	 * @param filename
	 * @param login_name
	 * @param study_id
	 * @param tags
	 * @return
	 * @throws IOException
	 */
	@POST
	@Path("file/upload/onlyfilename")
	public boolean upload_filename_only(@HeaderParam("filename") String filename, @HeaderParam("login_name") String login_name, @HeaderParam("study_id") String study_id, @HeaderParam("tags") String tags) throws IOException {

		java.nio.file.Path path = Paths.get(static_file_location +"/"+study_id+"/"+ filename);
		// The check runs before any directory or file is created, so a rejected name leaves the
		// disk untouched.
		if (!isStudyFile(study_id, path)) {
			return false;
		}
		File rootDir = new File(static_file_location);
		File studyDir = new File(static_file_location+"/"+study_id);
		// mkdir creates only one level, so when the root is missing it is made first and the study
		// directory second. A SecurityException is only logged. A plain mkdir failure returns
		// false silently and shows up later as an IOException from createNewFile.
		if(!rootDir.exists()) {
			try{
				rootDir.mkdir();
				studyDir.mkdir();
			}
			catch(SecurityException se){
				System.out.println(se.getMessage());
			}
		} else if(!studyDir.exists()) {
			try {
				studyDir.mkdir();
			} catch(SecurityException se) {
				System.out.println(se.getMessage());
			}
		}
		File fileName_mock = new File(static_file_location +"/"+study_id+"/"+ filename); 
		// Deleting and recreating leaves an empty file whether or not one already existed.
		if(fileName_mock.exists()) {
			//overwriting an existing file
			fileName_mock.delete();
			fileName_mock.createNewFile();
		}
		else {
			fileName_mock.createNewFile();
		}
		// A null tag string is stored as "" so each entry always holds two strings, which
		// queryStudy reads at index 0 and 1.
		if(tags==null) {
			tags = "";
		}
		Map<String,List<String>> tagsMap = new HashMap<String,List<String>>();
		File tagsDir = new File(static_file_location+"/"+study_id+"/"+"filesuserstags.dat");
		// The first upload creates the map with one entry. Later uploads read, update and rewrite
		// it, and a repeated file name replaces its earlier entry.
		if(!tagsDir.exists()) {
			List<String> UserTags = new ArrayList<String>(); 
			UserTags.add(login_name);
			UserTags.add(tags);
			tagsMap.put(filename, UserTags);
			try (FileOutputStream fos = new FileOutputStream(tagsDir);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(tagsMap);
			}
			catch (Exception e) {
				e.printStackTrace();
				// A serialization failure returns false, but the empty file created above stays on
				// disk.
				return false;
			}
		}
		else {
			try {
				// The map is read completely and its stream closed before the file is reopened for
				// writing, because FileOutputStream truncates the file on open.
				try (FileInputStream fis = new FileInputStream(tagsDir);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					tagsMap = (Map<String,List<String>>) ois.readObject();
				}
				List<String> UserTags = new ArrayList<String>(); 
				UserTags.add(login_name);
				UserTags.add(tags);
				tagsMap.put(filename, UserTags);
				
				try (FileOutputStream fos = new FileOutputStream(tagsDir);
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(tagsMap);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * This is the POST request method to upload the file into the filesystem
	 * @param attachment
	 * @param login_name
	 * @param study_id
	 * @param tags
	 * @return
	 * @throws IOException
	 */
	@POST
    @Path("file/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
	public boolean upload(@Multipart("file") Attachment attachment,@Multipart("login_name") String login_name, @Multipart("study_id") String study_id, @Multipart("tags") String tags) throws IOException {
	  //grab the filename from the header
		String filename = attachment.getContentDisposition().getParameter("filename");
	//constructing the path at which the file would be saved in the filesystem
        java.nio.file.Path path = Paths.get(static_file_location +"/" +study_id+ "/"+filename); 
		// The path check comes before any directory creation or copy, so a rejected name writes
		// nothing.
		if (!isStudyFile(study_id, path)) {
			return false;
		}

		File rootDir = new File(static_file_location);
		File studyDir = new File(static_file_location+"/"+study_id);
		// Directory creation follows the same one-level-at-a-time order as upload_filename_only.
		if(!rootDir.exists()) {
			try{
				rootDir.mkdir();
				studyDir.mkdir();
			}
			catch(SecurityException se){
				System.out.println(se.getMessage());
			}
		} else if(!studyDir.exists()) {
			try {
				studyDir.mkdir();
			} catch(SecurityException se) {
				System.out.println(se.getMessage());
			}
		}
  		InputStream in = attachment.getObject(InputStream.class); 
  		// REPLACE_EXISTING overwrites a file of the same name. The copy happens before the tags
  		// map is updated, so a later map failure returns false with the upload already saved.
  		Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
		if(tags==null) {
			tags = "";
		}
		@SuppressWarnings("unchecked")
		Map<String,List<String>> tagsMap = new HashMap<String,List<String>>();
		File tagsDir = new File(static_file_location+"/"+study_id+"/"+"filesuserstags.dat");
		// The tags map handling matches upload_filename_only: create on the first upload,
		// otherwise read, put and rewrite.
		if(!tagsDir.exists()) {
			List<String> UserTags = new ArrayList<String>(); 
			UserTags.add(login_name);
			UserTags.add(tags);
			tagsMap.put(filename, UserTags);
			try (FileOutputStream fos = new FileOutputStream(tagsDir);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(tagsMap);
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			try {
				try (FileInputStream fis = new FileInputStream(tagsDir);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					tagsMap = (Map<String,List<String>>) ois.readObject();
				}
				List<String> UserTags = new ArrayList<String>(); 
				UserTags.add(login_name);
				UserTags.add(tags);
				tagsMap.put(filename, UserTags);
				
				try (FileOutputStream fos = new FileOutputStream(tagsDir);
						ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					oos.writeObject(tagsMap);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		return true;
	}

	/**
	 * This is the delete method to delete the file in the filesystem
	 * @param study_id
	 * @param filename
	 * @return
	 */
	@DELETE
    @Path("file/delete/study/{id}/filename/{filename}")
	public boolean deleteStudyFile(@PathParam("id") String study_id, @PathParam("filename") String filename) {
        java.nio.file.Path path = Paths.get(static_file_location +"/" +study_id+ "/"+filename); 
		// Rejected paths return false before anything is deleted.
		if (!isStudyFile(study_id, path)) {
			return false;
		}
		try {
			// A missing file throws NoSuchFileException here, which returns false and leaves the
			// map unchanged.
			Files.delete(path);
			// The map is updated only after the file is gone. If the map is missing or unreadable,
			// the method returns false even though the file has already been deleted.
			File tagsDir = new File(static_file_location+"/"+study_id+"/"+"filesuserstags.dat");
			Map<String,List<String>> tagsMap = new HashMap<String,List<String>>();
			try (FileInputStream fis = new FileInputStream(tagsDir);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				tagsMap = (Map<String,List<String>>) ois.readObject();
			}
			// The map key is the raw filename as given, so removal matches only the exact string
			// used at upload time.
			tagsMap.remove(filename);
			
			try (FileOutputStream fos = new FileOutputStream(tagsDir);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(tagsMap);
			}
		}
		catch (NoSuchFileException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * This is the query method to fetch all the file names and their details in the filesystem
	 * @param study_id
	 * @return
	 */
	@GET
    @Path("file/querystudy/{id}")
	public Response queryStudy(@PathParam("id") String study_id) {
		// An invalid study ID, a missing study directory and a missing or unreadable map all
		// produce a 204 with no body.
		if (!isStudyDir(study_id)) {
			return Response.noContent().build();
		}
		File studyDir = new File(static_file_location+"/"+study_id);
		if(!studyDir.exists()) {
			return Response.noContent().build();
		}
		@SuppressWarnings("unchecked")
		Map<String,List<String>> tagsMap = new HashMap<String,List<String>>();
		File tagsDir = new File(static_file_location+"/"+study_id+"/"+"filesuserstags.dat");
		try (FileInputStream fis = new FileInputStream(tagsDir);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			tagsMap = (Map<String,List<String>>) ois.readObject();
		}
		catch (Exception e) {
			e.printStackTrace();
			return Response.noContent().build();
		}
		JSONObject outerjson = new JSONObject();
		try {
			// Each entry becomes {"file": name, "details": [{"user": uploader, "tags": tags}]}.
			// The order follows HashMap iteration and is not defined.
			Iterator<Map.Entry<String,List<String>>> it = tagsMap.entrySet().iterator();
			List<JSONObject> files = new ArrayList<JSONObject>();
			while (it.hasNext()) {
				Map.Entry<String,List<String>> pairs = it.next();
				JSONObject json = new JSONObject();   
				json.put("file", pairs.getKey());
				JSONArray details = new JSONArray();
				JSONObject detailsData = new JSONObject();
				List<String> userTags = pairs.getValue();
				// Index 0 and 1 rely on the two-element lists that both upload methods write.
				detailsData.put("user", userTags.get(0));
				detailsData.put("tags", userTags.get(1));
				details.put(detailsData);
				json.put("details", details);
			    files.add(json);
			}
			outerjson.put("files", files);
			// toString(4) pretty-prints the JSON with four-space indentation.
			return Response.ok(outerjson.toString(4), MediaType.APPLICATION_JSON).build();

		}
		catch (Exception e) {
			e.printStackTrace();
			return Response.noContent().build();
		}		
	}
	
	 @GET
     @Path("studyidgenerator/sitecode/{siteCode}/humorani/{HumOrAni}")
     @Produces(MediaType.APPLICATION_JSON)
     public String studyIDGen(@PathParam("siteCode") String siteCode, @PathParam("HumOrAni") String HumOrAni)
	   {
		 // nextInt(max-min+1)+min is nextInt(10), giving one digit from 0 to 9 per step.
		 int max = 9;//a random single digit
		 int min = 0;
		 int digits = 6;//Number of digits to be generated
		 int i = 0;
		 String id;
		 // Builds siteCode, six random digits, the four-digit current year and HumOrAni, in that
		 // order. For example, site "512", digits 048213 and "H" give "512048213", then the year,
		 // then "H". The loop repeats while the named query finds any Study with that assigned ID,
		 // with no limit on attempts.
		 do {
			 // Resetting id and i on each attempt keeps a retry from appending to the rejected ID.
			 id="";
			 i = 0;
			 id = id + siteCode;
			 // The post-increment test runs the body exactly six times, for i values 0 through 5.
			 while (i++ < digits){
				    id+=String.valueOf(new Random().nextInt(max-min+1)+min);		
				}
			 //finding the calendar year
			 id = id + String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			 id = id + HumOrAni;
			 System.out.println(id);
			 //if the study assigned ID already exists in the database, generate a new one
			  }while(em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getResultList().size()!=0);
		// Runs the same query once more and prints the count, which is zero once the loop has
		// exited.
		System.out.println(em.createNamedQuery("Study.findByAssignedID", Study.class).setParameter("assignedID", id).getResultList().size());
		JSONObject json = new JSONObject();   
		try {
			json.put("studyAssignedID", id);
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	
	
	    // Returns {"studyAssignedID": id}, or "{}" if the put failed.
	    return json.toString();
	   }
	
}
