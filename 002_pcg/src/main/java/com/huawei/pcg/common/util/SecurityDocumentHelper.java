package com.huawei.pcg.common.util;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Replacement for DocumentHelper.parseText that rejects DOCTYPE declarations and external
 * entities.
 */
public final class SecurityDocumentHelper
{
    /**
     * Encoding named in the XML declaration, e.g. GB2312 in encoding="GB2312".
     */
    private static final Pattern ENCODING = Pattern
            .compile("^\\s*<\\?xml[^>]*?\\sencoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private SecurityDocumentHelper()
    {

    }

    /**
     * Parses XML text with the same reader settings as SipMapperManager. As with
     * DocumentHelper.parseText, the encoding of the XML declaration is kept on the document, so
     * asXML() writes it back.
     *
     * @param text XML text
     * @return the document
     * @throws DocumentException the text is not well-formed, has a DOCTYPE, or the reader refuses
     *             the security settings
     */
    public static Document parseText(String text) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            throw new DocumentException("setFeature of SAXReader failed.", e);
        }
        Document document = reader.read(new StringReader(text));
        Matcher matcher = ENCODING.matcher(text);
        if (null == document.getXMLEncoding() && matcher.find())
        {
            document.setXMLEncoding(matcher.group(1));
        }
        return document;
    }
}
