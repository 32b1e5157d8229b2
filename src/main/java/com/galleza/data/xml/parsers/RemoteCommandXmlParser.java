/*
 * Turns an XML string into RemoteCommand objects using a DOM parser with entity-reference
 * expansion turned off. The string is encoded as UTF-8 and parsed. The document must hold an rc
 * element below its root, and each cmd element under the root is then built from its time, type,
 * name and data attributes. A present rc with no cmd yields an empty list.
 */
package com.galleza.data.xml.parsers;

import android.content.Context;

import com.galleza.data.RemoteCommand;
import com.galleza.mlearning.helper.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RemoteCommandXmlParser {

	/**
	 * A null XMLData throws NullPointerException, which none of the catches below handle.
	 */
	public static final ArrayList<RemoteCommand> parse(Context context, String XMLData){
		// Stays or becomes null on a missing rc element or on any caught failure, which discards
		// partial results.
		ArrayList<RemoteCommand> remoteCommands = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream istream = new ByteArrayInputStream(XMLData.getBytes("UTF-8"));
			Document doc = db.parse (istream);


			Element root = doc.getDocumentElement();

			NodeList rcNodes = root.getElementsByTagName("rc");
			Node item = rcNodes.item(0);
			if(item == null)
				return null;

			remoteCommands = new ArrayList<RemoteCommand>();
			// The search covers the whole tree from the root, so cmd elements outside rc are
			// collected too.
			NodeList commandNodes = root.getElementsByTagName("cmd");
			Node commandNode;
			for (int j=0; j<commandNodes.getLength(); j++) {
				commandNode = commandNodes.item(j);
				if (commandNode.getNodeName().equals("cmd")) {
					RemoteCommand cmd = new RemoteCommand();

					try {
						NamedNodeMap Attrs = commandNode.getAttributes();

						// Unknown attributes are logged and ignored; a time that is not a whole
						// number drops that command rather than failing the parse.
						for (int k=0; k<Attrs.getLength(); k++) {
							Node Attr = Attrs.item(k);

							String NodeName = Attr.getNodeName();
							String NodeValue = Attr.getNodeValue();
							Logger.v(String.format("[attribute(value) : %s(%s)", NodeName, NodeValue));
							if (NodeName.equals("time"))
								cmd.time = Long.parseLong(NodeValue);
							else if (NodeName.equals("type"))
								cmd.type = NodeValue;
							else if (NodeName.equals("name"))
								cmd.name = NodeValue;
							else if (NodeName.equals("data"))
								cmd.data = NodeValue;
						}
					}catch(Exception e){
						cmd = null;
					}
					
					if (cmd != null)
						remoteCommands.add(cmd);
				}
			}
		} catch (MalformedURLException e) {
			Logger.printStackTrace(e);
			remoteCommands = null;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			remoteCommands = null;
		} catch (ParserConfigurationException e){
			Logger.printStackTrace(e);
			remoteCommands = null;
		} catch (SAXException e){
			Logger.printStackTrace(e);
			remoteCommands = null;
		}

		return remoteCommands;
	}
}
