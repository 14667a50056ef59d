/*
 * Implements XmlSerializer by passing every call unchanged to a single platform serializer created
 * at construction. It keeps no state of its own, so the output, depth and namespaces all come from
 * that instance. Calls must follow the XmlSerializer order: an output first, then startDocument,
 * tags and text, then endDocument.
 */
package com.baidu.hi.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * 命令体使用的 XmlSerializer：把每个调用交给平台的序列化器（android.util.Xml.newSerializer()）。
 */
public class XmlSerializerImpl implements XmlSerializer {

    /**
     * Each wrapper owns its own serializer, so two wrappers never interleave their output.
     */
    private final XmlSerializer delegate;

    public XmlSerializerImpl() {
        delegate = Xml.newSerializer();
    }

    @Override
    public void setFeature(String name, boolean state) {
        delegate.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return delegate.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        delegate.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return delegate.getProperty(name);
    }

    /**
     * One of the setOutput methods must run before anything is written, as XmlSerializer requires.
     */
    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        delegate.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException {
        delegate.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        // Writes the XML declaration; under the XmlSerializer contract, a null encoding or
        // standalone is left out of it.
        delegate.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException {
        delegate.endDocument();
    }

    /**
     * Under the XmlSerializer contract, the binding applies to the next startTag, so this must be
     * called directly before it.
     */
    @Override
    public void setPrefix(String prefix, String namespace) throws IOException {
        delegate.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return delegate.getPrefix(namespace, generatePrefix);
    }

    /**
     * Counts open elements: 0 outside the root element, 1 inside it.
     */
    @Override
    public int getDepth() {
        return delegate.getDepth();
    }

    @Override
    public String getNamespace() {
        return delegate.getNamespace();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    /**
     * Returns this wrapper rather than the delegate's return value, so chained calls keep going
     * through the wrapper.
     */
    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        delegate.startTag(namespace, name);
        return this;
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        delegate.attribute(namespace, name, value);
        return this;
    }

    /**
     * The namespace and name must match the innermost open start tag, as XmlSerializer requires.
     */
    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        delegate.endTag(namespace, name);
        return this;
    }

    /**
     * The delegate escapes the special XML characters in the text.
     */
    @Override
    public XmlSerializer text(String text) throws IOException {
        delegate.text(text);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        delegate.text(buf, start, len);
        return this;
    }

    /**
     * This and the other raw-output calls return void in XmlSerializer, so there is nothing to
     * chain.
     */
    @Override
    public void cdsect(String text) throws IOException {
        delegate.cdsect(text);
    }

    @Override
    public void entityRef(String text) throws IOException {
        delegate.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        delegate.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException {
        delegate.comment(text);
    }

    @Override
    public void docdecl(String text) throws IOException {
        delegate.docdecl(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        delegate.ignorableWhitespace(text);
    }

    /**
     * Pushes buffered output to the stream or writer; under the contract, endDocument closes open
     * tags and flushes as well.
     */
    @Override
    public void flush() throws IOException {
        delegate.flush();
    }
}
