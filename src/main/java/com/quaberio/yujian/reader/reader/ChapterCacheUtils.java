/*
 * Static helpers for a book's on-disk chapter cache and for the reading flow. They build chapter
 * file paths, check a book's flag file, load and parse its chapter list, delete cached chapter and
 * book files, record the last read position, and show first-page and last-page messages.
 * turnLastPage opens a chapter through BookPager to find where its last page begins.
 */
package com.quaberio.yujian.reader.reader;

import android.app.Activity;
import android.widget.Toast;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ChapterCacheUtils {

    /**
     * Chapter files are named bookId_chapId.txt; e.g. book 12, chapter 3 gives 12_3.txt.
     */
    public static String chapterFileName(String bookId, String chapId){
        return bookId+"_"+chapId+".txt";
    }

    /**
     * No separator is inserted between the books directory and bookId; the chapter file sits in a
     * folder named by the book id.
     */
    public static String chapterFilePath(String bookId, String chapId){
        String dir =PathUtils.getBooksDir()+bookId;
        return dir+ File.separator+chapterFileName(bookId,chapId);
    }


    /**
     * Same layout as chapterFilePath, but under the tmp directory.
     */
    public static String chapterBackupPath(String bookId, String chapId){
        String dir = PathUtils.getTmpDir()+bookId;
        return dir+File.separator+chapterFileName(bookId,chapId);
    }

    /**
     * True only when the list exists and holds at least one chapter.
     */
    public static boolean hasChapters(QReaderChapListInfo chapListInfo){
        if (chapListInfo == null || chapListInfo.getChapterinfos() == null || chapListInfo.getChapterinfos().size() == 0) {
            return false;
        }else{
            return true;
        }
    }




    /**
     * Whether a book counts as cached depends only on whether its flag file exists.
     */
    public static boolean cacheExists(String bookId){
        String curChapterListFilePathExists = PathUtils.getBookOkFlagPath(bookId);
        File fChapInfoFile = new File(curChapterListFilePathExists);
        if(fChapInfoFile.exists()){
            return true;
        }else{
            return false;
        }
    }

    //加载章节列表信息
    public static QReaderChapListInfo loadChapterList(String bookId){
        // Returns null when the file is missing or unreadable, or when reading or parsing throws.
        // The reader uses the platform default charset.
        String curChapterListFilePathExists = PathUtils.getBookChapterInfoPath(bookId);
        File fChapInfoFile = new File(curChapterListFilePathExists);
        QReaderChapListInfo chapListInfo = null;
        if (fChapInfoFile.exists() && fChapInfoFile.canRead()) {
            InputStreamReader ir = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fChapInfoFile);
                ir = new InputStreamReader(fis);

                final String content = FileUtils.readToString(ir);
                chapListInfo = ChapterListParser.parseChapterList(content);
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                try {
                    if(fis != null){
                        fis.close();
                    }
                    if(ir != null){
                        ir.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chapListInfo;
    }

    /**
     * Deletes the whole directory tree under the books directory for this numeric id.
     */
    public static void clearBookCache(int curBookId){
        String fileDir = PathUtils.getBooksDir()+curBookId+File.separator;
        File dir = new File(fileDir);
        FileUtils.deleteRecursive(dir);
    }

    /**
     * Removes the chapter-info file from both the cache and tmp locations; an exception is only
     * logged.
     */
    public static void deleteChapterFiles(String bookId){
        //删除缓存章节信息
        try {
            String curChapterListFilePathExists = PathUtils.getBookChapterInfoPath(bookId);
            String curChapterListFilePathInTmp = PathUtils.getTmpChapterInfoPath(bookId);
            FileUtils.deleteFile(curChapterListFilePathExists);
            FileUtils.deleteFile(curChapterListFilePathInTmp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the book's cache directory and its tmp directory, each only if it exists.
     */
    public static void deleteCacheFiles(String bookId){
        try {
            String cacheBookPath = PathUtils.getBookDir(bookId);
            String tmpBookPath = PathUtils.getTmpBookDir(bookId);
            File cacheBookDir = new File(cacheBookPath);
            File tmpBookDir = new File(tmpBookPath);
            if(cacheBookDir.exists()){
                FileUtils.deleteRecursive(cacheBookDir);
            }
            //在tmp目录下删除
            if(tmpBookDir.exists()){
                FileUtils.deleteRecursive(tmpBookDir);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the chapter's cache file path with its name, id and page; any failure is logged, not
     * thrown.
     */
    public static void saveChapterToDb(String bookId, int chapId, String chapterName, int page){
        try {
            final String chapterPath = chapterFilePath(bookId, "" + chapId);
            LastReadDao.saveLastRead(bookId, chapterPath, chapterName, chapId, page);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showFirstPageToast(Activity activity){
        DialogUtils.showToast(activity, "已经是第一页", Toast.LENGTH_SHORT);
    }

    /**
     * The activity must be a QReaderBaseActivity, because the cast throws otherwise.
     */
    public static void showLastPageDialog(Activity activity){
        ((QReaderBaseActivity)activity).showWxtsDialog("该书已阅读到最后一页,去看看其它图书吧！", true, "确定", "取消", null, null);
    }

    /**
     * Sets up paints, opens the chapter at offset 0, and returns the byte offset of its last page.
     * It returns 0 when the file is missing, and also when isNeedCacluPageInfo is false, since
     * then no page table is built.
     */
    public static int turnLastPage(BookPager controller,String bookId, String chapterFilePath,boolean isNeedCacluPageInfo){
        controller.setupPaints();
        LogUtils.logError("zliang", "turnLastPage---");

        if(controller.openBook(chapterFilePath,BookPager.INITIAL_POS,isNeedCacluPageInfo)){
            return controller.getLastPageStart();
        }
        return 0;
    }


}
