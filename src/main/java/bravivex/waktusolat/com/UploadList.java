/*
 * Plain holder for one upload entry: title, target URL, local file name, delete flag and id, with
 * a null title stored as an empty string.
 */
package bravivex.waktusolat.com;

public class UploadList {

    public String title;
    public String urlString;
    public String existingFileName;
    public boolean delete;
    public int id;


    public UploadList(String title, String urlString, String existingFileName, boolean delete, int id){
    	
        this.title=title==null ? "":title; 
        this.urlString=urlString;
        this.existingFileName=existingFileName;
        this.delete=delete; 
        this.id=id; 
    }




}
