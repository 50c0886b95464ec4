/*
 * Wraps the JDK's built-in SAX factory, switched to namespace awareness, and passes parser
 * creation and feature calls straight to it.
 */
package com.dorvofen.mapping;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's SAX parser reports namespaces and local names by default, which AndroidSVG relies on;
 * the JDK's does not. Named by the system property javax.xml.parsers.SAXParserFactory in tests
 * that render floor plans.
 */
public class NamespaceAwareSaxParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property that names this
     * class, so creating the delegate does not recurse into this constructor.
     */
    private final SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSaxParserFactory() {
        // Only features are forwarded. Setters such as setValidating act on this wrapper's own
        // fields and not on the delegate.
        mFactory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return mFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mFactory.getFeature(name);
    }
}
