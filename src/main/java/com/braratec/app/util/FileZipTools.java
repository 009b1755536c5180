package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <code>FileZipTools</code> is for zip or unzip the files or folders
 */

public class FileZipTools{
	
	/**
	 * @param fileOrFolderPathToBeZip - <code>String</code> refers to the file or folder path to be zipped
	 * @param outputFilename - <code>String</code> refers to the generated zip file name
	 * It is for zip the file or folder
	 */
	public static void zip(String fileOrFolderPathToBeZip, String outputFilename) throws Exception{
	    // The ZipOutputStream is closed before the file stream, because closing it writes the
	    // archive's central directory to fos.
	    FileOutputStream fos = new FileOutputStream(outputFilename);
	    ZipOutputStream zos = new ZipOutputStream(fos);
	    addToZip(zos, fileOrFolderPathToBeZip);
	    zos.flush();
	    zos.close();
	    fos.close();
	   
	}
   
	/**
	 * @param zos - <code>ZipOutputStream</code> refers to the stream out file
	 * @param fileOrFolderPathToBeZip - <code>String</code> refers to the file or folder path to be zipped
	 * It is for zip the file or folder.
	 * If the fileOrFolderPathToBeZip is a folder, then it will recursively call addToZip on each file or folder
	 * in it. For each file, it will create a new zip entry, bufferedInputStream and write into zos. 
	 */
	private static void addToZip(ZipOutputStream zos, String fileOrFolderPathToBeZip) throws Exception{
		File fd = new File(fileOrFolderPathToBeZip);
		if(fd.exists() && fd.isFile()){
			FileInputStream fis = new FileInputStream(fd);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// The entry name is the path as built from the argument, not relative to the zipped
			// folder, so the archive keeps that whole prefix.
			ZipEntry fileEntry = new ZipEntry(fd.getPath());
			zos.putNextEntry(fileEntry);
			byte[] data = new byte[1024];
			int byteCount;
	   		// read returns -1 only at end of stream. With a length of 1024 it never returns 0, so
	   		// the loop always makes progress.
	   		while ((byteCount = bis.read(data, 0, 1024)) > -1) {
		   		zos.write(data, 0, byteCount);  
	   		}
			zos.closeEntry();
			bis.close();  		
		}
		else if(fd.exists() && fd.isDirectory()){
			// Only files create entries. Empty folders add nothing, and a path that does not exist
			// adds nothing without an error.
			File[] fileList = fd.listFiles();
			for(int i=0; i<fileList.length; i++){
				addToZip(zos, fileList[i].getPath());
			}
		}
	}
	
	/**
	 * @param fileName - <code>File</code> refers the file to be unzipped
	 * @param path - <code>String</code> refers to the file path to be unzipped
	 * It is for unzip the file
	 * It call the ZipFile to get the enumeration and go through each element.
	 * For each element, it will get bufferedInputStream, and write it out to a local file.
	 */
    public static void upzip(File fileName, String path) throws Exception{
        ZipFile zipFile = null;
        FileOutputStream out = null;
        try 
        {
               zipFile = new ZipFile(fileName);
               Enumeration enumeration = zipFile.entries();
               ZipEntry entry;
               int length = 0;
               byte[] data = new byte[1024];
               while(enumeration.hasMoreElements()) {
              	  entry =(ZipEntry) enumeration.nextElement();
              	  // Each name is checked before any output file is opened for it. A rejected name
              	  // throws, which ends the whole extraction, and entries already written stay on
              	  // disk.
              	  if(!isRelativeEntryName(entry.getName())) {
              		  throw new IOException("Invalid zip entry name: " + entry.getName());
              	  }
              	  // The path is joined by plain concatenation, so it must end with a separator:
              	  // "out/" with "a.txt" gives "out/a.txt". Missing folders are made first.
              	  if(entry.isDirectory()) {
              		  new File(path+entry.getName()).mkdirs();
              		  continue;
              	  }
              	  new File(path+entry.getName()).getAbsoluteFile().getParentFile().mkdirs();
                  InputStream in = zipFile.getInputStream(entry);
               	  BufferedInputStream bin = new BufferedInputStream(in);
               	  out = new FileOutputStream(path+entry.getName());
             	  while((length = bin.read(data)) != -1)
             	   {
              	   	out.write(data, 0, length);
               	   } 
               	   bin.close();
               	   out.close();
              	} 
        } 
        catch (Exception e) {
        	// Every failure is logged and passed on to the caller.
        	AeroqualMainFrame.logger.error(e.getMessage());
        	throw e;
        }
        finally {
        	// Closing the ZipFile also closes the entry streams it gave out.
        	if(out != null)
        		out.close();
        	if(zipFile != null)
        		zipFile.close();
        }
	} 
	
