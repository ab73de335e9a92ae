/*
 * Holds one upload entry; the constructor turns a null index into an empty title and copies the
 * other arguments into the fields unchanged.
 */
package com.ixremex.lib;

public class UploadList {

    public String title;
    public String urlString;
    public String existingFileName;
    public boolean delete;
    public int id;

    public UploadList(String index, String svr, String url, boolean no_longer_used, int temp){
        this.title = index;

        if(this.title == null){
            this.title = "";
        }

        this.urlString = svr;
        this.existingFileName = url;
        this.delete = no_longer_used;
        this.id = temp;

    }
}
