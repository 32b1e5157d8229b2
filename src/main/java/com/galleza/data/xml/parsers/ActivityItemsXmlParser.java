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

/**
 * Builds ActivityItem entries, one per DTList element, from a folder's .conf XML file.
 */
public class ActivityItemsXmlParser {
    private static final String TAG = ActivityItemsXmlParser.class.getSimpleName();

    /**
     * Returns null when there is no .conf file or when parsing fails.
     */
    public List<ActivityItem> parse(String folderName) {

        List<ActivityItem> list = null;
        File confFile = PathHelper.getExternalFile(folderName, ".conf", false);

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

            NodeList SecondNode = root.getElementsByTagName("DTList");

            list = new ArrayList<>();
            ActivityItem item;

            for (int i = 0; i < SecondNode.getLength(); i++) {

                Node SecondNodeitem = SecondNode.item(i);
                if (SecondNodeitem.getNodeName().equals("DTList")) {

                    Logger.v(TAG, "[node.getNodeName() : "
                            + SecondNodeitem.getNodeName()
                            + " , node.getNodeValue() : "
                            + SecondNodeitem.getNodeValue() + " ]");

                    NodeList ThirdNode = SecondNodeitem.getChildNodes();
                    // Each DTList gives one item. Children with other names are ignored, so their
                    // fields stay at the item's defaults.
                    item = new ActivityItem();

                    for (int j = 0; j < ThirdNode.getLength(); j++) {
                        Node DataNode = ThirdNode.item(j);
                        Node DetailNode = DataNode.getFirstChild();
                        String NodeTitle = DataNode.getNodeName();

                        // Skips the whitespace text nodes that appear between child elements.
                        if (DataNode != null && !NodeTitle.equals("#text") && DetailNode != null) {
                            Logger.v(TAG, "[NodeTitle : " + NodeTitle
                                    + " , NodeValue : "
                                    + DetailNode.getNodeValue() + " ]");

                            if (NodeTitle.equals("DTImg"))
                                item.setImgUrl(DetailNode.getNodeValue().trim());

                            else if (NodeTitle.equals("DTTitle"))
                                item.setTitle(DetailNode.getNodeValue().trim());

                            else if (NodeTitle.equals("DTUrl"))
                                item.setUrl(DetailNode.getNodeValue().trim());

                            else if (NodeTitle.equals("DTOpenTo")) {
                                // True when the value contains "ExternalBrowser" anywhere, not
                                // only when it equals it.
                                item.setExternalViewer(DetailNode
                                        .getNodeValue().contains(
                                                "ExternalBrowser"));
                            }

                        }

                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any failure yields null rather than the items read so far.
            list = null;
        }

        return list;
    }
}
