/*
 * Reads and writes a compact binary page format made of little-endian records: a two-byte element
 * id, a two-byte property length, a four-byte content length, then the properties and either
 * UTF-16LE text or nested child records. BdDXXmlParser.addChunkData takes a download in pieces.
 * The first piece carries a header and a table of file offsets, and each compressed file is fed to
 * an InflaterOutputStream. After every write the whole inflated buffer is reparsed from
 * mLastIndex, so only whole elements are consumed. Progress, content skipping, errors and
 * completion go to an IDxXmlParserListener; generateDxXml runs the reverse path, and Utility holds
 * the shared byte helpers.
 */
package com.baidu.browser.core.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class BdDXXmlParser {

    /**
     * Error codes passed to onParseCompleted and kept in mLastErrorType: INFLATE for bad
     * compressed data, FILE for an IOException while reading the header or file table, PARSER for
     * a malformed element; NONE is also reported on successful completion.
     */
    public static final int ERROR_TYPE_FILE = 2;

    public static final int ERROR_TYPE_INFLATE = 1;

    public static final int ERROR_TYPE_NONE = 0;

    public static final int ERROR_TYPE_PARSER = 3;

    /**
     * File types come from the top four bits of an offset-table entry. PAGE files, and a DEFAULT
     * first file, are inflated before parsing; any other type is handed to onUnCompressCompleted
     * as raw bytes starting at index 0.
     */
    public static final byte FILE_TYPE_DEFAULT = 0;

    public static final byte FILE_TYPE_JPEG = 2;

    public static final byte FILE_TYPE_PAGE = 1;

    public static final byte FILE_TYPE_PNG = 3;

    // ELEMENT_XXX: element.eid
    /* 基本 */
    public static final int ELEMENT_TXT = 0x0001;

    /**
     * Element ids above UNNESTED_ELEMENT (the 0xf0xx group, such as ELEMENT_BLOCK and
     * ELEMENT_LISTBOX) have their content parsed as child elements; ids below it carry text
     * content.
     */
    public static final int ELEMENT_IMG = 0x0002;

    public static final int ELEMENT_LINE = 0x0003;

    /* 输入框 */
    public static final int ELEMENT_FIELD = 0x0009;

    public static final int ELEMENT_BUTTON = 0x0020;

    public static final int ELEMENT_CHECKBOX = 0x000f;

    public static final int ELEMENT_FILEPICKER = 0x001c;

    public static final int ELEMENT_LISTBOXITEM = 0x000b;

    public static final int ELEMENT_RADIO = 0x0012;

    /* 特殊控件 */
    public static final int ELEMENT_ANCHOR = 0x0019;

    public static final int ELEMENT_ATTACHMENT = 0x001d;

    public static final int ELEMENT_BASE = 0x0015;

    public static final int ELEMENT_COOKIE = 0x0016;

    public static final int ELEMENT_FUNC = 0x0025;

    public static final int ELEMENT_JUMP = 0x001f;

    public static final int ELEMENT_RESET = 0x001a;

    public static final int ELEMENT_SECCODE = 0x001e;

    public static final int ELEMENT_SUBMIT = 0x001b;

    /* 容器 */
    public static final int ELEMENT_BLOCK = 0xf002;

    public static final int ELEMENT_PAGE = 0x0014;

    public static final int ELEMENT_TITLE = 0x0013;

    /* 对话框 */
    public static final int ELEMENT_DATEPICKER = 0x0018;

    public static final int ELEMENT_DIALOG = 0x0017;

    /* 列表 */
    public static final int ELEMENT_LISTBOX = 0xf001;

    public static final int ELEMENT_DATA = 0xf006;

    public static final int ELEMENT_DPMENU = 0xf007;

    public static final int ELEMENT_DPMITEM = 0x0026;

    public static final int ELEMENT_LISTDATA = 0xf008;

    public static final int ELEMENT_LISTDATAITEM = 0x0027;

    public static final int ELEMENT_PAGEDATA = 0x0022;

    public static final int ELEMENT_PARAM = 0x0021;

    public static final int ELEMENT_PKEY = 0x0024;

    public static final int ELEMENT_SUBPAGE = 0xf004;

    public static final int ELEMENT_TAB = 0xf003;

    public static final int ELEMENT_FORM = 0xf00a;

    public static final int ELEMENT_LINKGROUP = 0xf00c;

    public static final int ELEMENT_PROMPT = 0xf00d;

    public static final int ELEMENT_TABDATA = 0xf00b;

    public static final int ELEMENT_TABLINK = 0x0023;

    public static final int ELEMENT_A = 0xf00e;

    /**
     * 1 Byte property data
     */
    public static final int BYTE_1_PROPERTY = 0x1fff;
    /**
     * 2 Byte property data
     */
    public static final int BYTE_2_PROPERTY = 0x3fff;
    /**
     * 4 Byte property data
     */
    public static final int BYTE_4_PROPERTY = 0x7fff;
    /**
     * A list element array property data
     */
    public static final int BYTE_X_PROPERTY = 0xffff;

    /**
     * 嵌套元素
     */
    public static final int NESTED_ELEMENT = 0xffff;

    /**
     * 不嵌套元素
     */
    public static final int UNNESTED_ELEMENT = 0xEFFF;

    // 1 Byte
    public static final int PROPERTY_ALIGN = 0x0001;

    /**
     * The id range selects the value width: below 0x1fff one byte, below 0x3fff two, below 0x7fff
     * four, otherwise a length-prefixed UTF-8 string. So PROPERTY_WIDTH (0x2000) is two bytes,
     * PROPERTY_COLOR (0x4001) four, and PROPERTY_LINK (0x8001) a string.
     */
    public static final int PROPERTY_FOLLOW = 0x0002;

    public static final int PROPERTY_VALIGN = 0x0003;

    public static final int PROPERTY_FIRE = 0x0004;

    public static final int PROPERTY_HIDE = 0x0006;

    public static final int PROPERTY_SELECT = 0x0007;

    public static final int PROPERTY_UNDERLINE = 0x0008;

    public static final int PROPERTY_BOLD = 0x0009;

    public static final int PROPERTY_TYPE = 0x0005;

    public static final int PROPERTY_ADDTOMENU = 0x0011;

    public static final int PROPERTY_MULTIPLE = 0x0010;

    public static final int PROPERTY_PASSWORD = 0x000e;

    public static final int PROPERTY_CHECKED = 0x000c;

    public static final int PROPERTY_LINES = 0x000d;

    public static final int PROPERTY_COLLAPSE = 0x001b;

    public static final int PROPERTY_NOBR = 0x001a;

    public static final int PROPERTY_SHRINK = 0x0018;

    public static final int PROPERTY_BIGPIC = 0x0016;

    public static final int PROPERTY_BORDER = 0x0015;

    public static final int PROPERTY_DIGIONLY = 0x001e;

    public static final int PROPERTY_NOEMPTY = 0x001d;

    public static final int PROPERTY_UPDATE = 0x001f;

    public static final int PROPERTY_IA = 0x001c;

    public static final int PROPERTY_FOCUS = 0x0020;

    public static final int PROPERTY_WIDTH = 0x2000;

    public static final int PROPERTY_HEIGHT = 0x2001;

    public static final int PROPERTY_BSPACE = 0x2008;

    public static final int PROPERTY_ISPACE = 0x2009;

    public static final int PROPERTY_LSPACE = 0x2005;

    public static final int PROPERTY_RSPACE = 0x2006;

    public static final int PROPERTY_LNSPACE = 0x200c;

    public static final int PROPERTY_OSPACE = 0x200a;

    public static final int PROPERTY_TSPACE = 0x2007;

    public static final int PROPERTY_VISIT = 0x200d;

    public static final int PROPERTY_MAXLENGHT = 0x200b;

    public static final int PROPERTY_FONTSIZE = 0x0017;

    public static final int PROPERTY_COLOR = 0x4001;

    public static final int PROPERTY_ID = 0x4002;

    public static final int PROPERTY_BGCOLOR = 0x4004;

    public static final int PROPERTY_MAXSIZE = 0x4006;

    public static final int PROPERTY_NIDX = 0x4005;

    public static final int PROPERTY_DLGID = 0x4003;

    public static final int PROPERTY_LOCATION = 0x400a;

    public static final int PROPERTY_SIZE = 0x0019;

    public static final int PROPERTY_STYLE = 0x0021;

    public static final int PROPERTY_LINK = 0x8001;

    public static final int PROPERTY_SRC = 0x8002;

    public static final int PROPERTY_LABEL = 0x8006;

    public static final int PROPERTY_NAME = 0x8003;

    public static final int PROPERTY_STOCK = 0x8007;

    public static final int PROPERTY_VALUE = 0x8005;

    public static final int PROPERTY_CHARSET = 0x800b;

    public static final int PROPERTY_DOMAIN = 0x8018;

    public static final int PROPERTY_CMD = 0x8015;

    public static final int PROPERTY_PATH = 0x8014;

    public static final int PROPERTY_SCHEME = 0x8010;

    public static final int PROPERTY_USERPASS = 0x8011;

    public static final int PROPERTY_PORT = 0x8013;

    public static final int PROPERTY_HOST = 0x8012;

    public static final int PROPERTY_HINT = 0x801a;

    public static final int PROPERTY_WAPLINK = 0x8024;

    public static final int PROPERTY_APPURI = 0x8016;

    public static final int PROPERTY_LOAD = 0x8019;

    public static final int PROPERTY_DATE = 0x8025;

    public static final int PROPERTY_USERTYPE = 0x8026;

    public static final int PROPERTY_CTYPE = 0x8017;

    public static final int PROPERTY_ENTYPE = 0x0014;

    public static final int PROPERTY_METHOD = 0x0013;

    public static final int PROPERTY_KEY = 0x0012;

    public static final int PROPERTY_SID = 0x801b;

    public static final int PROPERTY_METADATA = 0x8027;

    /* DX xml 文件起始标识 */
    private final static int DX_XML_DOC_MAGIC_NUM = 0x316264;

    /**
     * generateDxXml writes this into the two bytes that addChunkData reads as the file count, so a
     * generated document announces exactly one file.
     */
    private final static int DX_XML_DOC_VERSION = 1;

    private Utility mUtility;

    /**
     * Collects inflated output across all chunks of a document and is reparsed from mLastIndex
     * each time, so every index stays absolute within the inflated data.
     */
    private ByteArrayOutputStream mBos;// 数据输出流

    /**
     * Zero means the next chunk is read as the start of a document with a header; it is reset to
     * zero on completion or on an inflate error.
     */
    private int mCurrentLength;// 当前总接收长度

    private int mFileCount;// 文件数目

    private byte mFileType;

    /**
     * Offset in the inflated data just past the last complete element. Parsing resumes here, and
     * the document is finished when this equals mUncompressedLen.
     */
    private int mLastIndex;

    private IDxXmlParserListener mListener;

    /**
     * Writes inflated bytes into mBos; it is created on the first chunk of each document and
     * closed on completion.
     */
    private InflaterOutputStream mIos;

    /**
     * Top-level elements of the current document. The list is cleared right after the success
     * callback, so a listener must read getResultList inside onParseCompleted.
     */
    private List<BdDxXmlElement> mElementlist;

    /**
     * Any value other than NONE makes addChunkData ignore further chunks, since only a completed
     * parse sets it back to NONE.
     */
    private byte mLastErrorType = ERROR_TYPE_NONE;

    private int mTotlaLen;// 总长度

    /**
     * Read from the four bytes before the compressed data; parsing is complete only when
     * mLastIndex reaches exactly this value.
     */
    private int mUncompressedLen;// 解压数据总长度

    public BdDXXmlParser() {
        mFileType = FILE_TYPE_DEFAULT;
        mElementlist = new ArrayList<BdDxXmlElement>();
        mTotlaLen = 0;
        mFileCount = 0;
        mUncompressedLen = 0;
        mCurrentLength = 0;

        mLastIndex = 0;
        mUtility = new Utility();
    }

    /**
     * Gives the listener first claim on the data; the built-in parse runs from remains to the end
     * only when the listener returns false. A trailing partial element leaves mLastIndex short of
     * mUncompressedLen, so nothing is reported until a later chunk completes it. On an exact
     * match, state is reset, success is reported, and only then is the element list cleared.
     */
    private void onUnCompressCompleted(byte[] buff, int remains, byte FileType) {
        if (!mListener.onUnCompressCompleted(buff, remains, FileType)) {
            parse(buff, remains, buff.length, false);
        }
        if (mLastIndex == mUncompressedLen) {
            mLastIndex = 0;
            mCurrentLength = 0;
            mLastErrorType = ERROR_TYPE_NONE;
            mListener.onParseCompleted(this, ERROR_TYPE_NONE);
            mElementlist.clear();
            if (mIos != null) {
                try {
                    mIos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks 8-byte element headers from start up to max. Example: 01 00 00 00 04 00 00 00 41 00 42
     * 00 is element 0x0001 with no properties and the text "AB", and it moves is forward by 12.
     * Top-level calls append to mElementlist and return null; nested calls collect their children
     * into the returned list.
     */
    private List<BdDxXmlElement> parse(byte[] buff, int start, int max, boolean isNestedElement) {
        List<BdDxXmlElement> result = null;
        int is = start;
        if (isNestedElement) {
            result = new ArrayList<BdDxXmlElement>();
        }
        // Runs only while more than eight bytes remain, that is, a full header plus at least one
        // byte.
        while (is + 8 < max) {
            try {
                int elementId = mUtility.readUShort(buff, is);
                is += 2;
                int pLen = mUtility.readUShort(buff, is);
                is += 2;
                int cLen = mUtility.readInt(buff, is);
                is += 4;
                // A negative length means the top bit of the four-byte field is set; this is
                // treated as corrupt data, not as data still to arrive.
                if (cLen < 0) {
                    mLastErrorType = ERROR_TYPE_PARSER;
                    mListener.onParseCompleted(this, ERROR_TYPE_PARSER);
                    break;
                }
                // Comparing cLen with max - is - pLen avoids the int overflow that is + pLen +
                // cLen could reach. When the record is not all here yet, mLastIndex goes back to
                // the header eight bytes earlier, so the next chunk retries this element.
                if (is + pLen > max || cLen > max - is - pLen) {
                    // rollback
                    mLastIndex = is - 8;
                    return null;
                }
                BdDxXmlElement node = new BdDxXmlElement();
                node.setElementId(elementId);
                node.setPropertyLength(pLen);
                node.setContentLength(cLen);
                // Text is decoded only for ids below 0xEFFF and only when the listener does not
                // ask to skip it; the text starts after the pLen property bytes.
                if (elementId < UNNESTED_ELEMENT && !mListener.isJumpContent(node)) {
                    if (cLen > 0) {
                        node.setContent(mUtility.byte2String(buff, is + pLen, cLen));
                    }
                }
                // Properties are decoded before onStartParseElement, so the listener already sees
                // them there.
                List<BdDxXmlProperty> mPList = parseProp(buff, is, pLen);
                node.setPList(mPList);
                mListener.onStartParseElement(node, is, max);
                // Containers above 0xEFFF have their content region parsed as children; an id
                // equal to 0xEFFF gets neither text nor children.
                if (elementId > UNNESTED_ELEMENT) {
                    List<BdDxXmlElement> mEList = parse(buff, is + pLen, is + pLen + cLen,
                            true);
                    node.setEList(mEList);
                }
                if (isNestedElement && result != null) {
                    result.add(node);
                } else {
                    mElementlist.add(node);
                }
                is += pLen + cLen;
                // Progress is recorded after each whole element, so a later exception or rollback
                // keeps what was already consumed.
                mLastIndex = is;
                mListener.onEndParseElement(node, is, max);
            } catch (Exception e) {
                // stop at the position reached so far
                mLastErrorType = ERROR_TYPE_PARSER;
                // Bad data, such as an index past the end of the buffer, ends this pass with a
                // PARSER error, and mLastIndex stays after the last whole element.
                mListener.onParseCompleted(this, ERROR_TYPE_PARSER);
                e.printStackTrace();
                break;
            }

        }
        if (isNestedElement && result != null) {
            return result;
        }
        return result;
    }

    /**
     * Serializes elements in the layout parse reads. Header lengths are written as stored, not
     * recomputed, so they must equal the bytes emitted below, as calculatePropertyLen and
     * calculateContentLen compute them; otherwise a reader misaligns. Numeric property values must
     * be Long objects, as parseProp produces them.
     */
    private DataOutputStream parseEList(List<BdDxXmlElement> eList, DataOutputStream dos)
            throws IOException {
        Iterator<BdDxXmlElement> etor = eList.iterator();
        while (etor.hasNext()) {
            BdDxXmlElement element = etor.next();
            int eid = element.getElementId();
            int pLen = element.getPropertyLength();
            int cLen = element.getContentLength();
            List<BdDxXmlProperty> pList = element.getPList();
            String content = element.getContent();
            List<BdDxXmlElement> sublist = element.getEList();
            mUtility.writeShort(dos, eid);
            mUtility.writeShort(dos, pLen);
            mUtility.writeInt(dos, cLen);
            if (pList != null) {
                Iterator<BdDxXmlProperty> ptor = pList.iterator();
                while (ptor.hasNext()) {
                    BdDxXmlProperty lprop = ptor.next();
                    int pid = lprop.getmPropertyId();
                    Object pv = lprop.getValue();
                    mUtility.writeShort(dos, pid);
                    // The width comes from the id range: up to 0x1fff one byte, up to 0x3fff two,
                    // up to 0x7fff four, otherwise a two-byte UTF-8 byte count followed by the
                    // bytes.
                    if (pid <= BYTE_1_PROPERTY) {
                        dos.write((int) (long) (Long) pv);
                    } else if (pid <= BYTE_2_PROPERTY) {
                        mUtility.writeShort(dos, (int) (long) (Long) pv);
                    } else if (pid <= BYTE_4_PROPERTY) {
                        mUtility.writeInt(dos, (int) (long) (Long) pv);
                    } else {
                        if (pv != null) {
                            String pstr = String.valueOf(pv);
                            int plen = pstr.getBytes("utf-8").length;
                            mUtility.writeShort(dos, plen);
                            mUtility.writeString(dos, pstr, "utf-8");
                        }
                    }
                }
            }
            // Text is written as UTF-16LE, two bytes per char, which byte2String reverses when
            // reading.
            if (cLen > 0) {
                if (content != null) {
                    mUtility.writeString(dos, content, "utf-16le");
                }
            }
            // Children are written into the same stream after the properties and any text, which
            // is where parse looks for them inside a container's content region.
            if (sublist != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                parseEList(sublist, dos);
                dos.write(bos.toByteArray());
                bos.close();
            }
        }
        return dos;
    }

    /**
     * Decodes a property table of len bytes, where each entry is a two-byte id followed by a value
     * whose width the id range selects. Example: 01 00 05 is PROPERTY_ALIGN with value 5 and takes
     * 3 bytes; 03 80 02 00 61 62 is PROPERTY_NAME with the string "ab" and takes 6 bytes.
     */
    private List<BdDxXmlProperty> parseProp(byte[] buff, int start, int len) {
        int rByte;
        long v1 = 0;
        String v2 = "";
        int pid;
        List<BdDxXmlProperty> result = new ArrayList<BdDxXmlProperty>();
        BdDxXmlProperty node = null;
        for (int i = start; i < start + len; i += rByte) {
            v2 = "";
            pid = mUtility.readUShort(buff, i);
            i += 2;
            // rByte is also the loop step: it is the value width for numbers, or the string byte
            // count once it is overwritten below.
            rByte = mUtility.getReadBytes(pid);
            if (rByte == 1) {
                v1 = mUtility.readUByte(buff[i]);
            } else if (rByte == 2) {
                // Two-byte values are read signed, so ff ff becomes -1; one- and four-byte values
                // are read unsigned.
                v1 = mUtility.readShort(buff, i);
            } else if (rByte == 4) {
                v1 = mUtility.readUInt(buff, i);
            } else {
                rByte = mUtility.readUShort(buff, i);
                int limit = buff.length;
                i += 2;
                if (rByte > 0) {
                    // A string whose stated length runs past the buffer is not read, and the value
                    // stays empty.
                    if ((limit - i) >= rByte) {
                        try {
                            v2 = new String(buff, i, rByte, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            node = new BdDxXmlProperty();
            node.setmPropertyId(pid);
            // Ids below 0x7fff get a Long, ids from 0x7fff to 0xfffe a String, and id 0xffff gets
            // no value at all.
            if (pid < BYTE_4_PROPERTY) {
                node.setValue(v1);
            } else if (pid < BYTE_X_PROPERTY) {
                node.setValue(v2);
            }
            result.add(node);
        }
        return result;
    }

    /**
     * Feeds compressed bytes to the inflater, whose output lands in mBos, then reparses the whole
     * inflated buffer from mLastIndex. A ZipException or other IOException resets the chunk state
     * and reports INFLATE.
     */
    private void unCompress(byte[] buf, byte type, int len) {
        try {
            mIos.write(buf, 0, len);
        } catch (IOException e) {
            mLastIndex = 0;
            mCurrentLength = 0;
            mLastErrorType = ERROR_TYPE_INFLATE;
            mListener.onParseCompleted(this, ERROR_TYPE_INFLATE);
            e.printStackTrace();
            return;
        }
        onUnCompressCompleted(mBos.toByteArray(), mLastIndex, type);
        return;
    }

    /**
     * Call with each downloaded piece in order. The first piece must start with the header: a
     * four-byte magic number (skipped), a four-byte total length, a two-byte file count, then one
     * four-byte offset per file from the start of the piece, whose top four bits give that file's
     * type. Files are read one after another from the stream, and the last file runs to len.
     * Example from generateDxXml: count 1 and entry 0x1000000E give a PAGE file at offset 14, so
     * nlen is len - 14.
     */
    public void addChunkData(byte[] chunkData, int len) throws IOException {
        if (mCurrentLength == 0) {
            if (mLastErrorType == ERROR_TYPE_NONE) {
                try {
                    mBos = new ByteArrayOutputStream();
                    mIos = new InflaterOutputStream(mBos);
                    mCurrentLength += len;
                    DataInputStream dis = new DataInputStream(
                            new ByteArrayInputStream(chunkData));
                    mUtility.readInt(dis); // read magic number
                    mTotlaLen = mUtility.readInt(dis); // read size
                    mFileCount = mUtility.readUShort(dis); // read filecount
                    byte[][] tempList = new byte[mFileCount][];
                    // Shifting left by 2 multiplies the file count by the four bytes each offset
                    // entry takes.
                    byte[] offb = new byte[(mFileCount << 2)];
                    dis.readFully(offb, 0, (mFileCount << 2)); // read offset
                    int[] temp = new int[2];
                    temp[1] = mUtility.readInt(offb, 0);
                    // The first entry's type bits are used only when its lowest byte is nonzero;
                    // otherwise mFileType keeps its previous value and the entry is used unmasked.
                    if (offb[0] != 0) {
                        mFileType = (byte) ((temp[1] & 0xf0000000) >> 28);
                        temp[1] &= 0x0fffffff;
                    }
                    byte type = 0;
                    for (int i = 0; i < mFileCount; i++) {
                        // For every file but the last, its end is the next entry's offset masked
                        // to 28 bits, and that entry's top bits become the next file's type. The
                        // last file ends at len, the size of this first piece.
                        if (i < mFileCount - 1) {
                            temp[0] = mUtility.readInt(offb, ((i + 1) << 2));
                            type = (byte) ((temp[0] & 0xf0000000) >> 28);
                            temp[0] &= 0x0fffffff;
                        } else {
                            temp[0] = len;
                        }
                        if (temp[0] <= 0) {
                            tempList[i] = null;
                        } else {
                            int nlen = temp[0] - temp[1];
                            // Sizes that are not positive, or not below mTotlaLen, are not read.
                            if ((nlen > 0) && (nlen < mTotlaLen)) {
                                // Inflated files begin with a four-byte uncompressed length,
                                // followed by the deflate data.
                                if (((mFileType == FILE_TYPE_DEFAULT) && (i == 0))
                                        || (mFileType == FILE_TYPE_PAGE)) {
                                    tempList[i] = new byte[nlen];
                                    mUtility.readFully(tempList[i], 0, nlen, dis);
                                    byte[] buff = new byte[nlen - 4];
                                    mUncompressedLen = mUtility.readInt(tempList[i], 0);
                                    System.arraycopy(tempList[i], 4, buff, 0, nlen - 4);
                                    unCompress(buff, mFileType, nlen - 4);
                                } else {
                                    // Other types skip inflating and are passed on as they are,
                                    // with start index 0.
                                    tempList[i] = new byte[nlen];
                                    mUtility.readFully(tempList[i], 0, nlen, dis);
                                    onUnCompressCompleted(tempList[i], 0, mFileType);
                                }
                            }
                            temp[1] = temp[0];
                            // The type taken from the next entry applies to the next file; after
                            // the last file it is the type used for the continuation chunks below.
                            mFileType = type;
                            tempList[i] = null;
                        }
                    }
                } catch (IOException e) {
                    // A failure to read the header or file table reports FILE, and that error type
                    // then blocks all later chunks.
                    mLastErrorType = ERROR_TYPE_FILE;
                    mListener.onParseCompleted(this, ERROR_TYPE_FILE);
                    e.printStackTrace();
                }
            }
        } else {
            if (mLastErrorType == ERROR_TYPE_NONE) {
                // Later pieces are continuations of the compressed stream and are inflated with
                // the current mFileType.
                mCurrentLength += len;
                unCompress(chunkData, mFileType, len);
            }
        }
    }

    /**
     * Builds a one-file document that addChunkData can read: it serializes the elements, deflates
     * them and adds an 18-byte prefix. The prefix holds the magic number, the compressed length
     * plus 14, the version short, the offset entry and the uncompressed length. The bytes are
     * delivered through onDxXmlCompleted rather than returned.
     */
    public void generateDxXml(List<BdDxXmlElement> mEList) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        DataOutputStream dos2 = parseEList(mEList, dos);
        // DataOutputStream writes straight through to bos without its own buffer, so bos already
        // holds every byte before dos2 is closed.
        byte[] result = bos.toByteArray();
        dos2.close();
        bos.close();

        bos = new ByteArrayOutputStream();
        DeflaterOutputStream fds = new DeflaterOutputStream(bos);
        fds.write(result);
        // Closing finishes the deflate stream, so compress must be taken only after this.
        fds.close();
        bos.close();

        byte[] compress = bos.toByteArray();
        int len = compress.length;

        ByteArrayOutputStream cbos = new ByteArrayOutputStream();
        DataOutputStream cdos = new DataOutputStream(cbos);
        mUtility.writeInt(cdos, DX_XML_DOC_MAGIC_NUM);// mark
        mUtility.writeInt(cdos, len + 14);// len
        mUtility.writeShort(cdos, DX_XML_DOC_VERSION);// version
        // Top bits 1 select FILE_TYPE_PAGE. The 14 covers the magic number, length, version and
        // this entry, so the file starts right after them with its length prefix.
        mUtility.writeInt(cdos, 0x10000000 | 14);// page type, offset after the 14 byte head
        // The inflated size, which the reader compares mLastIndex against to detect completion.
        mUtility.writeInt(cdos, result.length);

        byte[] finalArray = cbos.toByteArray();// write the file head
        cbos.close();
        cdos.close();

        cbos = new ByteArrayOutputStream();
        cbos.write(finalArray);
        cbos.write(compress);
        mListener.onDxXmlCompleted(cbos.toByteArray());
        cbos.close();
    }

    /**
     * Returns the live list, which is emptied once a document completes.
     */
    public List<BdDxXmlElement> getResultList() {
        return mElementlist;
    }

    /**
     * Must be called before addChunkData or generateDxXml, since both use the listener without a
     * null check.
     */
    public void setEventListener(IDxXmlParserListener l) {
        this.mListener = l;
    }

    /**
     * One record: its id, the byte lengths of its property table and content, the decoded
     * properties, and either text or child elements. When building elements to write, lengths must
     * be set or calculated, children before parents.
     */
    public static class BdDxXmlElement {

        String mContent;

        int mContentLength;

        List<BdDxXmlElement> mEList;

        int mElementId;

        List<BdDxXmlProperty> mPList = new ArrayList<BdDxXmlProperty>();

        int mPropertyLength;

        public void addProperty(BdDxXmlProperty lprop) {
            this.mPList.add(lprop);
        }

        /**
         * Calculate sub element length
         */
        public void calculateContentLen() {
            // Adds each child's full record size, an 8-byte header plus its two lengths, to the
            // current value without resetting it. Call it once, after the children's lengths are
            // final; mEList must be non-null.
            for (BdDxXmlElement iter : mEList) {
                mContentLength += (8 + iter.getPropertyLength() + iter.getContentLength());
            }
        }

        /**
         * Calculate element property length
         */
        public void calculatePropertyLen() {
            // Adds the bytes parseProp would read per property, without resetting first: the
            // 2-byte id plus 1, 2 or 4 value bytes, or for strings the id plus a 2-byte count plus
            // the UTF-8 bytes. Id 0xffff adds nothing. Example: ALIGN plus NAME "ab" gives 3 + 6 =
            // 9.
            for (BdDxXmlProperty prop : mPList) {
                int id = prop.getmPropertyId();
                if (id < BYTE_1_PROPERTY) {
                    this.mPropertyLength += 3;
                } else if (id < BYTE_2_PROPERTY) {
                    this.mPropertyLength += 4;
                } else if (id < BYTE_4_PROPERTY) {
                    this.mPropertyLength += 6;
                } else if (id < BYTE_X_PROPERTY) {
                    try {
                        int plen = String.valueOf(prop.getValue()).getBytes("utf-8").length + 4;
                        this.mPropertyLength += plen;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public String getContent() {
            return this.mContent;
        }

        public int getContentLength() {
            return this.mContentLength;
        }

        public List<BdDxXmlElement> getEList() {
            return this.mEList;
        }

        public int getElementId() {
            return this.mElementId;
        }

        public List<BdDxXmlProperty> getPList() {
            return this.mPList;
        }

        public int getPropertyLength() {
            return this.mPropertyLength;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public void setContentLength(int length) {
            this.mContentLength = length;
        }

        public void setEList(List<BdDxXmlElement> eList) {
            this.mEList = eList;
        }

        public void setElementId(int id) {
            this.mElementId = id;
        }

        public void setPList(List<BdDxXmlProperty> pList) {
            this.mPList = pList;
        }

        public void setPropertyLength(int length) {
            this.mPropertyLength = length;
        }
    }

    /**
     * One property: the value is a Long for ids below 0x7fff and a String from there up, as
     * parseProp sets it.
     */
    public static class BdDxXmlProperty {

        int mPropertyId;

        Object value;

        public Object getValue() {
            return value;
        }

        public int getmPropertyId() {
            return this.mPropertyId;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setmPropertyId(int id) {
            this.mPropertyId = id;
        }
    }

    /**
     * Byte helpers that all use little-endian order, least significant byte first.
     */
    public static class Utility {

        /**
         * Joins byte pairs, low byte first, into chars; e.g. 41 00 42 00 gives "AB". A count that
         * is not positive or is above 0xfffffff gives an empty string.
         */
        public String byte2String(byte[] buffer, int from, int count) {
            String result = "";
            if ((count <= 0) || (count > 0xfffffff)) {
                return result;
            }
            StringBuffer buf = new StringBuffer((count >> 1) + 1);
            int temp;
            int symbol1;
            int symbol2;
            for (int i = from; i < (from + count);) {
                temp = buffer[i++];
                symbol1 = temp;
                if (temp < 0) {
                    symbol1 = temp + 256;
                }
                temp = buffer[i++];
                symbol2 = temp;
                if (temp < 0) {
                    symbol2 = temp + 256;
                }
                buf.append((char) (symbol1 + (symbol2 << 8)));
            }
            return buf.toString();
        }

        /**
         * Returns -1 for a length-prefixed string. The bounds are exclusive, so 0x2000 reads two
         * bytes and 0x4000 four.
         */
        public int getReadBytes(int pid) {
            if (pid < BYTE_1_PROPERTY) {
                return 1;
            } else if (pid < BYTE_2_PROPERTY) {
                return 2;
            } else if (pid < BYTE_4_PROPERTY) {
                return 4;
            }
            return -1;
        }

        /**
         * Fills buffer from offset up to index count in reads of at most 0x1000 bytes. It returns
         * the index reached, which is below count if the stream ends or a read throws.
         */
        public int readFully(byte[] buffer, int offset, int count, DataInputStream dis) {
            int numRead = 0;
            int once = 0;
            while (offset < count) {
                try {
                    if ((count - offset) > 0x1000) {
                        numRead = dis.read(buffer, offset, 0x1000);
                    } else {
                        numRead = dis.read(buffer, offset, count - offset);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return offset;
                }
                if (numRead == -1) {
                    break;
                }
                once += numRead;
                offset += numRead;
                if (once > 0x3ff) {
                    once = 0;
                }
            }
            return offset;
        }

        /**
         * Builds an int from four bytes, least significant first; the result is negative when the
         * last byte is 0x80 or more.
         */
        public int readInt(DataInputStream dis) throws IOException {
            int a = dis.read();
            a = (a < 0) ? a + 256 : a;
            int b = dis.read();
            b = (b < 0) ? b + 256 : b;
            int c = dis.read();
            c = (c < 0) ? c + 256 : c;
            int d = dis.read();
            d = (d < 0) ? d + 256 : d;
            return a + (b << 8) + (c << 16) + (d << 24);
        }

        public int readInt(byte[] buffer, int offset) {
            int a = buffer[offset + 0];
            a = (a < 0) ? a + 256 : a;
            int b = buffer[offset + 1];
            b = (b < 0) ? b + 256 : b;
            int c = buffer[offset + 2];
            c = (c < 0) ? c + 256 : c;
            int d = buffer[offset + 3];
            d = (d < 0) ? d + 256 : d;
            return a + (b << 8) + (c << 16) + (d << 24);
        }

        /**
         * Signed variant, so bytes ff ff give -1.
         */
        public short readShort(byte[] buffer, int offset) {
            int s = buffer[offset + 0];
            s = (s < 0) ? s + 256 : s;
            int t = buffer[offset + 1];
            t = (t < 0) ? t + 256 : t;
            return (short) (s + (t << 8));
        }

        public int readUByte(byte a) {
            return (a < 0) ? a + 256 : a;
        }

        /**
         * Same layout as readInt but held in a long, so values up to 0xffffffff stay positive.
         */
        public long readUInt(byte[] buffer, int offset) {
            long a = buffer[offset + 0];
            a = (a < 0) ? a + 256 : a;
            long b = buffer[offset + 1];
            b = (b < 0) ? b + 256 : b;
            long c = buffer[offset + 2];
            c = (c < 0) ? c + 256 : c;
            long d = buffer[offset + 3];
            d = (d < 0) ? d + 256 : d;
            return a + (b << 8) + (c << 16) + (d << 24);
        }

        public int readUShort(DataInputStream dis) throws IOException {
            int s = dis.read();
            s = (s < 0) ? s + 256 : s;
            int t = dis.read();
            t = (t < 0) ? t + 256 : t;
            return s + (t << 8);
        }

        public int readUShort(byte[] buffer, int offset) {
            int s = buffer[offset + 0];
            s = (s < 0) ? s + 256 : s;
            int t = buffer[offset + 1];
            t = (t < 0) ? t + 256 : t;
            return s + (t << 8);
        }

        /**
         * Writes each char as two bytes, low byte first, whatever encoding is passed.
         */
        public void string2Stream(String srcString, DataOutputStream dos, String encoding)
                throws IOException {
            int len = srcString.length();
            for (int i = 0; i < len; i++) {
                dos.write((byte) srcString.charAt(i));
                dos.write((byte) (srcString.charAt(i) >> 8));
            }
        }

        /**
         * DataOutputStream.write keeps only the low eight bits, so each shift emits the next byte,
         * least significant first; an IOException is printed and not rethrown.
         */
        public void writeInt(DataOutputStream dos, int value) {
            try {
                dos.write(value);
                dos.write(value >> 8);
                dos.write(value >> 16);
                dos.write(value >> 24);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        /**
         * Stores the four bytes at off..off+3 and returns the same array.
         */
        public byte[] writeInt(int value, byte[] buf, int off) {
            buf[off + 0] = (byte) (value & 0xff);
            buf[off + 1] = (byte) ((value & 0xff00) >> 8);
            buf[off + 2] = (byte) ((value & 0xff0000) >> 16);
            buf[off + 3] = (byte) ((value & 0xff000000) >> 24);
            return buf;
        }

        public void writeShort(DataOutputStream dos, int value) {
            try {
                dos.write(value);
                dos.write(value >> 8);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        public byte[] writeShort(int value, byte[] buf, int off) {
            buf[off + 0] = (byte) (value & 0xff);
            buf[off + 1] = (byte) ((value & 0xff00) >> 8);
            return buf;
        }

        /**
         * Writes the encoded bytes without a length prefix, so callers write any prefix first; an
         * unknown encoding writes nothing.
         */
        public void writeString(DataOutputStream dos, String value, String encoding) {
            try {
                byte[] string = value.getBytes(encoding);
                for (byte b : string) {
                    dos.write(b);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks run synchronously on the thread that calls addChunkData or generateDxXml.
     */
    public interface IDxXmlParserListener {

        /**
         * Return true to leave an element's text undecoded; its bytes are still skipped.
         */
        public boolean isJumpContent(BdDxXmlElement element);

        public void onDxXmlCompleted(byte[] dx);

        /**
         * position is the index just past the element in the data being parsed, and length is the
         * end bound of that pass.
         */
        public void onEndParseElement(BdDxXmlElement element, int position, int length);

        /**
         * Receives an ERROR_TYPE_ value; on success it runs before the element list is cleared.
         */
        public void onParseCompleted(BdDXXmlParser parser, int errorCode);

        /**
         * Called once the element's properties are decoded and before any children are parsed.
         */
        public void onStartParseElement(BdDxXmlElement element, int position, int length);

        /**
         * Receives all data so far and the index to resume from; return true to skip the built-in
         * parse.
         */
        public boolean onUnCompressCompleted(byte[] buff, int remains, byte FileType);
    }
}
