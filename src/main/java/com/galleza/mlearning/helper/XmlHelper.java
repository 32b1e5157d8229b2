/*
 * Reads the text of one named element from an XML document and returns it trimmed. The byte
 * overload parses with DOM, takes the first matching element below the root, and returns "" when
 * there is none. Parse and IO failures return fixed code strings instead of throwing, so callers
 * must tell such codes apart from real values. The String overload encodes to UTF-8 and delegates
 * to the byte overload.
 */
package com.galleza.mlearning.helper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import com.galleza.mlearning.Const;

//---------------------------------------------------------------------------------------------------
public final class XmlHelper {
//---------------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------------
	public static String OneItemXMLParser( byte[] ByteArrayXMLData, String SearchItemName ) {
	//---------------------------------------------------------------------------------------------------
		String itemValue = "";
		InputStream inputStream = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 및 DTD 처리 차단
			try {
				// Rejects any DOCTYPE outright. If the parser does not support that feature, it
				// falls back to not expanding entity references.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			inputStream = new ByteArrayInputStream( ByteArrayXMLData );

			Document doc = builder.parse(inputStream);
			Element root = doc.getDocumentElement();
			
			// getElementsByTagName on the root searches its descendants in document order; the
			// first match wins.
			Element tempElement = (Element)root.getElementsByTagName( SearchItemName ).item(0);
			if(tempElement==null)
				return "";

			Node t = tempElement.getFirstChild();
			// For names containing keyData, DeviceId or DeviceExtId whose first child is character
			// data, the value is taken from the second child node instead of the first.
			if (t instanceof CharacterData && (SearchItemName.contains("keyData")||SearchItemName.contains("DeviceId")||SearchItemName.contains("DeviceExtId")) ) {
				itemValue = tempElement.getChildNodes().item(1).getNodeValue();
			} else {
				if (t != null) {
					itemValue = t.getNodeValue();
				}
			}
		} catch ( IOException e ) {
			Logger.printStackTrace(e);

			itemValue = "C103OIXP";
		} catch ( ParserConfigurationException e ) {
			Logger.printStackTrace(e);

			itemValue = "C104OIXP";
		} catch ( SAXException e ) {
			Logger.printStackTrace( e );

			itemValue = "C105OIXP";
		} catch ( Exception e ) {
			// Any other exception returns its own code string without logging.
			itemValue = "C109OIXP";
		} finally {
			IOHelper.safeClose(inputStream);
		}
		
		
		// A null node value becomes "".
		return itemValue == null ? "" : itemValue.trim();
	}
	
	//---------------------------------------------------------------------------------------------------
	public static String OneItemXMLParser( String StringXMLData, String SearchItemName ) {
	//---------------------------------------------------------------------------------------------------
		String itemValue = "";
		
		try {
			byte[] byteArrayData = StringXMLData.getBytes(Const.ENCODINGS.UTF_8);
			itemValue = OneItemXMLParser(byteArrayData, SearchItemName);

		} catch( UnsupportedEncodingException e ) {
			Logger.printStackTrace( e );
			// An encoding failure returns its own code string without parsing.
			return "C1031IXP";
		}
		
		return itemValue;
	}
}
