package com.alnevex.minion_x.view.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * FileItem
 * One entry of a folder listing: its type code, its name relative to the listing's root folder and
 * its full path. The type codes are the ones OpenDialog picks its icons by: 0 folder, 2 media,
 * 3 application, 4 dat, 6 sor, 10 pdf, 11 xls, 12 other, 13 jpg.
 */
public class FileItem {

    private int type;
    private String name;
    private String path;

    private FileItem(int type, String name, String path) {
        this.type = type;
        this.name = name;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    /**
     * The name with its extension, relative to the root folder of the listing, so that root + name
     * is the file.
     */
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Lists the folders and files in dirPath, sorted by name; null when the folder is missing or
     * empty. Names are made relative to rootPath. Every caller passes mode 2, folders and files,
     * the only listing there is.
     */
    public static ArrayList<FileItem> getFileList(String rootPath, String dirPath, int mode) {
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null for a missing, unreadable or non-folder path. An empty folder is
        // returned as null too, so callers handle one case.
        if (files == null || files.length == 0) {
            return null;
        }
        // File order compares paths as strings, so folders and files are mixed and upper case
        // sorts before lower case.
        Arrays.sort(files);

        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (File file : files) {
            String filePath = file.getPath();
            // For example, root "/a/b/" and "/a/b/sor/x.sor" give "sor/x.sor"; a root without the
            // trailing "/" leaves a leading "/". Outside the root, the bare name is kept.
            String name = filePath.startsWith(rootPath) ? filePath.substring(rootPath.length()) : file.getName();
            list.add(new FileItem(getFileType(file), name, filePath));
        }
        return list;
    }

    /**
     * The last folder name of a path, e.g. "sor" for ".../GCIotdr/sor/".
     */
    public static String getDirectoryName(String path) {
        return new File(path).getName();
    }

    private static int getFileType(File file) {
        if (file.isDirectory()) {
            return 0;
        }
        String fileName = file.getName();
        int dot = fileName.lastIndexOf(".");
        // Locale.ROOT keeps the lowercasing independent of the device language. A name with no dot
        // gives "" and type 12; "a.tar.gz" gives "gz".
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);

        switch (ext) {
            case "png":
            case "gif":
            case "bmp":
            case "mp3":
            case "wav":
            case "mp4":
            case "avi":
                return 2;
            case "apk":
                return 3;
            case "dat":
                return 4;
            case "sor":
                return 6;
            case "pdf":
                return 10;
            case "xls":
                return 11;
            case "jpg":
            case "jpeg":
                return 13;
            default:
                return 12;
        }
    }
}
