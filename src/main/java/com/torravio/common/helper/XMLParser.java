package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Parses the XML text of a Detail; Detail(XMLParser) reads its root element. */
public class XMLParser {

    private final Element root;

    public XMLParser(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    public Element getRoot() {
        return root;
    }
}
