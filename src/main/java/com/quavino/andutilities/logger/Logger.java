/*
 * Keeps a plain-text log in log.txt inside the app's private files directory, one entry per line.
 * writeLine appends an entry with its newlines encoded as <BR>. readLines returns the non-empty
 * entries newest first with the newlines restored, and clearLog deletes the file so the next write
 * starts a new one.
 */
package com.quavino.andutilities.logger;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Logger {
    //创建文件路径和名称,如FilePathName=“/data/data/com.quavino.andutilities/files”,FileName=“log.txt”
    private String mFilePathName;
    private File mFile;

    public Logger(Context c){
        mFilePathName = c.getFilesDir().getAbsolutePath();
        mFile = new File(mFilePathName, "log.txt");
    }

    public void writeLine(String sLine) {
        // Append mode keeps earlier entries and creates the file if it does not exist yet.
        try (FileWriter fw = new FileWriter(mFile, true);
             BufferedWriter bw = new BufferedWriter(fw)) {

            bw.write(sLine.replace("\n", "<BR>"));   // 这样可以确保一个log条目只占一行
            bw.newLine();
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }

    public List<String> readLines(){
        List<String> lines = new ArrayList<>();
        try (FileReader fr = new FileReader(mFile);
             BufferedReader br = new BufferedReader(fr)) {

            String sLine;
            while ((sLine = br.readLine()) != null){
                if (sLine.length() > 0){
                    // Inserting at index 0 reverses file order, so the last written entry comes
                    // first; a missing file gives an empty list, since the exception is caught.
                    lines.add(0, sLine.replace("<BR>", "\n"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return lines;
    }

    public void clearLog(){
        mFile.delete();
    }
}
