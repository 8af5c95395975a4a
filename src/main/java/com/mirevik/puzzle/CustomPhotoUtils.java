/*
 * Keeps the user's photo list in photo.xml inside the app's private files directory, as a root
 * element of p entries whose f, s and fixed attributes become a PhotoItem's file name, sample flag
 * and fixed flag. initData seeds six sample entries once, resetData rewrites those six and deletes
 * stored jpg images, loadData turns the file into a list, and savePhoto, removePhoto and
 * saveOrders change it. The file itself is the only state these methods share: each one parses or
 * rebuilds the whole document and writes all of it back through saveXML. Parser and writer errors
 * are printed and either ignored or reported as false.
 */
package com.mirevik.puzzle;

import android.content.Context;
import android.net.Uri;

import com.mirevik.vo.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomPhotoUtils {
    /**
     * Resolved against context.getFilesDir() by every method, so all of them read and write the
     * same file.
     */
    private static final String dataFileName = "photo.xml";
    /**
     * Gives the sample names sample0 through sample5.
     */
    private static final int SAMPLE_COUNT = 6;

    /**
     * Overwrites photo.xml whether or not it exists. Entries written here have no fixed attribute,
     * and loadData reads that as not fixed.
     */
    public void resetData(Context context) {
        File file = new File(context.getFilesDir(), dataFileName);
        Document document = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Null only when the parser configuration failed, in which case nothing is written or
        // deleted.
        if (document == null) return;

        Element root = document.getDocumentElement();

        for (int ix = 0; ix < SAMPLE_COUNT; ix++) {
            String fileName = "sample" + ix;

            Element pic = document.createElement("p");
            pic.setAttribute("f", fileName);
            pic.setAttribute("s", "1");
            root.appendChild(pic);
        }

        // If writing fails, the trace is printed and the image deletion below still runs.
        try {
            saveXML(document, file);
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        // The suffix test has no dot, so any file name ending in "jpg" is deleted; listFiles
        // returns null when the directory cannot be listed, hence the check.
        File[] userCreated = context.getFilesDir().listFiles((dir, name) -> name.endsWith("jpg"));
        if (userCreated != null) {
            for (File f : userCreated) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }

    }

    /**
     * Runs at every application start, so it must leave an existing list alone; the early return
     * keeps the user's photos and order.
     */
    public void initData(Context context) {
        File file = new File(context.getFilesDir(), dataFileName);
        if (file.exists()) return;

        Document document = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        if (document == null) return;

        Element root = document.getDocumentElement();

        for (int ix = 0; ix < SAMPLE_COUNT; ix++) {
            String fileName = "sample" + ix;

            Element pic = document.createElement("p");
            pic.setAttribute("f", fileName);
            pic.setAttribute("s", "1");
            // Unlike resetData, this explicitly marks each sample entry as not fixed.
            pic.setAttribute("fixed", "0");
            root.appendChild(pic);
        }

        try {
            saveXML(document, file);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns entries in document order, which is the order saveOrders and savePhoto last wrote;
     * an absent or unparsable file gives an empty list, not null.
     */
    public List<PhotoItem> loadData(Context context) {
        List<PhotoItem> list = new ArrayList<>();
        File file = new File(context.getFilesDir(), dataFileName);
        if (!file.exists()) return list;

        Document document = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.parse(file);
        } catch (IOException | SAXException | ParserConfigurationException e) {
            e.printStackTrace();
        }

        if (document == null) return list;

        Element root = document.getDocumentElement();
        // Matches every p element below the root in document order, at any depth.
        NodeList nodes = root.getElementsByTagName("p");
        for (int ix = 0; ix < nodes.getLength(); ix++) {
            Element item = (Element) nodes.item(ix);
            // A flag is true only when its attribute is exactly "1"; "0" or a missing attribute
            // gives false.
            list.add(new PhotoItem(item.getAttribute("f"),
                    "1".equals(item.getAttribute("s")),
                    "1".equals(item.getAttribute("fixed"))));
        }

        return list;
    }

    /**
     * Removes the entries whose f equals name and rewrites the file. Returns true when photo.xml
     * does not exist, and false when it can't be read or written.
     */
    public boolean removePhoto(Context context, String name) {
        File file = new File(context.getFilesDir(), dataFileName);

        if (file.exists()) {
            Document document = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                document = builder.parse(file);
            } catch (IOException | SAXException | ParserConfigurationException e) {
                e.printStackTrace();
            }
            if (document != null) {
                Element root = document.getDocumentElement();
                NodeList nodes = root.getElementsByTagName("p");
                // Backwards, because the list is live and shrinks as entries are removed.
                for (int ix = nodes.getLength() - 1; ix >= 0; ix--) {
                    Element item = (Element) nodes.item(ix);
                    // Every entry with this name is removed, including duplicates; the image file
                    // itself is not deleted here.
                    if (item.getAttribute("f").equals(name)) {
                        Node parent = item.getParentNode();
                        parent.removeChild(item);
                    }
                }
            }
            // An unreadable file is left as it is.
            if (document == null) return false;

            try {
                saveXML(document, file);
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Also true when the file exists but no entry matched the name.
        return true;
    }

    /**
     * Rebuilds the file from scratch, so the list's order becomes the stored order. Fixed items
     * are left out, and an empty list leaves only the root element.
     */
    public void saveOrders(Context context, List<PhotoItem> list) {
        File file = new File(context.getFilesDir(), dataFileName);

        Document document = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            document = builder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        if (document == null) return;

        Element root = document.createElement("root");
        document.appendChild(root);

        for (PhotoItem item : list) {
            if (!item.isFixed()) {
                Element pic = document.createElement("p");
                pic.setAttribute("f", item.getFileName());
                // The sample flag is carried over, while fixed is always written as "0".
                pic.setAttribute("s", item.isSample() ? "1" : "0");
                pic.setAttribute("fixed", "0");
                root.appendChild(pic);
            }
        }

        try {
            saveXML(document, file);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the image first and registers it only after the copy succeeds. If the XML cannot be
     * read or written afterwards, false is returned but the copied file stays on disk.
     */
    public boolean savePhoto(Context context, Uri uri, File destFile) {
        if (saveFile(context, uri, destFile)) {
            /* 파일 시스템에 사진을 저장하였으면, 이제 테이블에 등록할 건데, 아래 같은 절차로
             * 1. xml 파일이 없을 경우 새로 문서를 만들고,
             * 2. 있으면 parse 해서 불러(loading) 온다.
             * */
            File file = new File(context.getFilesDir(), dataFileName);
            Document document;
            Element root;

            if (file.exists()) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    document = builder.parse(file);

                    if (document == null) return false;

                    root = document.getDocumentElement();
                } catch (IOException | SAXException | ParserConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    document = builder.newDocument();

                    root = document.createElement("root");
                    document.appendChild(root);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (root == null) return false;

            Element pic = document.createElement("p");
            // Only the bare file name is stored, so readers must resolve it against their own
            // directory.
            pic.setAttribute("f", destFile.getName());
            pic.setAttribute("s", "0");
            pic.setAttribute("fixed", "0");
            // Appending puts a new photo at the end of the list that loadData returns.
            root.appendChild(pic);

            try {
                saveXML(document, file);
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // A failed copy leaves photo.xml untouched.
            return false;
        }

        return true;
    }

    /**
     * Serialises the whole document with indentation and replaces the file's previous contents.
     */
    private void saveXML(Document document, File file) throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource src = new DOMSource(document);
        StreamResult result = new StreamResult(file);
        transformer.transform(src, result);
    }

    /**
     * Both streams are closed by try-with-resources even when copying fails. A partly written
     * destFile can remain after a failure.
     */
    private boolean saveFile(Context context, Uri uri, File destFile) {
        /* uri 의 내용을 스트림으로 읽어 destFile 에 복사한다. */
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(destFile)) {

            // Copies in 16 KB chunks rather than loading the whole image into memory.
            byte[] buf = new byte[16384];
            int readBytes;
            // read returns -1 at end of stream, which ends the loop.
            while ((readBytes = input.read(buf)) > 0) {
                output.write(buf, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