	/**
	 * @param fileName - <code>String</code> refers to the file name to be unzipped
	 * @param path - <code>String</code> refers to the file path to be unzipped to, ending with a
	 * separator as in upzip
	 * It is for unzip the file
	 * It will check each zip entry if it is directory. If it is, then make folder.
	 * Then copy the bytes of each file entry out unchanged.
	 */
	public static void unzip (String fileName,  String path){
        try {
            ZipInputStream zin = new ZipInputStream(
			                         new FileInputStream(fileName));
            ZipEntry entry;
            String entryName;
            int index;
            String filename;
            String dir;
            FileOutputStream fos;
            File outfile;
            int length;
            byte[] data = new byte[1024];
            while((entry=zin.getNextEntry())!=null) {
                
                // The check runs before any folder or file is created for this entry.
                if(!isRelativeEntryName(entry.getName())) {
                    throw new IOException("Invalid zip entry name: " + entry.getName());
                }
                             
                if(entry.isDirectory()) {
                    dir = entry.getName();
                    new File(path+dir).mkdirs();
                    continue;
                }
               
                entryName = entry.getName();
                // For "data/log/a.txt", index is 8, filename is "a.txt" and dir is "data/log".
                index = entryName.lastIndexOf("/");
                length = entryName.length();
                length--;
                // length-1 and then +1 cancel out, so this is the substring from index+1 to the
                // end.
                filename  = entryName.substring(index+1,length+1);
                
                dir =" ";
                if(index>-1){
                    dir  = entryName.substring(0,index);
                                       
                    new File(path+dir).mkdirs();
                    outfile = new File(path+dir+"/"+filename);
                    fos = new FileOutputStream(outfile);
                    while((length=zin.read(data))!=-1)
                    {
                        fos.write(data, 0, length);
                    }
                    zin.closeEntry();
                    fos.close();
                }
                else if(index==-1){
               
                   new File(path).mkdirs();
                    // Entries with no "/" in their name go straight into path.
                    outfile = new File(path+filename);
                    fos = new FileOutputStream(outfile);
                    while((length=zin.read(data))!=-1)
                    {
                        fos.write(data, 0, length);
                    }
                    zin.closeEntry();
                    fos.close();
                }
                              
            }
            zin.close();

        } catch(Exception e) {
        	AeroqualMainFrame.logger.error(e.getMessage());
        }
    }

	/**
	 * @param entryName - <code>String</code> refers to the name of a zip entry
	 * @return true if the name is a relative path that stays below the folder it is unzipped to
	 */
	private static boolean isRelativeEntryName(String entryName) {
		// Rejects names with a leading slash or backslash, a drive letter such as "C:x", or names
		// the platform treats as absolute.
		if(entryName.startsWith("/") || entryName.startsWith("\\")
				|| (entryName.length() > 1 && entryName.charAt(1) == ':')
				|| new File(entryName).isAbsolute()) {
			return false;
		}
		// Splits on both "/" and "\" so ".." is caught whichever separator the entry uses.
		// "a/../b" fails, but "a..b" passes because ".." is not a whole segment.
		String[] parts = entryName.split("[/\\\\]");
		for(int i=0; i<parts.length; i++){
			if(parts[i].equals("..")) {
				return false;
			}
		}
		return true;
	}
} // end of class FileZipTools
