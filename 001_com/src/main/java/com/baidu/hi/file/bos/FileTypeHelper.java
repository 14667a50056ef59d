/*
 * Classifies a file by its extension string. getFileType lowercases the extension and tests it
 * first against the image, music and video lists from FileTypeUtils, then against the lists kept
 * here, returning the category of the first list that contains it; isDocument builds on that
 * result. isInBlockList and isOtherFile check FileTypeUtils lists directly and do not go through
 * getFileType.
 */
package com.baidu.hi.file.bos;

import com.baidu.hi.utils.FileTypeUtils;

import java.util.Locale;

public class FileTypeHelper {

    /**
     * Entries must be lowercase and have no dot, because input is lowercased and compared with
     * equals; "RAR" matches, but ".rar" does not.
     */
    private static final String[] txtExtensions = new String[]{"txt"};
    private static final String[] zipExtensions = new String[]{"zip", "rar"};
    private static final String[] apkExtensions = new String[]{"apk"};

    private static final String[] wordExtensions = new String[]{"doc", "docx", "wps", "dot", "dotx"};
    private static final String[] excelExtensions = new String[]{"xls", "xlsx", "et", "xlt", "xltx", "csv"};
    private static final String[] pptExtensions = new String[]{"ppt", "pptx", "pot", "pps", "dps", "potx", "ppsx"};
    private static final String[] pdfExtensions = new String[]{"pdf"};
    private static final String[] psExtensions = new String[]{"psd"};
    private static final String[] aiExtensions = new String[]{"eps"};
    private static final String[] aeExtensions = new String[]{"aep"};
    private static final String[] pagesExtensions = new String[]{"pages"};
    private static final String[] numberExtensions = new String[]{"number"};
    private static final String[] keyExtensions = new String[]{"key"};
    private static final String[] axureExtensions = new String[]{"rp"};

    /**
     * Checks run in a fixed order and the first hit wins, so an extension found in two lists takes
     * the category checked earlier. Image, music and video come first, and PDF comes last.
     */
    public static FILE_TYPE getFileType(String extension) {
        // null and "" both give UNKNOWN. Any other string that matches no list gives OTHERS,
        // including one with a leading dot such as ".txt".
        if (null != extension && extension.length() > 0) {
            // Locale.US keeps lowercasing independent of the device locale; for example, "DOCX"
            // becomes "docx" and maps to WORD.
            String ext = extension.toLowerCase(Locale.US);
            for (String knownExtension : FileTypeUtils.imageExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.IMAGE;
                }
            }

            for (String knownExtension : FileTypeUtils.musicExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.MUSIC;
                }
            }

            for (String knownExtension : FileTypeUtils.videoExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.VIDEO;
                }
            }

            for (String knownExtension : zipExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.ZIP;
                }
            }

            for (String knownExtension : apkExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.APK;
                }
            }

            for (String knownExtension : txtExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.TXT;
                }
            }

            for (String knownExtension : wordExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.WORD;
                }
            }

            for (String knownExtension : excelExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.EXCEL;
                }
            }

            for (String knownExtension : pptExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.PPT;
                }
            }

            for (String knownExtension : psExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.PS;
                }
            }

            for (String knownExtension : aiExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.AI;
                }
            }

            for (String knownExtension : aeExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.AE;
                }
            }

            for (String knownExtension : pagesExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.PAGES;
                }
            }

            for (String knownExtension : numberExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.NUMBER;
                }
            }

            for (String knownExtension : keyExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.KEY;
                }
            }

            for (String knownExtension : axureExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.AXURE;
                }
            }

            for (String knownExtension : pdfExtensions) {
                if (knownExtension.equals(ext)) {
                    return FILE_TYPE.PDF;
                }
            }

            return FILE_TYPE.OTHERS;
        }
        return FILE_TYPE.UNKNOWN;
    }

    /**
     * True for the office and design document types (txt, word, excel, ppt, pdf and the like).
     */
    public static boolean isDocument(String extension) {
        // Delegates to getFileType, so null or empty input gives UNKNOWN and therefore false. ZIP,
        // APK, IMAGE, MUSIC, VIDEO and OTHERS also give false: "CSV" is true via EXCEL, while
        // "zip" is false.
        switch (getFileType(extension)) {
            case TXT:
            case WORD:
            case EXCEL:
            case PPT:
            case PDF:
            case PS:
            case AI:
            case AE:
            case PAGES:
            case NUMBER:
            case KEY:
            case AXURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks the extension up case-insensitively in FileTypeUtils.blockExtensions only, and null or
     * empty input is never blocked. The categories kept in this class play no part, so "apk" is
     * blocked only if the block list holds it.
     */
    public static boolean isInBlockList(String extension) {
        boolean ret = false;
        if (null != extension && extension.length() > 0) {
            String ext = extension.toLowerCase(Locale.US);
            for (String knownExtension : FileTypeUtils.blockExtensions) {
                if (knownExtension.equals(ext)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * True unless the extension is in the FileTypeUtils block, image or video list; null or empty
     * input also returns true. This is broader than getFileType returning OTHERS: an extension
     * found only in the music list returns true, and so does a document or archive extension that
     * none of those three lists holds.
     */
    public static boolean isOtherFile(String extension) {
        if (null != extension && extension.length() > 0) {
            String ext = extension.toLowerCase(Locale.US);
            for (String knownExtension : FileTypeUtils.blockExtensions) {
                if (knownExtension.equals(ext)) {
                    return false;
                }
            }

            for (String knownExtension : FileTypeUtils.imageExtensions) {
                if (knownExtension.equals(ext)) {
                    return false;
                }
            }

            for (String knownExtension : FileTypeUtils.videoExtensions) {
                if (knownExtension.equals(ext)) {
                    return false;
                }
            }
        }
        return true;
    }
}
