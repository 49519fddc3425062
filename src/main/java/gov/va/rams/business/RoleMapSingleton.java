/*
 * Keeps role data in two plain-text files under a fixed cache directory, one "left : right" pair
 * per line. getRoleMap and getUserRoleMap reread a whole file on every call and build a fresh map.
 * updateRole and updateUserRole append one line to those same files, so the next read includes it.
 * No map is kept in memory between calls.
 */
package gov.va.rams.business;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import org.apache.commons.collections.map.MultiValueMap;

public class RoleMapSingleton {

   /**
    * Created eagerly when the class loads; the class holds no instance state, so callers share
    * only the files.
    */
   private static RoleMapSingleton instance = new RoleMapSingleton();

   //Variables to hold the location of the cache files.
   private static String filepath = "/usr/tomcat/cache/roles/"; 
   
   // Private constructor prevents instantiation from other classes
   private RoleMapSingleton() { }
 
   public static RoleMapSingleton getInstance() {
      return instance;
   }

   public String showMessage(){
	   return "It's alive.";
   }
   
   /**
    * A missing or unreadable file is printed and the map read so far is returned, which is empty
    * if the file is missing. A line without " : " makes indexOf return -1, so substring(0, -1)
    * throws an uncaught exception; a non-numeric id throws NumberFormatException the same way.
    */
   public HashMap<String,Integer> getRoleMap(){
		   
	   HashMap<String, Integer> roleHashMap = new HashMap<String, Integer>();	   
	   String filename = "roledata.txt";	   
	   File file = new File(filepath + filename);
	   try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		   String line;
           String roleid = "";
           String role = "";
           while ((line = br.readLine())!= null) {
        	   System.out.println("position = " + line.indexOf(" : "));
        	   role = line.substring(0, line.indexOf(" : "));			
      		   roleid = line.substring(line.indexOf(" : ") + 3, line.length());
      		   System.out.println("RoleId:[" + roleid + "] Role:[" + role + "]");
      		   System.out.println("RoleId:" + roleid.trim() + " Role:" + role.trim());      		   
      		   // For "Admin : 3", indexOf gives 5 and the id starts at 8, so "Admin" maps to 3. A
      		   // repeated role name overwrites the earlier id.
      		   roleHashMap.put(role.trim(), Integer.parseInt(roleid.trim()));      		   
           }    	        	
       } catch (FileNotFoundException e1) {
    	   e1.printStackTrace();
    	   System.out.println("Error1 " + e1.getMessage());    		   
       } catch (IOException e2) {
    	  	System.out.println("Error2 " + e2.getMessage());
    	   	e2.printStackTrace();
       }	   
	   
	   return roleHashMap;
   }
   
   
   public boolean updateRole(String id, String role) {
	  
	   
	   String filename = "roledata.txt";
	   boolean success = false;
	   // The second argument opens the file in append mode and creates it if absent.
	   try(FileWriter fw = new FileWriter( filepath + filename, true);
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter pwout = new PrintWriter(bw))
			{
				System.out.println("Updating roledata file, Role = " + role + " id = " + id);
				pwout.println(role + " : " + id);
				success=true;
			} catch (IOException e) {
			
			}
	   return success; 
   }
   
   public MultiValueMap getUserRoleMap(){
		   
	   MultiValueMap userRoleHashMap = new MultiValueMap();	
	   String filename = "userroledata.txt";	   
	   File file = new File(filepath + filename);
	   try (BufferedReader br = new BufferedReader(new FileReader(file))) {
		   String line;
           String roleid = "";
           String userid = "";
           while ((line = br.readLine())!= null) {
        	   System.out.println("position = " + line.indexOf(" : "));
        	   roleid = line.substring(line.indexOf(" : ") + 3, line.length());
      		   userid = line.substring(0, line.indexOf(" : "));
      		   System.out.println("userid:[" + userid + "] roleid:[" + roleid +"]");
      		   // The map is keyed by role id, and each put adds to that key's collection. So "42 :
      		   // 7" files user 42 under role 7, and repeated lines repeat the user.
      		   userRoleHashMap.put(Integer.parseInt(roleid.trim()), Integer.parseInt(userid.trim()));
           }    	     
       } catch (FileNotFoundException e1) {
    	   e1.printStackTrace();
    	   System.out.println("Error1 " + e1.getMessage());    		   
       } catch (IOException e2) {
    	  	System.out.println("Error2 " + e2.getMessage());
    	   	e2.printStackTrace();
       }	   
	   
	   return userRoleHashMap;
   }
   
   public boolean updateUserRole(String userid, String roleid) {
	  
	   
	   String filename = "userroledata.txt";
	   boolean success = false;
	   try(FileWriter fw = new FileWriter( filepath + filename, true);
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter pwout = new PrintWriter(bw))
			{
				System.out.println("Updating userroledata file, User Id  = " + userid + " Role Id = " + roleid);
				// Writes user id first, matching the order getUserRoleMap parses.
				pwout.println(userid + " : " + roleid);
				success=true;
			} catch (IOException e) {
			
			}
	   return success; 
   }
   
}
