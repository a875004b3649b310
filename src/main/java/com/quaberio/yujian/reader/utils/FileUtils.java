/*
 * Static helpers for the local file system: recursive and filtered deletion, copying and moving
 * files, reading and writing text through readers and streams, extracting zip archives, and
 * splitting path strings into parent, name and extension. The copy and move methods share the
 * private copyStream loop. Both unzip methods check every file entry with isInsideDir before
 * writing it. Several methods catch and print their own failures and return a boolean, an int code
 * or an empty string, while the text readers and writers and both unzip methods throw instead. No
 * state is kept between calls.
 */
package com.quaberio.yujian.reader.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean deleteRecursive(File fileOrDirectory) {
        // A null filter lists every child, so the whole tree is removed.
        return deleteRecursive(fileOrDirectory, null);
    }

    public static boolean deleteRecursive(File fileOrDirectory, FilenameFilter filter) {
        // A missing path counts as failure, so false can mean either nothing to delete or a delete
        // that did not succeed.
        if (!fileOrDirectory.exists())
            return false;
        if (fileOrDirectory.isDirectory()) {
            // The same filter applies at every depth. A child it rejects stays in place, which
            // keeps its parent non-empty, so that parent's delete then returns false. Deletion
            // stops at the first child that cannot be removed.
            for (String childFileName : fileOrDirectory.list(filter)) {
                if (!deleteRecursive(new File(fileOrDirectory, childFileName), filter))
                    return false;
            }
        }
        // Runs after the children are gone because File.delete only removes empty directories.
        return fileOrDirectory.delete();
    }

    /**
     * Deletes the filtered children but keeps the directory itself. Returns true once they are all
     * deleted.
     */
    public static boolean deleteContents(File fileOrDirectory, FilenameFilter filter) {
        // Returns false for a missing path and true for an existing plain file, which is left
        // untouched; only a directory has its matching children removed.
        if (!fileOrDirectory.exists())
            return false;
        if (fileOrDirectory.isDirectory()) {
            for (String childFileName : fileOrDirectory.list(filter)) {
                if (!deleteRecursive(new File(fileOrDirectory, childFileName), filter))
                    return false;
            }
        }
        // Reached only when every listed child was deleted; the directory itself always survives.
        return true;
    }

    public static void copyFile(String srcFile, String targetFile) {
        File sourceFile = new File(srcFile);
        File destFile = new File(targetFile);

        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            // Creates missing parent folders first so the FileOutputStream below can open the
            // target.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);
            copyStream(inStream, outStream);
        } catch (Throwable e) {
            // Any failure, including a missing source, is printed here, so the method returns
            // normally whether or not the copy completed.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so that a failure closing one still lets the
            // other close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    public static void moveFile(String srcFile, String targetFile, boolean delSrc) {
        File sourceFile = new File(srcFile);
        File destFile = new File(targetFile);

        InputStream inStream = null;
        OutputStream outStream = null;
        try {

            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);
            copyStream(inStream, outStream);
            // The source is removed only after copyStream returned without throwing, so a failed
            // copy keeps the original.
            if (delSrc && sourceFile.exists()) {
                sourceFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    private static long copyStream(InputStream is, OutputStream os, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        // Copies until read returns -1 and returns the total written; for example, 10000 bytes
        // move in chunks of 4096, 4096 and 1808.
        while (-1 != (n = is.read(buffer))) {
            os.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    private static long copyStream(InputStream is, OutputStream os) throws IOException {
        // A fresh 4096-byte buffer per call means concurrent copies share nothing.
        return copyStream(is, os, new byte[4096]);
    }

    public static String readToString(Reader reader) throws IOException {
        BufferedReader bufferedReader = toBufferedReader(reader);
        StringBuilder result = new StringBuilder();
        String line = bufferedReader.readLine();
        while (null != line) {
            // Every line, the last included, gets a '\n', so "a\r\nb" becomes "a\nb\n" and an
            // empty reader yields "".
            result.append(line + '\n');
            line = bufferedReader.readLine();
        }
        return result.toString();
    }

    public static List<String> readLines(Reader reader) throws IOException {
        BufferedReader bufferedReader = toBufferedReader(reader);
        List<String> result = new ArrayList<String>();
        String line = bufferedReader.readLine();
        while (null != line) {
            result.add(line);
            line = bufferedReader.readLine();
        }
        return result;
    }

    private static BufferedReader toBufferedReader(Reader reader) {
        // Reuses a reader that is already a BufferedReader instead of wrapping it a second time;
        // neither caller closes it.
        return reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
    }

    public static void writeString(String string, Writer writer) throws IOException {
        // A null string writes nothing and raises no error.
        if (null != string) {
            writer.write(string);
        }
    }

    public static void writeString(String string, OutputStream writer) throws IOException {
        if (null != string) {
            // getBytes with no argument encodes in the platform default charset.
            writer.write(string.getBytes());
        }
    }

    public static void unzip(ZipInputStream zipIn, String outputDirectory) throws Exception {
        FileOutputStream out = null;
        ZipEntry entry;
        String name;
        File outFile;
        try {
            // Entries are handled in archive order. A directory entry is made with mkdir, which
            // needs its parent to exist, and createNewFile below likewise needs the file's folder
            // to be present already.
            while ((entry = zipIn.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    name = entry.getName();
                    // Directory entry names end in '/', which is cut off here, so "img/" becomes
                    // "img".
                    name = name.substring(0, name.length() - 1);
                    outFile = new File(outputDirectory + File.separator + name);
                    // Rejects entries whose canonical path leaves outputDirectory, such as "../x",
                    // before anything is created.
                    if (!isInsideDir(new File(outputDirectory + File.separator), outFile)) {
                        throw new IOException("Zip entry outside output directory: " + entry.getName());
                    }
                    outFile.mkdir();
                    continue;
                }
                outFile = new File(outputDirectory + File.separator + entry.getName());
                if (!isInsideDir(new File(outputDirectory + File.separator), outFile)) {
                    throw new IOException("Zip entry outside output directory: " + entry.getName());
                }
                outFile.createNewFile();
                out = new FileOutputStream(outFile);
                int b;
                // Reads the current entry byte by byte until read returns -1 at its end, then the
                // loop moves to the next entry.
                while ((b = zipIn.read()) != -1) {
                    out.write(b);
                }
                out.close();
            }
        } catch (IOException e) {
            // Any IOException, the outside-directory one included, is replaced by a plain
            // Exception with a fixed message and no cause.
            throw new Exception("解压读取文件失败");
        } finally {
            // The zip stream is closed in every case, so callers cannot reuse it.
            zipIn.close();
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    public static void unzipFile(String fileName, String outputDir) throws IOException {
        File zipFile = new File(fileName);
        // A missing archive is a silent no-op rather than an error.
        if (!zipFile.exists()) {
            return;
        }

        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            // Directory entries are skipped; folders come into being through mkdirs on each file's
            // parent.
            if (entry.isDirectory()) {
                continue;
            }
            if (!isInsideDir(new File(outputDir, ""), new File(outputDir, entry.getName()))) {
                // Closes the archive before throwing so its file handle is released.
                zip.close();
                throw new IOException("Zip entry outside output directory: " + entry.getName());
            }
            InputStream in = zip.getInputStream(entry);
            File outFile = new File(outputDir);
            // Removes a plain file or an empty directory at outputDir; File.delete fails on a
            // non-empty directory, so a populated output folder survives.
            if (outFile.exists()) outFile.delete();
            outFile = new File(outputDir, entry.getName());
            File dir = outFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] data = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while (true) {
                int count = in.read(data);
                if (count == -1) {
                    break;
                }
                out.write(data, 0, count);
            }
            out.close();
            in.close();
        }
        zip.close();
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the comparison. The separator is
     * appended to the base so that a sibling such as /out2/a is not counted as inside /out. The
     * directory itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static void changeMode(String mode, String filePath) {

        try {
            // chmod runs as a separate process that is not waited on, so the change may still be
            // pending when this returns. Only a failure to start the process is caught and
            // printed.
            String command = "chmod " + mode + " " + filePath;

            Runtime runtime = Runtime.getRuntime();

            runtime.exec(command);

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * 重命名
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        // Either path being null or empty returns false without touching the disk.
        if (TextUtils.isEmpty(oldFilePath)) {
            return false;
        }

        if (TextUtils.isEmpty(newFilePath)) {
            return false;
        }

        // Clears an existing regular file at the target first. deleteFile leaves directories
        // alone, so a directory there stays and renameTo decides the outcome.
        deleteFile(newFilePath);

        File oldFile = new File(oldFilePath);
        File newFile = new File(newFilePath);
        return oldFile.renameTo(newFile);
    }

    public static int saveStream(InputStream is, String savePath) {
        try {
            // Any existing regular file at savePath is removed before writing.
            deleteFile(savePath);
            OutputStream op = new FileOutputStream(savePath);

            byte[] buffer = new byte[1024];
            int length;

            // Stops when read returns 0 or -1. The method returns 0 when all bytes were written
            // and -1 after any exception.
            while ((length = is.read(buffer)) > 0) {
                op.write(buffer, 0, length);
            }

            // The input stream is closed on success, so the caller hands it over and must not read
            // it again.
            is.close();
            op.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    public static void deleteFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File f = new File(path);
            // Only regular files are deleted; a directory path, or a null or empty one, is
            // ignored.
            if (f.isFile() && f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createDirectory(String filePath) {
        File folder = new File(filePath);
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked.
            folder.mkdirs();
        }
    }

    public static void deleteDirectory(File root) {
        // A non-directory, a plain file included, is left untouched.
        if (!root.isDirectory()) {
            return;
        }

        // Deletes depth first, ignoring individual failures, then tries the now-empty root.
        for (File f : root.listFiles()) {
            if (f.isDirectory()) {
                deleteDirectory(f);
            } else {
                f.delete();
            }
        }
        root.delete();
    }

    public static String getFileName(String path) {
        String fileName = "";
        try {
            // "/a/b/" becomes "/a/b" and then "b". A path with no '/' is returned whole, and a
            // null path yields "" through the catch.
            if (path.endsWith("/")) {
                //去掉后面多余的"/"
                path = path.substring(0, path.lastIndexOf('/'));
            }
            //截取目录最后一个"/"后面的文件名
            fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        } catch (Exception e) {
        }

        return fileName;
    }

    /**
     * 判断是否是文件
     * 路径为空或者不存在或者是个文件夹都返回false
     *
     * @param filepath 文件路径
     * @return 是否是文件
     */
    public static boolean isFile(String filepath) {
        // Any existing entry that is not a directory counts as a file.
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        File f = new File(filepath);
        if (f.isDirectory()) {
            return false;
        }
        if (!f.exists()) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否是目录
     * 路径不存在或者是个文件直接返回false
     *
     * @param filepath 路径
     * @return 是否是目录
     */
    public static boolean isDirectory(String filepath) {
        // A null filepath throws NullPointerException here, unlike isFile.
        if (!filepath.endsWith("/")) {
            filepath += "/";
        }
        File f = new File(filepath);
        if (!f.isDirectory()) {
            return false;
        }
        return f.exists();
    }

    /**
     * 得到父路径
     *
     * @param path 路径
     * @return 父路径
     */
    public static String getParentPath(String path) {
        String parentPath = "";
        try {
            // Keeps the trailing '/': "/a/b.txt" gives "/a/", a path without '/' gives "", and
            // null gives "".
            parentPath = path.substring(0, path.lastIndexOf('/') + 1);
        } catch (Exception e) {
        }

        return parentPath;
    }

    public static String getFileNameWithExt(String fullPath) {

        String ret = "";
        try {
            // Returns everything after the last '/', so "/a/b.txt" gives "b.txt" and "b.txt" comes
            // back unchanged.
            ret = fullPath.substring(fullPath.lastIndexOf('/') + 1);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getFileNameWithoutExt(String fullPath) {
        String ret = "";
        try {
            // "/a/b.txt" gives "b". A name with no '.', or with a '.' only before the last '/',
            // makes substring throw, and "" is returned.
            ret = fullPath.substring(fullPath.lastIndexOf('/') + 1, fullPath.lastIndexOf('.'));
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int lastIndex = path.lastIndexOf(".");
        // A dot at index 0 is not treated as an extension, so ".nomedia" gives "". Only the part
        // after the last dot is kept, so "a.tar.gz" gives "gz".
        if (lastIndex > 0) {
            return path.substring(lastIndex + 1, path.length());
        }
        return "";
    }

    public static String getFileExtensionLower(String filename) {
        if (filename == null) {
            // Unlike getFileExtension, null returns null and a leading dot counts, so ".TXT" gives
            // "txt".
            return null;
        }
        String ext = "";
        int i = filename.lastIndexOf('.');
        if (i != -1) {
            // The lowercased extension is interned, so equal results are the same String instance.
            ext = filename.substring(i + 1).toLowerCase().intern();
        }
        return ext;
    }
}
