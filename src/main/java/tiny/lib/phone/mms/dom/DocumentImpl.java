/*
 * An abstract DOM Document base over NodeImpl, where only attribute creation is concrete and
 * subclasses supply element creation and the root element lookup. Every other Document method
 * either returns a fixed value, returns null, throws a NOT_SUPPORTED_ERR DOMException, or ignores
 * its arguments. Callers get a minimal document that can build element and attribute trees but
 * offers no text, comment, namespace or lookup operations.
 */
package tiny.lib.phone.mms.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public abstract class DocumentImpl extends NodeImpl implements Document {
	public DocumentImpl() {
		// A document node has no owner document above it, so null goes to NodeImpl, while each
		// attribute it creates receives this document instead.
		super(null);
	}

	@Override
	public Attr createAttribute(String name) throws DOMException {
		return new AttrImpl(this, name);
	}

	@Override
	public abstract Element createElement(String tagName) throws DOMException;

	@Override
	public abstract Element getDocumentElement();

	/**
	 * Unlike the create and lookup methods below, which quietly return null, adoption throws
	 * NOT_SUPPORTED_ERR, and getDomConfig, normalizeDocument and renameNode do the same.
	 */
	@Override
	public Node adoptNode(Node source) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
	}

	/**
	 * Returns null rather than throwing, as do the other create and lookup methods down to
	 * importNode, so callers must check the result before use.
	 */
	@Override
	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	@Override
	public CDATASection createCDATASection(String data) throws DOMException {
		return null;
	}

	@Override
	public Comment createComment(String data) {
		return null;
	}

	@Override
	public DocumentFragment createDocumentFragment() {
		return null;
	}

	@Override
	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	@Override
	public EntityReference createEntityReference(String name) throws DOMException {
		return null;
	}

	@Override
	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		return null;
	}

	@Override
	public Text createTextNode(String data) {
		return null;
	}

	@Override
	public DocumentType getDoctype() {
		return null;
	}

	@Override
	public DOMConfiguration getDomConfig() {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
	}

	@Override
	public String getDocumentURI() {
		return null;
	}

	@Override
	public Element getElementById(String elementId) {
		return null;
	}

	@Override
	public NodeList getElementsByTagName(String tagName) {
		return null;
	}

	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}

	@Override
	public DOMImplementation getImplementation() {
		return null;
	}

	@Override
	public String getInputEncoding() {
		return null;
	}

	@Override
	public String getNodeName() {
		return "#document";
	}

	@Override
	public short getNodeType() {
		return Node.DOCUMENT_NODE;
	}

	/**
	 * Always reports strict checking as on, because setStrictErrorChecking below discards its
	 * argument and this value cannot change.
	 */
	@Override
	public boolean getStrictErrorChecking() {
		return true;
	}

	@Override
	public String getXmlEncoding() {
		return null;
	}

	@Override
	public boolean getXmlStandalone() {
		return false;
	}

	@Override
	public String getXmlVersion() {
		return null;
	}

	@Override
	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		return null;
	}

	@Override
	public void normalizeDocument() {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
	}

	@Override
	public Node renameNode(Node node, String namespaceURI, String qualifiedName) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
	}

	/**
	 * This and the following setters discard their argument, so getDocumentURI and getXmlVersion
	 * still return null and getXmlStandalone still returns false afterwards.
	 */
	@Override
	public void setDocumentURI(String documentURI) {}

	@Override
	public void setStrictErrorChecking(boolean strictErrorChecking) {}

	@Override
	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {}

	@Override
	public void setXmlVersion(String xmlVersion) throws DOMException {}
}
