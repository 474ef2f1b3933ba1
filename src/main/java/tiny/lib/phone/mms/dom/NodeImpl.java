package tiny.lib.phone.mms.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

import java.util.ArrayList;

/** A DOM node of the SMIL document: its owner document, parent and children; namespaces and user data unsupported. */
public abstract class NodeImpl implements Node {

	private final DocumentImpl mOwnerDocument;
	private Node mParentNode;
	private final ArrayList<Node> mChildNodes = new ArrayList<>();

	protected NodeImpl(DocumentImpl owner) {
		mOwnerDocument = owner;
	}

	private static DOMException notSupported() {
		return new DOMException(DOMException.NOT_SUPPORTED_ERR, null);
	}

	public Node appendChild(Node newChild) throws DOMException {
		final Node oldParent = newChild.getParentNode();
		if (oldParent instanceof NodeImpl) ((NodeImpl) oldParent).mChildNodes.remove(newChild);
		((NodeImpl) newChild).setParentNode(this);
		mChildNodes.remove(newChild);
		mChildNodes.add(newChild);
		return newChild;
	}

	public Node cloneNode(boolean deep) {
		return null;
	}

	public NamedNodeMap getAttributes() {
		return null;
	}

	public NodeList getChildNodes() {
		return new NodeList() {
			public int getLength() {
				return mChildNodes.size();
			}

			public Node item(int index) {
				return index >= 0 && index < mChildNodes.size() ? mChildNodes.get(index) : null;
			}
		};
	}

	public Node getFirstChild() {
		return mChildNodes.isEmpty() ? null : mChildNodes.get(0);
	}

	public Node getLastChild() {
		return mChildNodes.isEmpty() ? null : mChildNodes.get(mChildNodes.size() - 1);
	}

	public String getLocalName() {
		return null;
	}

	public String getNamespaceURI() {
		return null;
	}

	private Node sibling(int offset) {
		if (!(mParentNode instanceof NodeImpl)) return null;
		final ArrayList<Node> siblings = ((NodeImpl) mParentNode).mChildNodes;
		final int index = siblings.indexOf(this) + offset;
		return index >= 0 && index < siblings.size() ? siblings.get(index) : null;
	}

	public Node getNextSibling() {
		return sibling(1);
	}

	public Node getPreviousSibling() {
		return sibling(-1);
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
	}

	public Document getOwnerDocument() {
		return mOwnerDocument;
	}

	public Node getParentNode() {
		return mParentNode;
	}

	private void setParentNode(Node parentNode) {
		mParentNode = parentNode;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) throws DOMException {
		throw notSupported();
	}

	public boolean hasAttributes() {
		return false;
	}

	public boolean hasChildNodes() {
		return !mChildNodes.isEmpty();
	}

	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		if (refChild == null) return appendChild(newChild);
		final int index = mChildNodes.indexOf(refChild);
		if (index < 0) throw new DOMException(DOMException.NOT_FOUND_ERR, null);
		final Node oldParent = newChild.getParentNode();
		if (oldParent instanceof NodeImpl) ((NodeImpl) oldParent).mChildNodes.remove(newChild);
		((NodeImpl) newChild).setParentNode(this);
		mChildNodes.remove(newChild);
		mChildNodes.add(mChildNodes.indexOf(refChild), newChild);
		return newChild;
	}

	public Node removeChild(Node oldChild) throws DOMException {
		if (!mChildNodes.remove(oldChild)) throw new DOMException(DOMException.NOT_FOUND_ERR, null);
		((NodeImpl) oldChild).setParentNode(null);
		return oldChild;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		insertBefore(newChild, oldChild);
		return removeChild(oldChild);
	}

	public boolean isSupported(String feature, String version) {
		return false;
	}

	public void normalize() {
	}

	public String getBaseURI() {
		return null;
	}

	public short compareDocumentPosition(Node other) throws DOMException {
		throw notSupported();
	}

	public String getTextContent() throws DOMException {
		final StringBuilder text = new StringBuilder();
		for (Node child : mChildNodes) {
			final String content = child.getTextContent();
			if (content != null) text.append(content);
		}
		return text.toString();
	}

	public void setTextContent(String textContent) throws DOMException {
		throw notSupported();
	}

	public boolean isSameNode(Node other) {
		return this == other;
	}

	public String lookupPrefix(String namespaceURI) {
		return null;
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}

	public String lookupNamespaceURI(String prefix) {
		return null;
	}

	public boolean isEqualNode(Node arg) {
		return this == arg;
	}

	public Object getFeature(String feature, String version) {
		return null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		throw notSupported();
	}

	public Object getUserData(String key) {
		return null;
	}
}
