package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Package version lookup and a byte-limited file copy.
 */
public class AppInfo {

	/**
	 * getVersionName. Gets version name. Defaults to "0.0.0" if there is an
	 * error.
	 * 
	 */
	public static String getVersionName(Context context) {
		// Stays "0.0.0" if the package lookup throws NameNotFoundException; any other exception
		// propagates.
		String s_result = "0.0.0";
		try {
	        
	    	String pn = context.getApplicationInfo().packageName;
	        PackageManager pm = null;
			pm = context.getPackageManager();
	    	PackageInfo pi = pm.getPackageInfo(pn, 0);
			s_result = pi.versionName;
	                
		} catch (PackageManager.NameNotFoundException e) { }
		
	 return s_result;
	}// end getVersionName()

	/**
	 * getVersionCode. Gets version code. Defaults to 0 if there is an error.
	 * 
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup throws NameNotFoundException.
		int i_result = 0;
		try {
	        
	    	String pn = context.getApplicationInfo().packageName;
	        PackageManager pm = null;
			pm = context.getPackageManager();
	    	PackageInfo pi = pm.getPackageInfo(pn, 0);
			i_result = pi.versionCode;
	                
		} catch (PackageManager.NameNotFoundException e) { }
		
	 return i_result;
	}// end getVersionCode()
	
	
	
	
	
	/* Copy a file
	    Arguments:
	     pContext
	     pCopyFromFullPath -> the path/file that you want to copy FROM
	     pCopyToFullPath   -> the path/file that you want to copy TO
	     pCopyBytesLimit   -> copies only specified number of bytes 
	                          (and 0 means copy all)
	      Return code variable rc:
	       0 -> source missing, destination cannot be opened, or error while writing
	       1 -> whole file copied
	       2 -> copying stopped at the byte limit
	     
	     If fails, print message to console and toast too
	  */
	 public static int copyFile(
	                              Context pContext,
	                              String pCopyFromFullPath, 
	                              String pCopyToFullPath,
	                              int pCopyBytesLimit ) {
	    int rc = 0;	 
		// prepare the file for reading/writing//
		File input_file = new File(pCopyFromFullPath);
		File output_file = new File(pCopyToFullPath);
		{ //create directory for output file
		   String output_parent_dirs = output_file.getParent();
		   // getParent is null for a bare file name, so no directories are made. A mkdirs failure
		   // is ignored and surfaces later when the output is opened.
		   if (output_parent_dirs != null) {
			   File output_parent_dirs_file = new File(output_parent_dirs);
			   //file object that is really a directory
			   output_parent_dirs_file.mkdirs();
		   }
		}//end create directory for output file
		
	    OutputStream out = null;
		InputStream in = null;
		
		int bufferlen = 1024;
	    byte[] buf = new byte[bufferlen];
	    int betweenbytecount = 0; int readcount=0;
	    try { in = new BufferedInputStream(new FileInputStream(input_file));
	    } catch (FileNotFoundException e) { 
		   if (pContext != null) {
		     Log.d("WhichApp", pContext.getText(R.string.primary_usermsg_source_does_not_exist).toString() );
             Toast.makeText(pContext,
                     pContext.getText(R.string.primary_usermsg_source_does_not_exist).toString(), 
                     Toast.LENGTH_LONG).show();
		   }
		   rc=0;
	       // in is always null here, because only the constructor could have thrown.
	       if (in != null) {
			 try {  in.close(); } 
			 catch (IOException closeException) { }
		   }          
	       return rc;
		}	    
	    try { 
		   // Opening the output truncates an existing destination, after the source has been
		   // confirmed to exist.
		   out = new BufferedOutputStream(new FileOutputStream(output_file)); 
	    } catch (FileNotFoundException e) { 
		   if (pContext != null) {
		      Log.d("WhichApp", pContext.getText(R.string.primary_usermsg_destination_cannot_open).toString() );
              Toast.makeText(
            	  pContext,
                  pContext.getText(R.string.primary_usermsg_destination_cannot_open).toString(), 
                  Toast.LENGTH_LONG).show();
		   }       
		   rc=0;
	       if (out != null) {
			 try { out.close(); } 
			 catch (IOException closeException) { }
		   }
	       
		   rc=0;
	       if (in != null) {
			 try {  in.close(); } 
			 catch (IOException closeException) { }
		   }          
	       return rc;
		}
	       
	    try {
	      boolean limit_reached = false;
	      if (pCopyBytesLimit <= 0) {
	          readcount = 0;
	          // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so
	          // the > 0 test ends the loop only at end of file.
	          while((readcount = in.read(buf)) > 0) {
			    out.write(buf, 0, readcount);
			  }
	          // will break gracefully here
          } else {
	          betweenbytecount=0; 
	          readcount = 0;
	          while((readcount = in.read(buf)) > 0) {
	             if (betweenbytecount < pCopyBytesLimit) {
	               // Whole chunks are written while the total stays within the limit. For example,
	               // with a limit of 1500 the first 1024 bytes are written whole.
	               if (betweenbytecount + readcount <= pCopyBytesLimit) { 
     			       out.write(buf, 0, readcount);
		               betweenbytecount = betweenbytecount + readcount;
		               continue;
		           }
	    	       // This writes the remaining part of the chunk that would cross the limit: with
	    	       // 1024 already written and a limit of 1500, it writes 476 bytes.
	    	       out.write(buf, 0, (pCopyBytesLimit - betweenbytecount));
		         }//end if betweenbytecount 
		         // limit reached: stop reading
		         limit_reached = true;
		         break;
               }//end while (read)           
	      } //end writing bytes to file  

	      // A source of exactly the limit size ends at end of file without setting the flag, so it
	      // returns 1.
	      if (limit_reached) {
	    	  rc = 2;
	      } else {
	    	  rc = 1;
	      }
	    } catch (IOException writeexception) {
		  if (pContext != null) {
		    Log.d("WhichApp", pContext.getText(R.string.primary_usermsg_error_while_writing).toString() );
            Toast.makeText(pContext,
            		pContext.getText(R.string.primary_usermsg_error_while_writing).toString(), 
                    Toast.LENGTH_LONG).show();
		  }
		  rc = 0;
	    } finally {
	       // Closing out flushes the buffered output; if that final flush fails, rc is 0.
	       if (out != null) {
			 try { out.close(); } 
			 catch (IOException closeException) { rc = 0; }
		   }
	       
	       if (in != null) {
			 try {  in.close(); } 
			 catch (IOException closeException) { }
		   }          
	    }

		return rc; 
	 }	 
	
	
	
	
	
	
	
	
	
} //end main class
