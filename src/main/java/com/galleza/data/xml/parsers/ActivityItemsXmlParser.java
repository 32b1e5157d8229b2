/*
 * Reads a list of ActivityItem entries from an XML configuration file. The folder-based parse
 * locates the folder's ".conf" file through PathHelper and delegates to the File-based parse. That
 * parse builds a DOM, visits each DTList element and fills one ActivityItem per element from its
 * child elements. Both return null when no file is found or parsing fails, and an empty list when
 * the document has no DTList elements.
 */
package com.galleza.data.xml.parsers;

import com.galleza.data.ActivityItem;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityItemsXmlParser {
    private static final String TAG = ActivityItemsXmlParser.class.getSimpleName();

    public List<ActivityItem> parse(String folderName) {

        List<ActivityItem> list = null;
        File confFile = PathHelper.getExternalFile(folderName, ".conf", false);

        // Returns null, not an empty list, when PathHelper finds no config file.
        if (confFile != null) {
            list = parse(confFile);
        }

        return list;
    }

    public List<ActivityItem> parse(File file) {
        List<ActivityItem> list = null;
        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);

            Element root = document.getDocumentElement();

            // getElementsByTagName searches all descendants, so DTList elements at any depth are
            // included, in document order.
            NodeList dtLists = root.getElementsByTagName("DTList");

            list = new ArrayList<>();
            ActivityItem item;

            for (int i = 0; i < dtLists.getLength(); i++) {

                Node dtList = dtLists.item(i);
                if (dtList.getNodeName().equals("DTList")) {

                    Logger.v(TAG, "[node.getNodeName() : "
                            + dtList.getNodeName()
                            + " , node.getNodeValue() : "
                            + dtList.getNodeValue() + " ]");

                    NodeList children = dtList.getChildNodes();
                    item = new ActivityItem();

                    for (int j = 0; j < children.getLength(); j++) {
                        Node child = children.item(j);
                        // Only the first child of each element is read as its value; whitespace
                        // text nodes between elements are skipped by the "#text" check.
                        Node text = child.getFirstChild();
                        String NodeTitle = child.getNodeName();

                        if (child != null && !NodeTitle.equals("#text") && text != null) {
                            Logger.v(TAG, "[NodeTitle : " + NodeTitle
                                    + " , NodeValue : "
                                    + text.getNodeValue() + " ]");

                            if (NodeTitle.equals("DTImg"))
                                item.setImgUrl(text.getNodeValue().trim());

                            else if (NodeTitle.equals("DTTitle"))
                                item.setTitle(text.getNodeValue().trim());

                            else if (NodeTitle.equals("DTUrl"))
                                item.setUrl(text.getNodeValue().trim());

                            else if (NodeTitle.equals("DTOpenTo")) {
                                // DTOpenTo is tested untrimmed: any text containing
                                // "ExternalBrowser" passes true, and any other text passes false.
                                item.setExternalViewer(text
                                        .getNodeValue().contains(
                                                "ExternalBrowser"));
                            }

                        }

                    }
                    // Each DTList yields an item even if none of its children matched, leaving
                    // those fields unset.
                    list.add(item);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any failure, such as an unreadable file or malformed XML, discards the items parsed
            // so far and returns null.
            list = null;
        }

        return list;
    }
}
