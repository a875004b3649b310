/*
 * Builds absolute path strings for the reader's folders on external storage and creates the main
 * ones. Every directory getter returns a path ending in "/", so the per-book helpers append a book
 * id and a file name directly.
 */
package com.quaberio.yujian.reader.utils;

import android.os.Environment;

import java.io.File;

public class PathUtils {
    /**
     * File name shared by a book's temporary and final chapter-info paths.
     */
    private static final String CHAPTER_INFO_FILE="chapterInfo.json";

    public static void createDirectories(){
        // mkdirs creates parents, so this order is not needed for success. The pay, font-temp and
        // system/vda folders are not created here.
        FileUtils.createDirectory(getAppDir());

        FileUtils.createDirectory(getBooksDir());

        FileUtils.createDirectory(getCoverDir());

        FileUtils.createDirectory(getTmpDir());

        FileUtils.createDirectory(getUpdatePackageDir());

        FileUtils.createDirectory(getUpdateTempDir());

        FileUtils.createDirectory(getFontDir());
    }

    public static boolean isSdCardMounted(){
        // Only fully mounted storage counts; a read-only mount returns false.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

    public static String getPayDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/pay/";
    }

    public static String getAppDir() {
        return Environment.getExternalStorageDirectory() + "/zdreader/";
    }

    public static String getBooksDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/books/";
    }

    public static String getCoverDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/cover/";
    }

    public static String getTmpDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/tmp/";
    }

    public static String getUpdatePackageDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/updatepackage/";
    }

    public static String getUpdateTempDir(){
        return Environment.getExternalStorageDirectory()+"/zdreader/updatepackage/temp/";
    }

    public static String getTmpChapterInfoPath(String bookId){
        // Book id "42" gives "<storage>/zdreader/tmp/42/chapterInfo.json".
        return getTmpDir()+bookId+ File.separator+CHAPTER_INFO_FILE;
    }
    public static String getBookChapterInfoPath(String bookId){
        return getBooksDir()+bookId+ File.separator+CHAPTER_INFO_FILE;
    }

    public static String getBookDir(String bookId){
        return getBooksDir()+bookId+ File.separator;
    }
    public static String getTmpBookDir(String bookId){
        return getTmpDir()+bookId+ File.separator;
    }
    public static String getBookOkFlagPath(String bookId){
        // Points to a file named "ok" inside the book's own folder.
        return getBooksDir()+bookId+File.separator+"ok";
    }


    public static String getSystemVdaDir(){
        return Environment.getExternalStorageDirectory()+"/system/vda/";
    }

    public static String getSystemVdaTempDir(){
        return Environment.getExternalStorageDirectory()+"/system/vda/temp/";
    }

    public static String getSystemVdaCoverDir(){
        return Environment.getExternalStorageDirectory()+"/system/vda/cover/";
    }

    public static String getFontDir(){
        // The font folders sit under "qwreader", not "zdreader", so they lie outside getAppDir.
        return Environment.getExternalStorageDirectory()+"/qwreader/font/";
    }

    public static String getFontTempDir(){
        return Environment.getExternalStorageDirectory()+"/qwreader/font/temp/";
    }
}
